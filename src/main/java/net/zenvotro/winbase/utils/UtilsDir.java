/*
 * Creates the fixed set of app directories listed in DirConstants, and empties a directory through
 * FileHelper.
 */
package net.zenvotro.winbase.utils;

import java.io.File;
import java.io.IOException;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;

/**
 * 应用目录的创建和删除
 */
public class UtilsDir {

    /** 创建 DirConstants 中的各目录; 有目录创建不了时抛出 IOException */
    public static void createDirs() throws IOException {
        String[] dirs = {DirConstants.DEFAULT_DIR, DirConstants.DEFAULT_IMG_DIR, DirConstants.DEFAULT_VIDEO_DIR,
                DirConstants.DEFAULT_AUDIO_DIR, DirConstants.DEFAULT_FILES_DIR, DirConstants.DEFAULT_APP_DIR,
                DirConstants.DEFAULT_TMB_DIR, DirConstants.DEFAULT_WEB_DIR, DirConstants.DEFAULT_BUSINESS_RES_DIR,
                DirConstants.DEFAULT_BUSINESS_RESTMP_DIR, DirConstants.DEFAULT_JMDNSLOG_DIR,
                DirConstants.DEFAULT_INFO_DIR, DirConstants.DEFAULT_ADVERT_DIR, DirConstants.GROWTHLOG_PIC_DIR};
        for (String dir : dirs) {
            File f = new File(dir);
            // Existing directories are skipped; the first one mkdirs cannot create throws, and the
            // ones made before it stay.
            if (!f.isDirectory() && !f.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
        }
    }

    /** 删除目录中的全部内容, 目录本身保留(启动时刚创建, 之后仍要用) */
    public static void deleteDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir is missing or is not a directory, and then nothing is
        // deleted.
        for (int i = 0; files != null && i < files.length; i++) {
            FileHelper.deleteFile(files[i].getPath());
        }
    }
}
