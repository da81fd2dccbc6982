package net.zenvotro.wincrm.frame.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The sync alarm: broadcasts the sync action every sync period of the navi ("syncPeriod", in
 * seconds), so the data the sync keeps stays fresh while the app is not opened.
 */
public class AlarmUtil
{
    private static final String TAG = AlarmUtil.class.getSimpleName();

    /**
     * Arms the sync alarm from the stored navi, or cancels it when the period is 0 or there is no
     * navi yet. Runs at every process start, so a new period applies from the next start.
     */
    public static void init(Context context)
    {
        long period = NaviHelper.getInstance(context).getSyncPeriod() * 1000;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SyncConstants.getSyncAction());
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (period > 0)
        {
            alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period, pi);
            WinLog.t(TAG, "sync alarm every " + period + " ms");
        }
        else
        {
            alarm.cancel(pi);
        }
    }
}
