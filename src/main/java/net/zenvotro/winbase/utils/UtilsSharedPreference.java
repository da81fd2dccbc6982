/*
 * Reads and writes key-value settings through SharedPreferences in private mode. An instance works
 * on the file named at construction, while every static method uses the file utils_shared. The
 * current city code is kept both in a static field and under the key city_code in that shared
 * file, and the city code methods keep the two in step. Those methods reach the file through
 * WinBase.getApplication(), which must therefore return a usable context before they are called.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenvotro.winbase.WinBase;

/**
 * 应用设置的读写: 静态方法用SharedPreferences文件 "utils_shared", 实例读写构造时指定的文件;
 * 以及当前城市代码
 */
public class UtilsSharedPreference {

    private static final String SHARED = "utils_shared";
    private static final String KEY_CITY_CODE = "city_code";

    /** 当前城市代码, 由initCityCode/setCityCode设置 */
    private static String sCityCode;

    /**
     * Preferences of the file named in the constructor; only the instance getters and writers use
     * it.
     */
    private final SharedPreferences mShared;

    public UtilsSharedPreference(Context context, String name) {
        mShared = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return mShared.getString(key, defValue);
    }

    public void writeStringValue(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is written; its
        // boolean result is ignored.
        mShared.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mShared.getBoolean(key, defValue);
    }

    public void writeBooleanValue(String key, boolean value) {
        mShared.edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    public static void setStringValue(Context context, String key, String value) {
        getShared(context).edit().putString(key, value).commit();
    }

    /** 没有保存过时返回null */
    public static String getStringValue(Context context, String key) {
        return getShared(context).getString(key, null);
    }

    public static void setIntValue(Context context, String key, int value) {
        getShared(context).edit().putInt(key, value).commit();
    }

    /** 没有保存过时返回0 */
    public static int getIntValue(Context context, String key) {
        return getShared(context).getInt(key, 0);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getShared(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getBooleanValue(context, key, false);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getShared(context).getBoolean(key, defValue);
    }

    /**
     * 读取保存的城市代码; 没有保存过时使用defCityCode
     */
    public static void initCityCode(String defCityCode) {
        String saved = getStringValue(WinBase.getApplication(), KEY_CITY_CODE);
        // A saved code always wins over defCityCode, so the default applies only until setCityCode
        // has stored a code.
        sCityCode = saved != null ? saved : defCityCode;
    }

    public static String getCityCode() {
        // Lazy load for when initCityCode was never called; if nothing is saved either, the field
        // stays null and the file is read again on the next call.
        if (sCityCode == null) {
            sCityCode = getStringValue(WinBase.getApplication(), KEY_CITY_CODE);
        }
        return sCityCode;
    }

    public static void setCityCode(String cityCode) {
        sCityCode = cityCode;
        setStringValue(WinBase.getApplication(), KEY_CITY_CODE, cityCode);
    }
}
