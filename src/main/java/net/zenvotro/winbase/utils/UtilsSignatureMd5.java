/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex, two characters per
 * byte, so a result is 32 characters long; any failure is logged through WinLog and yields null.
 */
package net.zenvotro.winbase.utils;

import net.zenvotro.winbase.winlog.WinLog;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class UtilsSignatureMd5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @return 小写十六进制MD5串, 失败时返回null
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
                str[k++] = HEX_DIGITS[b & 0x0f];
            }
            return new String(str);
        } catch (Exception e) {
            WinLog.e(e);
            return null;
        }
    }
}
