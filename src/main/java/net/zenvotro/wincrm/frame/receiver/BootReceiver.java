/*
 * On every broadcast it receives, whatever the action, this starts the app's services and beacon
 * support, and it also initializes and starts the alarm manager when Project.isLoreadCS() is true.
 */
package net.zenvotro.wincrm.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.component.Project;
import net.zenvotro.component.libadapter.winbeacon.WinBeaconHelper;
import net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.wincrm.frame.winalarm.WinAlarmManager;

public class BootReceiver extends BroadcastReceiver {

	  @Override
	  public void onReceive(final Context context, final Intent intent) {

		  WinCRMApp.startServices(context);
		  WinBeaconHelper.winBeaconInit(context);

		  if(Project.isLoreadCS()) {
			  WinAlarmManager cstAlarm = WinAlarmManager.getInstance();
		      cstAlarm.init(context);
		      cstAlarm.startAlarm();
		  }
      }

}
