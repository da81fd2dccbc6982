package net.zenvotro.component.protocol.datamodle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Repeating alarms that broadcast to a receiver class of the app (e.g. the BA message-box poll).
 * One alarm per receiver class: setting it again replaces the earlier one.
 */
public class MemberBiz {

    private static final String TAG = MemberBiz.class.getSimpleName();

    private static MemberBiz    sInstance;

    public static synchronized MemberBiz getInstance() {
        if (sInstance == null) {
            sInstance = new MemberBiz();
        }
        return sInstance;
    }

    /**
     * First broadcast at triggerAtMillis (wall clock), then every intervalMillis.
     */
    public void repeatAlarm(long triggerAtMillis, long intervalMillis, Class<?> receiver) {
        Context context = WinBase.getApplication();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis,
                getPendingIntent(context, receiver));
        WinLog.t(TAG, "repeat alarm for " + receiver.getSimpleName());
    }

    public void removeRepeatAlarm(Class<?> receiver) {
        Context context = WinBase.getApplication();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(getPendingIntent(context, receiver));
    }

    private PendingIntent getPendingIntent(Context context, Class<?> receiver) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
