package net.zenvotro.winbase.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 文件工具. 路径可以是普通路径, "file://" 或 "assets://"(应用 assets 中的文件).
 * 文件类型(按扩展名): 1 视频, 2 音频, 11 课件(.zpt), 12 网页内容包(.zip), 其余 0.
 */
public class FileHelper {

    private static final String ASSETS = "assets";
    private static final String ASSETS_SCHEME = "assets://";
    private static final String FILE_SCHEME = "file://";

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_COURSE_WARE = 11;
    private static final int TYPE_WEB_CONTENT = 12;

    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv",
            "flv", "rm", "rmvb", "m4v", "mpg", "mpeg");
    private static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "wav", "aac", "amr", "m4a", "ogg",
            "wma", "flac", "mid");

    /**
     * @return 文件名: 最后一个 '/' 之后的部分
     */
    public static String getNameFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1 and the whole string comes back.
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /**
     * @return assets 中的相对路径, 如 "/assets/afiles/a.txt" 或 "assets://afiles/a.txt" 得到 "afiles/a.txt"
     */
    public static String getAssetsFilePath(String path) {
        String p = path.substring(path.indexOf(ASSETS) + ASSETS.length());
        int i = 0;
        while (i < p.length() && (p.charAt(i) == ':' || p.charAt(i) == '/')) {
            i++;
        }
        return p.substring(i);
    }

    /**
     * @return 打开失败时返回 null
     */
    public static InputStream getFileInputStream(Context context, String path) {
        try {
            if (path.startsWith(ASSETS_SCHEME)) {
                return context.getAssets().open(getAssetsFilePath(path));
            }
            if (path.startsWith(FILE_SCHEME)) {
                path = path.substring(FILE_SCHEME.length());
            }
            // The caller owns the returned stream and must close it.
            return new FileInputStream(path);
        } catch (IOException e) {
            WinLog.e(e);
        }
        return null;
    }

    public static boolean isFileExist(Context context, String path) {
        // Existence is tested by opening, so a directory or an unreadable file counts as missing.
        InputStream is = getFileInputStream(context, path);
        UtilsClose.close(is);
        return is != null;
    }

    public static boolean prepareDir(String dir) {
        File f = new File(dir);
        // Also true when the directory already exists.
        return f.isDirectory() || f.mkdirs();
    }

    /**
     * @return 复制的字节数, 失败时为 0
     */
    public static int copyFile(Context context, String src, String dst) {
        InputStream in = getFileInputStream(context, src);
        if (in == null) {
            // An empty source also gives 0, so the count alone can't tell an empty copy from a
            // failure.
            return 0;
        }
        OutputStream out = null;
        int total = 0;
        try {
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                total += len;
            }
        } catch (IOException e) {
            WinLog.e(e);
            total = 0;
        } finally {
            UtilsClose.close(in);
            UtilsClose.close(out);
        }
        return total;
    }

    /**
     * 删除文件或整个目录; path 为 null 时不做任何事
     */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a directory must be empty to be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    public static int getFileType(Context context, String path) {
        String ext = getExtension(path);
        // The extension is lowercased, so "CLIP.MP4" is video; "lesson.zpt" gives 11.
        if (VIDEO_EXTS.contains(ext)) {
            return TYPE_VIDEO;
        } else if (AUDIO_EXTS.contains(ext)) {
            return TYPE_AUDIO;
        } else if ("zpt".equals(ext)) {
            return TYPE_COURSE_WARE;
        } else if ("zip".equals(ext)) {
            return TYPE_WEB_CONTENT;
        }
        return TYPE_OTHER;
    }

    public static int getFileType(Context context, Uri uri) {
        // A Uri without a path is classed as 0.
        return getFileType(context, uri.getPath() == null ? "" : uri.getPath());
    }

    /**
     * 用系统中能打开该类型文件的应用查看文件
     */
    public static Intent getOpenIntent(Context context, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        return intent;
    }

    public static void openFile(Context context, String path) {
        try {
            // With no app for the type, the error is logged and nothing opens.
            context.startActivity(getOpenIntent(context, path));
        } catch (ActivityNotFoundException e) {
            WinLog.e(e);
        }
    }

    private static String getExtension(String path) {
        String name = getNameFromUri(path);
        // Only the last dot counts: "a.tar.gz" gives "gz", and a name with no dot gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
