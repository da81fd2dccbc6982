/*
 * Writes the given files into one new zip archive, streaming each through a shared 8 KB buffer; an
 * existing archive file is overwritten.
 */
package net.zenvotro.winbase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class UtilsZip {

    /**
     * 把files压缩到zipFile, 每个文件以文件名作为条目名
     * @param comment 压缩包注释, 可为null
     */
    public static void zipFiles(File zipFile, String comment, File[] files) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                // Entries are named by file name only, so two files with the same name in
                // different folders make putNextEntry throw a duplicate-entry ZipException.
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                }
                zos.closeEntry();
            }
            if (comment != null) {
                zos.setComment(comment);
            }
        }
    }
}
