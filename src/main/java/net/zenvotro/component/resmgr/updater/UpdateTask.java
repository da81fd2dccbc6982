/*
 * Carries out one resource update: it reads a JSON file from a path, parses it, and writes the
 * flattened tree into the database through ResourceObjectAsset. The reload happens when the target
 * version is newer than the cached one or the root treecode is missing or childless in the
 * database. start() launches UpdateService when the task may run now, and otherwise schedules a
 * wake-up broadcast about ten seconds later. Progress goes through an internal listener that
 * forwards to the external listener and to an optional system-alert dialog. The updater's
 * running-task slot is set when run begins and cleared in onTaskFinished; on success the task is
 * removed and, for non-init strategies, the process is killed.
 */
package net.zenvotro.component.resmgr.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;

import net.zenvotro.component.R;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObjectAsset;
import net.zenvotro.component.resmgr.updater.ResourceUpdater.ResourceUpdateTaskType;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsString;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public class UpdateTask {

    private static final String TAG = UpdateTask.class.getSimpleName();
    
    /**
     * run reports progress 10, 80 and 100, then completion once per run with the success result.
     */
    public interface updaterListener {

        public void onUpdateProgress(int progress);
        public void onUpdateComplete(boolean isSuc);
    }
    
    
    // Member field
    private ResourceUpdateTaskType mStrategy;
    private String mJsonPath;
    private int mVersion;
    private long mDelay;
    private ResourceUpdater mUpdater;
    private Context mContext;
    private WinCrmProgressDialog mProgressDialog;
    private boolean mEnableProgress = false;
    private updaterListener mListener;
    /**
     * Forwards to the external listener on the calling thread, then posts the dialog update to the
     * UI handler.
     */
    private updaterListener mLocalListener = new updaterListener() {
        
		@Override
        public void onUpdateProgress(int progress) {
            
            WinLog.t();
            if (mListener != null) {
                mListener.onUpdateProgress(progress);
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final int p = progress;
            UtilsThread.getUIHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        
                        mProgressDialog.setProgress(p);
                    }
                }
            });
        }

        @Override
        public void onUpdateComplete(boolean isSuc) {
            WinLog.t();
            if (mListener != null) {
                mListener.onUpdateComplete(isSuc);
            }
            // With progress enabled the app intent is started after completion, whether the update
            // succeeded or not.
            if (mEnableProgress) {
                Intent intent = UtilsApplication.getAppIntent();
                WinBase.getApplication().startActivity(intent);
            }
        }
        
    };

    /**
     * The retry delay is fixed at 10000 ms; the context comes from the updater, so the updater
     * must not be null.
     */
    public UpdateTask(int version, ResourceUpdateTaskType strategy, String jsonpath, ResourceUpdater updater) {
        
        this.mVersion = version;
        this.mStrategy = strategy;
        this.mJsonPath = jsonpath;
        this.mDelay = 10000;
        this.mUpdater = updater;
        this.mContext = this.mUpdater.getContext();
    }

    public boolean isReadyToRunTask() {
        
        boolean result = true;
        
        // Init tasks are always ready; other tasks wait while another task is running, and any
        // strategy except atonce also waits while the app is running.
        if (mStrategy != ResourceUpdateTaskType.init) {
            
            if (mUpdater.getRunningTask() != null) {
                result = false;
                return result;
            }

            if (mStrategy != ResourceUpdateTaskType.atonce && UtilsApplication.appIsRunning(mContext)) {
                result = false;
                return result;
            }
        }

        return result;
    }
    
    private void initProgressDialog() {
        
        WinLog.t();
        
        // The dialog is created later on the UI thread, so progress sent before that post runs
        // finds it null and is skipped.
        if (mEnableProgress) {
           
            UtilsThread.getUIHandler().post(new Runnable() {
                
				@Override
                public void run() {
                    
                    mProgressDialog = new WinCrmProgressDialog(WinBase.getApplication()
                            .getApplicationContext());
                    mProgressDialog.setMessage(R.string.res_update_now);
                    // The dialog is built on the application context with a system-alert window
                    // type, so it can show without an activity.
                    mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                }
            });
        }
    }
    
    private void hideProgressDialog() {
        
        WinLog.t();
        // Posted even when no dialog was shown; the null check turns that case into a no-op.
        UtilsThread.getUIHandler().post(new Runnable() {

            @Override
            public void run() {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {

                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    public void start() {
        WinLog.t();

        if (isReadyToRunTask()) {
            
            Intent sintent = new Intent(mContext, UpdateService.class);
            mContext.startService(sintent);
            
        } else {
            
            // Cancelling before setting, with the same PendingIntent, keeps at most one pending
            // alarm, which fires at now plus 10050 ms.
            Intent aintent = new Intent("cyridex.net.zenvotro.action.RESOURCE_UPDATE");
            PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, aintent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mDelay + 50, pintent);
        }
    }
    
    /**
     * Only takes effect if called before run, because run reads the flag when it sets up the
     * dialog.
     */
    public void enableShowProgress(boolean enable) {
        mEnableProgress = enable;
    }
	
	public boolean run() {
        
        WinLog.t("Run parser task now!!");
		
		mUpdater.setRunningTask(this);
		// Stays true when no reload is needed, so a skipped update counts as a success.
		boolean result = true;
		
		if (mStrategy != ResourceUpdateTaskType.init) {
		    initProgressDialog();
		}
		
		int curVersion = UtilsSharedPreference.getIntValue(mContext, "json_cached");
        WinLog.t("currrent version is: " + curVersion + " and target version is: " + mVersion);

        // Any one condition triggers a reload. Example: target version 3, cached version 3, but
        // the root has no children in the database, so the reload still runs.
        if (mVersion > curVersion || !ResourceObjBase.isRootTreeCodeExistedInDB()
                || !ResourceObjBase.isRootTreeCodeHasChildInDB()) {

            try {

                // The file is read as UTF-8 and unescaped before JSON parsing.
                String str = UtilsFile.getString(mContext, mJsonPath, "UTF-8");
                
                if (null != mLocalListener) {
                
                    mLocalListener.onUpdateProgress(10);
                }
                
                WinLog.t();
                JSONObject jsonobj = new JSONObject(UtilsString.unescape(str));

                WinLog.t();
                
                if (null != mLocalListener) {
                
                    mLocalListener.onUpdateProgress(80);
                }
                
                // Clears the treecode table and refills it with the flattened tree.
                new ResourceObjectAsset(mContext, jsonobj).insert2DB();

                WinLog.t();
                
                if (null != mLocalListener) {
                
                    mLocalListener.onUpdateProgress(100);
                }
                
                // The version and time are saved only after the database write returns, so a
                // failure keeps the old version and a later run tries again.
                UtilsSharedPreference.setIntValue(mContext, "json_cached",
                        mVersion);
                UtilsSharedPreference.setStringValue(mContext, "json_cached_time",
                        "" + System.currentTimeMillis());

            } catch (Exception e) {

                WinLog.e(e);
                // Any exception marks the run as failed, so onTaskFinished keeps the task in the
                // updater.
                result = false;
            }
        }
        
        hideProgressDialog();
        onTaskFinished(result);
        
        return result;
	}
	
	// task complete
	public void onTaskFinished(boolean result) {
        WinLog.t();
	    // The running slot is cleared first, so other tasks are no longer blocked by this one once
	    // the listeners are told.
	    mUpdater.setRunningTask(null);
		if (mLocalListener != null) {
		    
		    mLocalListener.onUpdateComplete(result);
		}
		if (result) {
		    mUpdater.removeTask(this);
		    if (mStrategy != ResourceUpdateTaskType.init) {
		        
		        // The process ends here, so for a successful non-init task run never returns its
		        // result.
		        Process.killProcess(Process.myPid());
		    }
		}
	}
	
	/**
	 * One external listener at a time; a new one replaces the old.
	 */
	public void setUpdateListener(updaterListener listener) {
	    mListener = listener;
	}
	
	public void removeUpdateListener() {
	    mListener = null;
	}
}
