package net.zenvotro.winbase.mobileinfo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 设备标识
 */
public class HardwareInfo {

    private final Context mContext;

    public HardwareInfo(Context context) {
        mContext = context;
    }

    /**
     * @return 电话模块的设备号(IMEI); 没有或无权限读取时返回 null
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            WinLog.e(e);
        }
        return null;
    }

    /**
     * @return IMEI, 取不到时用 ANDROID_ID
     */
    public String getDeviceID() {
        String id = getIMEI(mContext);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
