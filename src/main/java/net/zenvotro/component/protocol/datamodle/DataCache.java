package net.zenvotro.component.protocol.datamodle;

/**
 * Process-wide memory cache of data that screens hand on to each other: when the user last opened
 * the message box (ms) and the BA profile last loaded. Lost when the process ends.
 */
public class DataCache {

    private static DataCache sInstance;

    private long             mAccessMsgBoxTime;
    private BainfoModel      mBainfo;

    public static synchronized DataCache getInstance() {
        if (sInstance == null) {
            sInstance = new DataCache();
        }
        return sInstance;
    }

    public long getAccessMsgBoxTime() {
        return mAccessMsgBoxTime;
    }

    public void setAccessMsgBoxTime(long time) {
        mAccessMsgBoxTime = time;
    }

    public BainfoModel getBainfo() {
        return mBainfo;
    }

    public void setBainfo(BainfoModel bainfo) {
        mBainfo = bainfo;
    }
}
