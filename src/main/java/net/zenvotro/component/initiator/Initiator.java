/*
 * Decides which startup data still has to be prepared and then prepares it: the bundled resource
 * JSON tree in the module databases, the offline web package copied to SD, and the built-in area
 * files. The constructor reads assets, stored preferences and the database once, and records the
 * result in three flags. check() acts on those flags. It either reports completion at once or
 * hands this object to ResourceUpdater and returns false. Completion then arrives through
 * onUpdateComplete, which notifies the listener and sends the same init-done broadcast as the
 * immediate path.
 */
package net.zenvotro.component.initiator;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import net.zenvotro.component.Project;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.updater.ResourceUpdater;
import net.zenvotro.component.resmgr.updater.UpdateTask;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.utils.UtilsAssets;
import net.zenvotro.winbase.utils.UtilsJson;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 * 检查是否需要对各模块数据库数据进行初始化
 *
 */
public class Initiator implements UpdateTask.updaterListener {
	
	private final static String TAG = Initiator.class.getSimpleName();
	
	private Context mContext; // 全局context对象
	private boolean mJsonTreeCachedToDB = true; // 资源树是否已经缓存到各模块数据库
	private boolean mCityInfoCached = true; // 是否已经缓存省市信息
	private boolean mCordovaCopied = true; // 离线cordova包是否已复制SD卡中
	/**
	 * Stays 0 if bizres/version.txt cannot be read or parsed; onUpdateComplete stores this value
	 * as the cached version.
	 */
	private int mJsonTargetVer = 0; // 资源树目标版本号
	private String mAssetsCordova = ""; // 离线cordova包版本号
	private initListener mListener; // 资源初始化完成监听	
	private final static String WEB_DIR = "web"; // 离线cordova包目录
	private final static String CORDOVA_CACHED = "cordova_cached";
	
	/**
	 * 构造函数
	 * @param context - 全局context
	 */
	public Initiator(Context context) {
		// Keeps the application context, so neither this object nor the copy thread holds on to
		// the context that was passed in.
		mContext = context.getApplicationContext();
		String strVer;
		try {
			strVer = UtilsAssets.getString(mContext, "bizres/version.txt", "UTF-8");
			mJsonTargetVer = new JSONObject(strVer).getInt("version");
		} catch (Exception e) {
			WinLog.e(e);
		}
		// Both assets must exist; if either is missing the flag keeps its default true and no tree
		// import is ever queued.
		if (UtilsAssets.isExist(mContext, "bizres/json.txt") 
				&& UtilsAssets.isExist(context, "bizres/version.txt")) {
			int curVer = UtilsSharedPreference.getIntValue(mContext, "json_cached");
			// For example, a stored 3 and a target of 5 forces an import. With a stored 5, the
			// database must still hold the root tree code with children, or the import runs again.
			if(curVer < mJsonTargetVer) {
				mJsonTreeCachedToDB = false;
			} else {
				mJsonTreeCachedToDB = ResourceObjBase.isRootTreeCodeExistedInDB()
						&& ResourceObjBase.isRootTreeCodeHasChildInDB();
			}
		}
		if(UtilsAssets.isExist(mContext, "web/version.txt")) {
			mAssetsCordova = UtilsAssets.getString(mContext, "web/version.txt", "UTF-8");
			String preVer = UtilsSharedPreference.getStringValue(mContext, Initiator.CORDOVA_CACHED);
			// Without web/version.txt, mCordovaCopied stays true and check() starts no copy.
			mCordovaCopied = UtilsJson.isAContainB(preVer, mAssetsCordova);
		}
		mCityInfoCached = AreaManager.getInstance(mContext).initedArea();
		WinLog.t();
	}
	
	/**
	 * 完成检查事件
	 *
	 */
	public interface initListener {
		
		/**
		 * 完成设置json树及内置城市信息
		 */
		void onInitDone();
		
		/**
		 * 设置进度百分比
		 * @param progress
		 */
		void onInitProgress(int progress);
	}
	
	/**
	 * 检测是否需要初始化， 有事件回调
	 * @param listener
	 * @return 是否已完成
	 */
	public boolean check(initListener listener) {
		// Becomes false only when the tree import is queued, meaning completion will come later
		// through onUpdateComplete.
		boolean bOk = true;
		mListener = listener;
		if(!mCityInfoCached) {
			AreaManager am = AreaManager.getInstance(mContext);
			String areaTypes = WinProperty.getInstance().getParameter("AREA_FILE_TYPE");
			String[] files =null;
			// AREA_FILE_TYPE holds semicolon-separated indexes into AreaManager.AREA_FILE_ARRAY;
			// "0;2" picks entries 0 and 2, and a non-numeric or out-of-range entry throws out of
			// check().
			if (!TextUtils.isEmpty(areaTypes)) {
				final String[] types = areaTypes.split(";");
				files = new String[types.length];
				for (int i = 0; i< types.length; i++) {
					files[i] = AreaManager.AREA_FILE_ARRAY[Integer.parseInt(types[i])];
				}
			} else {
				files = new String[]{"/afiles/province_city.txt"};
			}
			
			// The file list is built in every case but only handed to AreaManager outside retail
			// builds.
			if (!Project.isRetail()) {
				am.setAreaFiles(files);
			}
		}
		if(!mCordovaCopied) {
			// The copy runs at background priority without blocking check(). The version is saved
			// only after a successful copy, so a failed copy is retried the next time an Initiator
			// is built.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
				    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					boolean result = UtilsAssets.copyDir2SD(mContext, WEB_DIR, DirConstants.DEFAULT_WEB_DIR); // 复制cordova离线包目录
					if(result) {
						UtilsSharedPreference.setStringValue(mContext, CORDOVA_CACHED, mAssetsCordova);
					}
				}
			});
			t.start();
		}
		if (mJsonTreeCachedToDB) {
			if (null != mListener) {
				mListener.onInitDone();
			}
			mContext.sendBroadcast(new Intent(WinBaseConstant.getInitDoneAction()));
		} else {
			WinLog.t();
			// Progress and completion for this job come back through onUpdateProgress and
			// onUpdateComplete.
			ResourceUpdater.getInstance(mContext).addInitJob(this);
			WinLog.t();
			bOk = false;
		}
		return bOk;
	}

	@Override
	public void onUpdateProgress(int progress) {
		if (null != mListener) {
			mListener.onInitProgress(progress);
		}
	}

	@Override
	public void onUpdateComplete(boolean success) {
		WinLog.t();
		if(success) {
			// On failure the version is not stored, so the next construction sees an older version
			// and queues the import again.
			UtilsSharedPreference.setIntValue(mContext, "json_cached", mJsonTargetVer);
		}
		// Completion is reported even when the update failed; callers cannot tell success from
		// failure through initListener.
		mJsonTreeCachedToDB = true;
		if (null != mListener) {
			mListener.onInitDone();
		}
		mContext.sendBroadcast(new Intent(WinBaseConstant.getInitDoneAction()));
		WinLog.t();
	}
	
	/**
	 * 移除监听事件
	 */
	public void removeInitListener() {
		// Later completion still sets the flag and sends the broadcast; only the listener call is
		// skipped.
		mListener = null;
	}
	
	/**
	 * 是否完成初始化，或者要进行初始化，
	 * @return 
	 */
	public boolean isComplete() {
		// Also true when nothing needed importing, and before check() is ever called.
		return mJsonTreeCachedToDB;
	}
}
