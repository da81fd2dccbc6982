package net.zenvotro.winbase.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * 通知栏消息. create* 的 id 参数是通知的 id: 同一个 id 的新通知替换旧的; showNotification 按它显示.
 */
public class WinNotificationManager {

    private static final String CHANNEL_ID = "wincrm";
    private static final String EXTRA_ID = "win_notification_id";

    private static WinNotificationManager sInstance;
    private final Context mContext;
    private final NotificationManager mManager;
    /** 最近显示的常驻(FLAG_NO_CLEAR)通知的 id, 没有时为 -1 */
    private int mStaticId = -1;

    private WinNotificationManager(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized WinNotificationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WinNotificationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 展开后显示 bigTitle/bigText 的通知
     *
     * @param flags    Notification.FLAG_*
     * @param defaults Notification.DEFAULT_* (声音, 振动, 灯光)
     */
    public Notification createAlertNotification(Bitmap largeIcon, int smallIcon, String ticker, long id,
                                                String title, String subText, String text, String bigTitle,
                                                String bigText, PendingIntent intent, int flags, int defaults) {
        Notification.Builder b = builder(largeIcon, smallIcon, ticker, title, text, intent, defaults);
        b.setSubText(subText);
        b.setStyle(new Notification.BigTextStyle().setBigContentTitle(bigTitle).bigText(bigText));
        return build(b, id, flags);
    }

    /**
     * 点击后打开 intent 指定的 Activity 的通知
     */
    public Notification createNotification(Bitmap largeIcon, int smallIcon, String ticker, long id,
                                           String title, String text, Intent intent, int flags) {
        PendingIntent pi = PendingIntent.getActivity(mContext, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return build(builder(largeIcon, smallIcon, ticker, title, text, pi, 0), id, flags);
    }

    /**
     * 去掉上一个常驻通知, 让接着显示的常驻通知取代它
     */
    public void updateStaticNotification() {
        if (mStaticId != -1) {
            mManager.cancel(mStaticId);
            mStaticId = -1;
        }
    }

    public void showNotification(Notification n) {
        int id = n.extras.getInt(EXTRA_ID);
        if ((n.flags & Notification.FLAG_NO_CLEAR) != 0) {
            mStaticId = id;
        }
        mManager.notify(id, n);
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder builder(Bitmap largeIcon, int smallIcon, String ticker, String title,
                                         String text, PendingIntent intent, int defaults) {
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        return b.setLargeIcon(largeIcon).setSmallIcon(smallIcon).setTicker(ticker).setContentTitle(title)
                .setContentText(text).setContentIntent(intent).setDefaults(defaults)
                .setWhen(System.currentTimeMillis());
    }

    private Notification build(Notification.Builder b, long id, int flags) {
        Notification n = b.build();
        n.flags |= flags;
        n.extras.putInt(EXTRA_ID, (int) id);
        return n;
    }
}
