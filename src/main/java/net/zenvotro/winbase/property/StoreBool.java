/*
 * Wraps one boolean preference key. get falls back to the default given at construction, and set
 * writes synchronously through commit, so the value is stored when set returns.
 */
package net.zenvotro.winbase.property;

import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的一个布尔值
 */
public class StoreBool {

    private final SharedPreferences mSp;
    private final String mKey;
    private final boolean mDefault;

    public StoreBool(SharedPreferences sp, String key, boolean def) {
        mSp = sp;
        mKey = key;
        mDefault = def;
    }

    public boolean get() {
        return mSp.getBoolean(mKey, mDefault);
    }

    public void set(boolean value) {
        mSp.edit().putBoolean(mKey, value).commit();
    }
}
