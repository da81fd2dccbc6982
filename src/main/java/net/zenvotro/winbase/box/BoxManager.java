package net.zenvotro.winbase.box;

import android.content.Context;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.R;
import net.zenvotro.winbase.box.protocol.Box11301Protocol;
import net.zenvotro.winbase.box.protocol.Box11302Protocol;
import net.zenvotro.winbase.config.WinBaseAppConfig;

/**
 * State of the box for the box groups (WinBaseAppConfig.isNeedGetNaviFromBox). A plain build has
 * no box: its box type is 0 and nothing is sent. For box groups the type comes from the box's
 * 11301 reply: -1 until it answers, then 1 or 2.
 */
public class BoxManager {

    private static BoxManager sInstance;
    private final Context mContext;
    private final Box11301Protocol m11301;
    private final Box11302Protocol m11302;
    private volatile boolean mShowWarnMsg = true;

    public static synchronized BoxManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BoxManager(context);
        }
        return sInstance;
    }

    private BoxManager(Context context) {
        mContext = context.getApplicationContext();
        m11301 = new Box11301Protocol(mContext);
        m11302 = new Box11302Protocol(mContext);
        if (WinBaseAppConfig.isNeedGetNaviFromBox()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isConnectable();
                }
            }).start();
        }
    }

    public int getBoxType() {
        if (!WinBaseAppConfig.isNeedGetNaviFromBox()) {
            return 0;
        }
        return m11301.getBoxType();
    }

    /**
     * From the last 11301 reply; sends nothing.
     */
    public boolean isConnectToBox() {
        return getBoxType() > 0;
    }

    /**
     * Asks the box again with 11301 and blocks until it answers; false in a plain build. When
     * the box does not answer, the earlier type is forgotten and, unless turned off with
     * setShowWarnMsg(false), a toast says so.
     */
    public boolean isConnectable() {
        if (!WinBaseAppConfig.isNeedGetNaviFromBox()) {
            return false;
        }
        m11301.clearData();
        BoxUtils.send(m11301);
        boolean connected = isConnectToBox();
        if (!connected && mShowWarnMsg) {
            WinToast.show(mContext, R.string.box_not_connected);
        }
        return connected;
    }

    /**
     * The box time from 11301 (type-2 boxes only); UNLIMITED_TIMEOUT when none was reported.
     */
    public long getTime() {
        return m11301.getTime();
    }

    /**
     * Sends 11302 on a new thread when connected to a box.
     *
     * @param isBackground false when the caller is in the foreground
     */
    public void send11302(boolean isBackground) {
        if (!isConnectToBox()) {
            return;
        }
        final int bg = isBackground ? 1 : 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (m11302) {
                    m11302.setBg(bg);
                    BoxUtils.send(m11302);
                }
            }
        }).start();
    }

    public void setShowWarnMsg(boolean show) {
        mShowWarnMsg = show;
    }
}
