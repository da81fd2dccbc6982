/*
 * Copies streams and reads whole files into memory; fileToBytes builds on copy, which closes both
 * streams it is given, and both methods log failures through WinLog instead of throwing.
 */
package net.zenvotro.winbase.utils;

import net.zenvotro.winbase.winlog.WinLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class UtilsStream {

    /**
     * 把from全部复制到to, 结束后关闭两个流
     * @return 复制成功返回true
     */
    public static boolean copy(InputStream from, OutputStream to) {
        // Listing the parameters in try-with-resources closes both streams after success and
        // failure alike, so callers cannot reuse them afterwards.
        try (InputStream in = from; OutputStream out = to) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * 读取文件全部内容, 失败时返回null
     */
    public static byte[] fileToBytes(File file) {
        try {
            // file.length() only presizes the buffer; for a missing file it is 0, and the
            // FileInputStream constructor then throws into the catch.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            if (copy(new FileInputStream(file), bos)) {
                return bos.toByteArray();
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return null;
    }
}
