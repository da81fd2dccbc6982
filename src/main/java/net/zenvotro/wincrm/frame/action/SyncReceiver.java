package net.zenvotro.wincrm.frame.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The program's sync listener: the sync broadcast (SyncConstants.getSyncAction(), sent on main-screen entry,
 * after an account is saved and by the sync alarm) starts the sync in NaviActionService.
 */
public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NaviActionService.class));
    }
}
