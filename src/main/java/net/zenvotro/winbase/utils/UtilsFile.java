/*
 * File helpers: write text to a file, read a whole file or asset into a string through FileHelper
 * and UtilsStream, download a URL to a file, and cut names out of paths. I/O failures are logged,
 * not thrown.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 文件工具
 */
public class UtilsFile {

    /** 把 content 按 UTF-8 写入 dir 下的 fileName, append 为 true 时追加; 目录不存在时先创建 */
    public static void writeToSDCardAsc(String content, String dir, String fileName, boolean append) {
        FileOutputStream out = null;
        try {
            new File(dir).mkdirs();
            // With append false an existing file is truncated; with true the content goes at its
            // end.
            out = new FileOutputStream(new File(dir, fileName), append);
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(out);
        }
    }

    /**
     * 读取整个文件为字符串. path 可以是普通路径, "file://" 或 "assets://"
     * @return 失败时为 null
     */
    public static String getString(Context context, String path, String encoding) {
        InputStream in = FileHelper.getFileInputStream(context, path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null && UtilsStream.copy(in, bos)) {
            try {
                // An unknown encoding name throws here, which is logged and returns null.
                return bos.toString(encoding);
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        return null;
    }

    /** 下载 url 的内容保存到 dst */
    public static void copyFileFromServer(String url, File dst) {
        HttpURLConnection conn = null;
        boolean ok = false;
        try {
            dst.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            ok = UtilsStream.copy(conn.getInputStream(), new FileOutputStream(dst));
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // On any failure dst is deleted, so no partial download remains.
            if (!ok) {
                dst.delete();
            }
        }
    }

    /** @return 路径或 url 中最后一个 '/' 之后的部分 */
    public static String getFileName(String path) {
        // With no '/' the index is -1, so the whole string comes back; a trailing '/' gives an
        // empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** @return 文件名最后一个 '.' 之后的部分(大小写不变), 没有时为 "" */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts: archive.tar.gz gives gz, and README gives an empty string.
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static void delFile(File file) {
        file.delete();
    }

    public static void delFile(String path) {
        delFile(new File(path));
    }
}
