package net.zenvotro.winbase.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 工具
 */
public class UtilsBase64 {

    /** 解码 Base64 文本, 结果按 UTF-8 转为字符串 */
    public static String decodeToString(byte[] data) {
        return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
