/*
 * Decodes the %uXXXX sequences that JavaScript escape() produces back into characters, scanning
 * once from left to right and copying everything else unchanged.
 */
package net.zenvotro.winbase.utils;

/**
 * 字符串工具
 */
public class UtilsString {

    /**
     * 还原JavaScript escape()产生的%uXXXX(非拉丁字符, 如中文). 其它内容原样保留,
     * 包括URL中的%XX, 所以普通JSON不受影响. null返回null.
     */
    public static String unescape(String src) {
        // Fast path: a string with no %u is returned as the same instance, without copying.
        if (src == null || src.indexOf("%u") < 0) {
            return src;
        }
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // Decoding needs all six characters and four hex digits, so a trailing %u4e2 or %uZZZZ
            // is copied as is, while %u4e2d becomes the single char with code 0x4e2d.
            if (c == '%' && i + 6 <= src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, i + 6)) {
                sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
