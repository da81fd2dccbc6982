/*
 * Stores and reads app settings in Android SharedPreferences files opened in private mode, with
 * winbase_shared as the default file. While the static flag sIsSimpEntry is true, string values
 * pass through UtilsCrypto.xorEncryptString with ENCRYKEY on both write and read. So
 * setIsSimpEntry must be called before any string access, and a value must be read with the same
 * flag setting it was written with. Int and boolean values are always stored as given, and every
 * write uses commit, so the value is on disk when the call returns.
 */
package net.zenvotro.winbase.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import net.zenvotro.winbase.utils.UtilsCrypto;

public class WinBaseShared {
    public static final String SHARED = "winbase_shared";
    public static final String ENCRYKEY = "ENCRYPTION_KEY_PLACEHOLDER";

    public static final String KEY_LOCATION_CODE = "key_location_code";
    public static final String KEY_ORG_CODE = "key_org_code";
    public static final String KEY_DEFAULT_LOCATION_CODE = "key_default_location_code";
    public static final String KEY_USER_ID = "key_user_id";

    public static final String KEY_INIT_DONE = "init_done";
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_HOME_DIR = "home_dir";

    public static final String KEY_SRC = "src";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_WIFI_MAC = "wifi_mac";

    public static final String KEY_ALERT_BOX_MSG = "alert_box_message";
    public static final String KEY_BOX_WIFI_HEADER = "box_wifi_header";

    public static final String KEY_PROTOCOL_PARAMETER = "_protocol_parameter";

    public static final String KEY_GROUP = "group";

    public static final String KEY_MAX_DOWNLOAD_THREAD = "max_download_thread";

    public static final String SHARED_ACCOUNT = "winbase_shared_account";

    /**
     * This switch is process-wide and not persisted, so it starts false on each launch. Values
     * written in transformed form come back still transformed if it is not set again before
     * reading.
     */
    public static boolean sIsSimpEntry = false;
    
    public static void setIsSimpEntry(boolean isSimpEntry) {

        sIsSimpEntry = isSimpEntry;
    }
    public static void setShared(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);

        // The KEY_WIFI_MAC entry is the one exception in the default file and is always stored as
        // given. With the flag on, a null value writes nothing and any older value stays.
        if(sIsSimpEntry && !KEY_WIFI_MAC.equals(key)) {
            if (value != null) {
                String value_encode = UtilsCrypto.xorEncryptString(value,ENCRYKEY);
                Editor editor = sp.edit().putString(key, value_encode);
                editor.commit();
            }
        } else {
            // Here a null value removes the key, since SharedPreferences treats putString with
            // null as remove.
            Editor editor = sp.edit().putString(key, value);
            editor.commit();
        }
    }

    public static String getShared(Context context, String key) {
        String result = null;
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);

        if (sIsSimpEntry && !KEY_WIFI_MAC.equals(key)) {
            String value = sp.getString(key, null);
            if (value != null) {
                // The stored text goes through the same call and key as on write. A missing key
                // gives null in both branches.
                result = UtilsCrypto.xorEncryptString(value, ENCRYKEY);
            }
        } else {
            result = sp.getString(key, null);
        }

        return result;
    }

    public static void setShared(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);
        Editor editor = sp.edit().putInt(key, value);
        editor.commit();
    }

    public static int getIntShared(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return sp.getInt(key, -1);
    }

    public static void setShared(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);
        Editor editor = sp.edit().putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanShared(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED, 0);
        return sp.getBoolean(key, defValue);
    }

    /**
     * Works like the two-argument string pair but on the named file. It has no KEY_WIFI_MAC
     * exception, so every key is transformed while the flag is on.
     */
    public static void setShared(Context context, String key, String value, String shared) {
        SharedPreferences sp = context.getSharedPreferences(shared, 0);

        if (sIsSimpEntry) {
            if (value != null) {
                String value_encode = UtilsCrypto.xorEncryptString(value, ENCRYKEY);
                Editor editor = sp.edit().putString(key, value_encode);
                editor.commit();
            }
        } else {
            Editor editor = sp.edit().putString(key, value);
            editor.commit();
        }
    }

    public static String getShared(Context context, String key, String shared) {

        String result = null;
        SharedPreferences sp = context.getSharedPreferences(shared, 0);

        if(sIsSimpEntry) {
            String value = sp.getString(key, null);
            if (value != null) {
                result = UtilsCrypto.xorEncryptString(value, ENCRYKEY);
            }
        } else {
            result = sp.getString(key, null);
        }

        return result;
    }
    
    public static boolean clearDatas(Context context, String shared) {
        SharedPreferences sp = context.getSharedPreferences(shared, 0);
        // Removes every key in the named file and returns the result of commit, which is false if
        // the write failed.
        return sp.edit().clear().commit();
    }
	
}
