/*
 * Bootstraps the whole app process: onCreate sets the static context and shared preferences, loads
 * base configuration, creates directories, detects a version change to wipe stale data and caches,
 * and then starts the libraries, managers, alarms, push and the download service in a fixed order.
 * One receiver handles two kinds of broadcast. Three app-wide actions arrive through a
 * permission-guarded system registration, and a network-connected message arrives through
 * LocalBroadcastManager. The version check must run before the cleanup steps, because they read
 * the flag it sets. onTerminate stops the services started here.
 */
package net.zenvotro.wincrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameLastModifiedCenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.PointsUploader;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.libadapter.bayercomsumer.WinBayerComsumerHelper;
import net.zenvotro.component.libadapter.hxhelper.ZenvotroHXReflectHelper;
import net.zenvotro.component.libadapter.msc.WinMSCHelper;
import net.zenvotro.component.libadapter.winbeacon.WinBeaconHelper;
import net.zenvotro.component.libadapter.winchat.WinChatHelper;
import net.zenvotro.component.libadapter.winchat.WinPushHelper;
import net.zenvotro.component.libadapter.windebug.WinDebugHelper;
import net.zenvotro.component.libadapter.winretail.WinRetailHelper;
import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.account.WinAccount;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.datasrc.DataSrcManager;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.libadapter.winconfig.WinLibInitHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.db.NaviDBOperator;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsDir;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.LogFileHelper;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.frame.alarm.AlarmUtil;
import net.zenvotro.wincrm.frame.downloadui.DownloadActivityV2;
import net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.FilmService;
import net.zenvotro.wincrm.frame.winalarm.WinAlarmManager;

public class WinCRMApp extends MultiDexApplication {

    private static final String TAG = "WinCRMApp";

    private static final boolean DEBUG = true;

    /**
     * Resolves to the preference key "WinCRMApp_version", which holds the versionName seen on the
     * last launch.
     */
    private static final String VERSION_SHARED = TAG + "_version";

    /**
     * Null until onCreate calls initStaticField, so getApplication() and the receiver depend on
     * onCreate having run first.
     */
    private static Context sApplicationContext;

    /**
     * Set only by checkFirstLaunchAppOnNewVersion and read afterwards by cleanLastVersionData and
     * clearImageCache within the same onCreate.
     */
    private boolean isAppFirstLaunchedOnNewVersion;

    /**
     * Process-wide private preferences file named "globalsp", assigned in onCreate and null before
     * that.
     */
    public static SharedPreferences SP_FILE;


    private static WinCRMApp mAppInstance;

    /**
     * The instance is stored here, before onCreate runs, so getInstance() returns it even while
     * getApplication() is still null.
     */
    public WinCRMApp() {
        initApp(this);
    }


    private static void initApp(WinCRMApp context) {
        mAppInstance = context;
    }

    public static WinCRMApp getInstance() {
        return mAppInstance;
    }

    private static void initStaticField(WinCRMApp context) {
        sApplicationContext = context.getApplicationContext();
        SP_FILE = context.getSharedPreferences("globalsp", MODE_PRIVATE);
    }


    /**
     * A single receiver serves both registrations and tests each action with a separate if, so an
     * intent runs only the branch whose action it carries.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //show debug menu
            String action = intent.getAction();
            // The debug screen opens only when WinDebugHelper returns a class. NEW_TASK is needed
            // because the activity is started from the application context, not from an activity.
            if (TextUtils.equals("cyridex.net.zenvotro.action.START_DEBUG_ACTIVITY", action)) {
                Class<?> debugActivityClass= WinDebugHelper.getDebugCatalogActivity();
                if(null != debugActivityClass){
                    Intent i = new Intent(sApplicationContext, debugActivityClass);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sApplicationContext.startActivity(i);
                }
            }
            if(TextUtils.equals("cyridex.net.zenvotro.action.START_DOWNLOAD_ACTIVITY", action)){
                Intent i = new Intent(sApplicationContext, DownloadActivityV2.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sApplicationContext.startActivity(i);
            }

            // Forced logout clears project-specific state first, then all stored push messages,
            // and logs out of the HX session only when one is active.
            if(TextUtils.equals("cyridex.net.zenvotro.action.ACTION_FORCE_LOGOUT", action)) {

                if (Project.isLoreal()) {
                    WinPushHelper.clearContactId(sApplicationContext);
                }

                if(Project.isWinretailsaler()) {
                    WinRetailHelper.BrandDealerManager_clear();
                }
                PushMsgDBOperation.getInstance().clearMsgs();
                if(ZenvotroHXReflectHelper.isLogined())
                {
                    ZenvotroHXReflectHelper.logout(true);
                }
            }

            // This action is delivered only through the local registration made at the end of
            // onCreate.
            if (TextUtils.equals(intent.getAction(), "MSG_NETWORK_CONNECTED")){

                if (Project.isDihonet() || Project.isGskedp()) {
                    // Upload errors are logged so that an exception cannot escape onReceive.
                    try {
                        PointsUploader.uploadAllTasks(null, sApplicationContext);
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }

                if (Project.isBayerConsumer()) {
                    WinBayerComsumerHelper.uploadAllGlucose(null, sApplicationContext);
                }
            }
        }
    };

    /**
     * Also called at the end of onCreate. Each call sends a new start request for DownloadService.
     */
    public static void startServices(Context context){
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }

    public static Context getApplication(){
        return sApplicationContext;
    }

    @Override
    public void onCreate()
    {
        // initStaticField runs before everything else because later steps, such as the receiver
        // and the city code lookup, use sApplicationContext.
        super.onCreate();

        initStaticField(this);

        DataSrcManager.getInstance().init(this);
        try
        {
            // Forces the AsyncTask class to load and initialize here, on the thread running
            // onCreate. A failure is only logged.
            Class.forName("android.os.AsyncTask");
        } catch (Exception ex)
        {
            WinLog.e(ex);
        }

        initWinBase();

        try
        {
            // If directory creation fails, the user gets a toast asking for a reboot, but startup
            // continues.
            UtilsDir.createDirs();
        } catch (Exception e)
        {
            WinLog.e(e);
            WinToast.show(sApplicationContext, "create dir failed, please reboot your phone.");
        }

        // Must precede cleanLastVersionData and clearImageCache, which do nothing unless this sets
        // isAppFirstLaunchedOnNewVersion.
        checkFirstLaunchAppOnNewVersion();
        cleanLastVersionData();
        UtilsSharedPreference.initCityCode(sApplicationContext.getString(R.string.src_name));

        AccountHelper.getInstance(getApplicationContext());

        initImageLoader();
        // Runs after initImageLoader because clearImageCache only clears the disk cache once
        // ImageLoader reports it is initialized.
        clearImageCache();
        initWinStat();

        initAlarmMgr();
        WinLibInitHelper.initLibSDK(sApplicationContext);

        NaviHelper.getInstance(getApplicationContext());
        ParserManager.getInstance(getApplicationContext());
        WinUserManager.getUserManager(getApplicationContext());
        AlarmUtil.init(sApplicationContext);

        String enablePush = UtilsConfigProperties.getEnablePush();
        // Comparing "1" against the value means a missing setting (null) leaves push disabled
        // instead of throwing.
        if ("1".equals(enablePush)) {
            WinChatHelper.init(getApplication());
        }
        startServices(getApplicationContext());

        String boxtoast = UtilsConfigProperties.getBoxToast();
        // A value of "1" turns the box warning messages off.
        if ("1".equals(boxtoast)) {
            BoxManager.getInstance(this).setShowWarnMsg(false);
        }
        ZenvotroHXReflectHelper.init(this);
        WinMSCHelper.init(this);


        //register receiver for system
        IntentFilter listenFilter = new IntentFilter();
        listenFilter.addAction("cyridex.net.zenvotro.action.START_DEBUG_ACTIVITY");
        listenFilter.addAction("cyridex.net.zenvotro.action.START_DOWNLOAD_ACTIVITY");
        listenFilter.addAction("cyridex.net.zenvotro.action.ACTION_FORCE_LOGOUT");
        // Senders must hold the named permission for these three actions to be delivered.
        registerReceiver(mReceiver, listenFilter, "cyridex.net.zenvotro.permission.APP_BROADCAST", null);

        IntentFilter ifr = new IntentFilter();
        ifr.addAction("MSG_NETWORK_CONNECTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);

        BaiduMapHelper.initBdLocationService();

    }


    private void cleanLastVersionData() {
        // Runs only on the first launch after an install or a version change. It deletes info
        // records of type 301 and the navigation table contents, resets the APK download flag, and
        // removes the app and advert directories.
        if (isAppFirstLaunchedOnNewVersion) {
            String selection = "type=?";
            String[] selectionArgs = new String[] { String.valueOf(301) };
            BaseDBOperator.getInstance(this).deleteInfoRecord(selection, selectionArgs);

            NaviDBOperator.getInstance(this).delete(null, null);

            //apk download flag
            UtilsSharedPreference.setBooleanValue(this, "needDownloadAPK", false);

            //apk
            UtilsDir.deleteDir(DirConstants.DEFAULT_APP_DIR);

            //advert image
            UtilsDir.deleteDir(DirConstants.DEFAULT_ADVERT_DIR);

        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The house-query FilmService is stopped only for the Sun100ps project. Beacon and
        // download services are stopped for every project.
        if (Project.isSun100ps()){
            stopServiceOfHouseQuery(getApplicationContext());
        }
        WinBeaconHelper.stopServices(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        getApplicationContext().stopService(intent);

    }

    private void initWinStat(){

        File logDir = new File(DirConstants.DEFAULT_JMDNSLOG_DIR) ;
        // UAT builds turn on log output, while other builds install crash capture. Both paths then
        // point the log file helper at the same directory.
        if(UtilsConfigProperties.isUatCondition()){
            WinBaseAppConfig.logSwither(true);
        }else{
            WinStatUtils.enableCrashCapture(getApplicationContext(), logDir);
        }

        LogFileHelper.getInstance().initLogfileHelper(logDir);
    }

    private void initAlarmMgr() {
        WinAlarmManager winAlarmManager = WinAlarmManager.getInstance();
        winAlarmManager.init(this);
    }

    private void initWinBase() {
        // Properties load first and WinBase receives the application before the resource strings
        // and account type are set on it.
        WinProperty.getInstance().load(null);
        WinBase.setApplication(getApplication());

        String platName = getString(R.string.platform_name);
        String src = WinBaseShared.getShared(this, "src");
        // A saved "src" value overrides the build's src_name resource, which is used only when
        // nothing is stored.
        if (src == null) {
            src = getString(R.string.src_name);
        }
        String group = getString(R.string.group_name);
        WinBase.setResourcesStrings(getString(R.string.app_name), platName, src, group);
        WinBase.setActiveMsgFormat(getString(R.string.sms_content), getString(R.string.app_name),
                (String[]) null);

        String type = getString(R.string.account_type);
        WinAccount.setAccountType(type);

        WinBaseAppConfig.boxCgiIsNeedSuportSsl();
        WinBaseAppConfig.reSetBuffSize();

    }

    private void checkFirstLaunchAppOnNewVersion() {
        // On a fresh install nothing is stored, so the lookup gives null and
        // equalsIgnoreCase(null) is false, which marks the launch as new.
        String version = UtilsSharedPreference.getStringValue(getApplication(), VERSION_SHARED);
        PackageManager manager = getPackageManager();
        PackageInfo info;
        // Kept as the version when the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WinLog.e(e);
        }

        // Example: stored "2.3.0" and installed "2.4.0" sets the flag and stores "2.4.0", so the
        // next launch compares equal and leaves the flag false. The comparison ignores case.
        if (!versionName.equalsIgnoreCase(version)) {
            isAppFirstLaunchedOnNewVersion = true;
            UtilsSharedPreference.setStringValue(getApplication(), VERSION_SHARED, versionName);
        }
    }

    private void clearImageCache(){
        if(!isAppFirstLaunchedOnNewVersion){
            return;
        }

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    private void initImageLoader() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // Images are cached in memory and on disk, stretched to fit exactly and decoded as RGB_565
        // to use less memory. ARGB_8888 is used only when Project.isLoreadBA() is true.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).
                imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Project.isLoreadBA() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565).
                displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true).build();
        // Memory and disk cache entries are capped at the screen's pixel width and height, only
        // one size of each image is kept in memory, and loading uses two threads.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCacheExtraOptions(w, h)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheExtraOptions(w, h, null)
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(
                        new FileNameLastModifiedCenerator()).threadPoolSize(2);

        ImageLoader.getInstance().init(builder.build());
    }


    /**
     * Builds the same FilmService intent that stopServiceOfHouseQuery uses.
     */
    private void startServiceOfHouseQuery(Context context){
        Intent intent = new Intent(context, FilmService.class);
        context.startService(intent);
    }

    private void stopServiceOfHouseQuery(Context context){
        Intent intent = new Intent(context, FilmService.class);
        context.stopService(intent);
    }

}
