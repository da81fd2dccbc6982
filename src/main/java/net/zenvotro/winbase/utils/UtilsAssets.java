package net.zenvotro.winbase.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 读取应用 assets 中的文件; path 是 assets 中的相对路径, 如 "bizres/json.txt"
 */
public class UtilsAssets {

    /** @return 文件内容, 失败时为 null */
    public static String getString(Context context, String path, String encoding) {
        return UtilsFile.getString(context, "assets://" + path, encoding);
    }

    public static boolean isExist(Context context, String path) {
        try {
            // Opening succeeds only for an existing asset; the stream is closed at once, and any
            // IOException means absent.
            UtilsClose.close(context.getAssets().open(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把 assets 目录 assetDir 连同子目录复制到 sdDir
     * @return 全部复制成功时为 true
     */
    public static boolean copyDir2SD(Context context, String assetDir, String sdDir) {
        try {
            new File(sdDir).mkdirs();
            for (String name : context.getAssets().list(assetDir)) {
                String src = assetDir + "/" + name;
                File dst = new File(sdDir, name);
                boolean ok;
                // An entry that lists children is treated as a directory and recursed into; one
                // without children is copied as a file.
                if (context.getAssets().list(src).length > 0) {
                    ok = copyDir2SD(context, src, dst.getPath());
                } else {
                    InputStream in = context.getAssets().open(src);
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(dst);
                    } catch (IOException e) {
                        // The asset stream is closed here because out was never created to take
                        // it; the outer catch then logs the rethrown error and returns false.
                        UtilsClose.close(in);
                        throw e;
                    }
                    ok = UtilsStream.copy(in, out);
                }
                // The first failed entry stops the copy with false, and whatever was copied before
                // stays on disk.
                if (!ok) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            WinLog.e(e);
        }
        return false;
    }
}
