/*
 * Byte-level helpers: repeating-key XOR on bytes and strings, an MD5 hex digest also used for file
 * names, and big-endian conversion between int or short and byte arrays.
 */
package net.zenvotro.winbase.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 加密, 摘要和整数/字节转换(大端序)
 */
public class UtilsCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 算法: out[i] = data[i] ^ key[i % key.length]; 异或是自身的逆, 解密也用它 */
    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats, so with a 3-byte key data index 4 uses key[1]; an empty key makes i
            // % 0 throw ArithmeticException.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** 用 key 的 UTF-8 字节循环异或, 同 encrypt */
    public static byte[] xorEncryptBytes(byte[] data, String key) {
        return encrypt(data, key.getBytes(UTF8));
    }

    /** 逐字符与 key 的字符循环异或; 再调用一次即还原 */
    public static String xorEncryptString(String value, String key) {
        char[] out = new char[value.length()];
        for (int i = 0; i < out.length; i++) {
            // Works on UTF-16 chars rather than bytes, so for the same text the result differs
            // from xorEncryptBytes.
            out[i] = (char) (value.charAt(i) ^ key.charAt(i % key.length()));
        }
        return new String(out);
    }

    /** @return 32 位小写 MD5 十六进制串 */
    public static String hashString(String s) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md5) {
                // Masking with 0xFF makes negative bytes print as two hex digits, so byte -1
                // becomes ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            WinLog.e(e);
        }
        return null;
    }

    /** 加密后的文件名: 原文件名的 MD5 十六进制串 */
    public static String fileNameEncryptString(String name) {
        return hashString(name);
    }

    public static byte[] intToBytes(int n) {
        // Most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    public static byte[] shorToBytes(short n) {
        return new byte[] {(byte) (n >>> 8), (byte) n};
    }

    public static int byteToInt(byte[] b) {
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public static short byteToShort(byte[] b) {
        // The cast restores the sign, so bytes {0xFF, 0xFF} give -1.
        return (short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
    }
}
