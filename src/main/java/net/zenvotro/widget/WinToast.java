/*
 * Shows short toasts from any thread by posting to a handler on the main looper; sToast is touched
 * only there, so replacing the previous toast needs no lock.
 */
package net.zenvotro.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时 Toast, 可在任意线程调用: 显示投递到主线程. 新的 Toast 取代还在显示的上一个.
 */
public class WinToast {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, final String text) {
        // The application context keeps the posted runnable and the static toast from holding on
        // to an Activity.
        final Context appContext = context.getApplicationContext();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }
}
