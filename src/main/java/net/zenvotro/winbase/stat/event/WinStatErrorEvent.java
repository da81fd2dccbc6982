/*
 * Takes a snapshot of device state once, in the constructor, so the getters report conditions at
 * the moment of creation. For a crash read back from a file, that moment is the next start, not
 * the crash itself. The GPS and cell lookups share one try block, so a failure there leaves
 * mGPSEnabled or mCellID at 0 while the rest is still collected. Memory and storage figures are in
 * bytes. The location getters parse whatever text setLat and setLot stored, and a missing value
 * gives -1.
 */
package net.zenvotro.winbase.stat.event;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 一条错误报告(由协议 432 上报): 错误详情和构造时采集的设备状态.
 * 数值取不到时为 -1; 开关类取值 1 为是, 0 为否. 不采集密码.
 */
@SuppressWarnings("deprecation")
public class WinStatErrorEvent extends WinStatEvent {

    private static final int EVENT_TYPE_ERROR = 3;

    private final String mOSVersion = Build.VERSION.RELEASE;
    private final String mAppVersion;
    private final String mDetailInfo;
    private int mGPSEnabled;
    private int mCellID;
    private String mUserAccount;
    private String mNetWorkType;
    private int mInternetConnected;
    private int mWifiEnabled;
    private long mSystemFreeMemory = -1;
    /**
     * Read during construction as a field initializer, giving the usable bytes of the data
     * directory.
     */
    private final long mSystemFreeSpace = Environment.getDataDirectory().getUsableSpace();
    private int mExternalStorageState;
    private long mSdcardTotoalSpace = -1;
    private long mSdcardFreeSpace = -1;

    /**
     * @param objId 错误类型
     * @param time  错误发生的时间
     */
    public WinStatErrorEvent(Context context, String objId, long time, String detail) {
        super(objId, EVENT_TYPE_ERROR);
        // The given time is used instead of the current time, so an event rebuilt from a crash
        // file keeps the time that file was written.
        setEventStartTime(time);
        mDetailInfo = detail;
        mAppVersion = UtilsApplication.getApplicationVersion(context);
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // If this call throws, the cell lookup below is skipped too, and both values stay 0.
            mGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a GSM cell location yields an id; any other type or null leaves mCellID at 0,
            // not -1.
            if (tm.getCellLocation() instanceof GsmCellLocation) {
                mCellID = ((GsmCellLocation) tm.getCellLocation()).getCid();
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        mUserAccount = AccountHelper.getInstance(context).getUserName();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, the type stays null and the connected flag stays 0.
        if (info != null) {
            mNetWorkType = info.getTypeName();
            mInternetConnected = info.isConnected() ? 1 : 0;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null wifi manager counts as disabled.
        mWifiEnabled = wifi != null && wifi.isWifiEnabled() ? 1 : 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        mSystemFreeMemory = mi.availMem;
        // When external storage is not mounted, the state stays 0 and both card sizes stay -1.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mExternalStorageState = 1;
            File sd = Environment.getExternalStorageDirectory();
            mSdcardTotoalSpace = sd.getTotalSpace();
            mSdcardFreeSpace = sd.getUsableSpace();
        }
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public double getCurrentLon() {
        // Non-numeric text makes Double.parseDouble throw NumberFormatException instead of
        // returning -1.
        return getLot() == null ? -1 : Double.parseDouble(getLot());
    }

    public double getCurrentLat() {
        return getLat() == null ? -1 : Double.parseDouble(getLat());
    }

    public int getGPSEnabled() {
        return mGPSEnabled;
    }

    public int getCellID() {
        return mCellID;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    /**
     * @return 总是 null: 错误报告不带密码
     */
    public String getPassword() {
        return null;
    }

    public String getNetWorkType() {
        return mNetWorkType;
    }

    public int getInternetConnected() {
        return mInternetConnected;
    }

    public int getWifiEnabled() {
        return mWifiEnabled;
    }

    public long getSystemFreeMemory() {
        return mSystemFreeMemory;
    }

    public long getSystemFreeSpace() {
        return mSystemFreeSpace;
    }

    public int getExternalStorageState() {
        return mExternalStorageState;
    }

    public long getSdcardTotoalSpace() {
        return mSdcardTotoalSpace;
    }

    public long getSdcardFreeSpace() {
        return mSdcardFreeSpace;
    }

    public String getDetailInfo() {
        return mDetailInfo;
    }
}
