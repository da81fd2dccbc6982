/*
 * On each broadcast this checks whether Wi-Fi or mobile data reports CONNECTED and, if so, sends
 * the local "MSG_NETWORK_CONNECTED" broadcast. When connected and AccountHelper reports the
 * account as not valid, it also starts NaviActionService.
 */
package net.zenvotro.wincrm.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.action.NaviActionService;

public class NetWorkStateChangedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // detect network connect status
        if (context != null) {

            boolean connected = false;
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                NetworkInfo netInfo = cManager.getActiveNetworkInfo();

                // With no active network the receiver returns without sending or logging anything.
                if (netInfo != null) {

                    NetworkInfo wifiInfo = cManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Only Wi-Fi and mobile count; any other network type, even when active,
                    // leaves connected false.
                    if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
                        connected = true;
                    }

                    NetworkInfo other = cManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    if (other != null && NetworkInfo.State.CONNECTED == other.getState()) {
                        connected = true;
                    }

                    // Sent through LocalBroadcastManager, so only receivers inside this app get
                    // it.
                    if (connected) {
                        // 发送网络恢复广播
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MSG_NETWORK_CONNECTED"));
                    }

                    AccountHelper instance = AccountHelper.getInstance(context);
                    if (connected && (!instance.accountIsValid())) {
                        WinLog.t("NetWorkStateChangedReceiver", "net work is connected");
                        Intent actIntent = new Intent(context, NaviActionService.class);
                        context.startService(actIntent);
                    } else {
                        WinLog.t("NetWorkStateChangedReceiver",
                                "net work is disconnected");
                    }
                }
            }
        }
    }
}
