package net.zenvotro.wincrm.frame.winalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.membermgr.ba.receiver.MsgBoxReceiver;

/**
 * The message-box alarm: every half hour MsgBoxReceiver polls 370 and the article counts. Alarms
 * do not survive a reboot, so BootReceiver arms it again (LorealCS build). It is the same alarm
 * as the one FV_BAInfo sets through MemberBiz, so arming it twice keeps one.
 */
public class WinAlarmManager
{
    private static final String TAG = WinAlarmManager.class.getSimpleName();

    private static WinAlarmManager sInstance;

    private Context mContext;

    public static synchronized WinAlarmManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new WinAlarmManager();
        }
        return sInstance;
    }

    /**
     * Must run before startAlarm.
     */
    public void init(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * First poll in 10 seconds, then every MsgBoxReceiver.RECYLE_TIME.
     */
    public void startAlarm()
    {
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, MsgBoxReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000,
                MsgBoxReceiver.RECYLE_TIME, pi);
        WinLog.t(TAG, "message box alarm started");
    }
}
