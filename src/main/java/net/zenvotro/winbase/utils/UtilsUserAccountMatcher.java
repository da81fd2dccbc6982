/*
 * Validates account input with precompiled regular expressions; every check except
 * isContainChinese and isChinese requires the whole string to match, while those two look for one
 * matching character anywhere.
 */
package net.zenvotro.winbase.utils;

import java.util.regex.Pattern;

/**
 * 账号输入校验: 手机号, 邮箱, 密码, 短信验证码, 中文
 */
public class UtilsUserAccountMatcher {

    /** 大陆手机号: 1开头的11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 密码: 6-20位, 不含空白 */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    /** 7-20位, 只含字母和数字, 且两者都有 */
    private static final Pattern CHAR_AND_NUM_7_20 = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{7,20}$");
    /** 短信验证码: 4-6位数字 */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isPhoneNum(String str) {
        // A null str makes matcher throw NullPointerException, in this check and in every other
        // one here.
        return PHONE.matcher(str).matches();
    }

    public static boolean iSEmail(String str) {
        return EMAIL.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return PASSWORD.matcher(str).matches();
    }

    public static boolean is_7_20CharAdNum(String str) {
        return CHAR_AND_NUM_7_20.matcher(str).matches();
    }

    public static boolean isVerifyCode(String str) {
        return VERIFY_CODE.matcher(str).matches();
    }

    public static boolean isContainChinese(String str) {
        return CHINESE.matcher(str).find();
    }

    /**
     * 密码的中文检查(找回密码时使用): 不含中文字符时通过, 返回true
     */
    public static boolean isChinese(String str) {
        return !isContainChinese(str);
    }
}
