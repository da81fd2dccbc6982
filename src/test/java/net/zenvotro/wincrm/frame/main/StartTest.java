/*
 * Drives the app's start-up paths under Robolectric against one server, started for the whole
 * class. The paths covered are the launcher StartFragmentActivity with and without a navi or a
 * network, the application's own set-up, its receivers for logout, network and download
 * broadcasts, and the sign-in and registration screens each group and login mode leads to. Tests
 * change settings through two helpers: config writes a key into the WinProperty singleton's
 * properties, and group swaps the WinBase group. Outcomes are read from started intents and
 * services, toasts, dialogs, saved navi addresses and the server's records.
 */
package net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;
import net.zenvotro.component.Project;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.PointsUploader;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Item370PushMsg;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.downloadui.DownloadActivityV2;
import net.zenvotro.wincrm.frame.membermgr.aiyingshi.FC_AYS_Before_LoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2115_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2116_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2135_Registration;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2136_LoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2137_UserPhoneEmail_LoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2139_CommonLoginActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2139_Login_FragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.BaseService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        // JUnit runs this after every test, including one that failed midway, so the next test
        // still gets the reset.
        FreshProcess.reset();
    }

    /**
     * Every member this class registers uses this password, and the login steps type the same
     * value, so registration and login have to share it.
     */
    private static final String PWD = "start123";
    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test. Every test then reaches the same server, and sServer.base()
        // is the address the navi is pointed at and compared against.
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Sets a config.properties value as WinProperty holds it. */
    private static void config(String key, String value) throws Exception {
        // getDeclaredField finds the private field, but reading it needs setAccessible, or get
        // throws IllegalAccessException. The value is set on the Properties object held by the
        // instance getInstance returns.
        Field properties = WinProperty.class.getDeclaredField("mProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(WinProperty.getInstance())).setProperty(key, value);
    }

    /** Makes the build another group's, as WinCRMApp sets it from group_name. */
    private static void group(String group) {
        // Passes back the app name, platform and source strings WinBase holds now, so only the
        // fourth value, the group, changes.
        WinBase.setResourcesStrings(WinBase.getAppnameString(), WinBase.getPlatformString(), WinBase.getSrcString(),
                group);
    }

    /** The launcher's first start. */
    @Test
    public void firstStartShowsWelcomeThenNaviThenTheBaLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its start-up work has
        // already begun before the waits below.
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        // The start button is looked up inside the wait because it may not exist yet. The
        // assertion fails the test if it never appears.
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        // waitForNext gives the intent the launcher started after the click, and the class name on
        // its component tells which screen it is.
        Intent next = AppSteps.waitForNext(start);
        assertNotNull(next);
        // no account yet: the cyridex build lands on its BA login
        assertEquals(WinbaLoginActivity.class.getName(), next.getComponent().getClassName());
        // the navi is saved, and after it the server's error texts come in (a code the bundled table lacks)
        assertEquals(Arrays.asList(sServer.base()), NaviHelper.getInstance(start).getAllNaviAddrs());
        assertTrue(AppSteps.idleUntil(
                () -> "内容不存在".equals(ErrorInfoConstants.getErrMsg(BaseService.ERR_NO_CONTENT))));
    }

    /** A navi the server does not give. */
    @Test
    public void withoutNaviTheCyridexStartSaysSoAndCloses() throws Exception {
        // Set before the activity is built, because start-up work begins inside setup().
        config(WinProperty.KEY_NAVI, sServer.base() + "/no-navi");
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        // the failed navi is toasted with its code while the start pages still show
        assertTrue(AppSteps.idleUntil(() -> ShadowToast.showedToast("-1")));
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        // a BA build has no guest use: it says the server's config could not be had, and closes on OK
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("获取服务器配置失败，请稍后重试",
                ((TextView) dialog.findViewById(R.id.dlg_cmmn_alert_msg)).getText().toString());
        // Presses the alert's single button. Idling the main looper lets the posted close run
        // before isFinishing is read.
        dialog.findViewById(R.id.win_dialog_one_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
        // No screen is started after the close, and no navi address has been saved, since the
        // server gave none.
        assertNull(Shadows.shadowOf(start).getNextStartedActivity());
        assertTrue(NaviHelper.getInstance(start).getAllNaviAddrs().isEmpty());
    }

    /** A first start with the network off. */
    @Test
    public void offlineFirstStartSaysTheServersConfigCouldNotBeHad() throws Exception {
        // With a null active NetworkInfo the shadow ConnectivityManager reports no network. This
        // must come before the activity is built so the start-up already sees the device offline.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        // The offline toast is checked before the click. After the click the same alert as in the
        // missing-navi test follows.
        assertTrue(AppSteps.idleUntil(() -> ShadowToast.showedToast("没有打开网络")));
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("获取服务器配置失败，请稍后重试", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dlg_cmmn_alert_msg)).getText().toString());
    }

    @Test
    public void appProcessMakesItsFoldersStartsDownloadsAndLoadsTheBundledErrorTexts() throws Exception {
        // No activity is built here: the folders, the service start and the error text all come
        // from the application Robolectric created for the test.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new File(DirConstants.DEFAULT_IMG_DIR).isDirectory());
        assertTrue(new File(DirConstants.DEFAULT_BUSINESS_RES_DIR).isDirectory());
        // a first run of this version empties the adverts and apks folders of the last one
        assertEquals(0, new File(DirConstants.DEFAULT_ADVERT_DIR).list().length);
        // getNextStartedService takes the first service start the application recorded, so
        // DownloadService must be the first one started.
        assertEquals(DownloadService.class.getName(),
                Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Project.isCyriDex());
        // No navi is fetched in this test, so the text for this code can only come from the table
        // loaded at start-up.
        assertTrue(AppSteps.idleUntil(() -> "账号已被锁定，请联系客服".equals(ErrorInfoConstants.getErrMsg(102106))));
    }

    @Test
    public void logoutAndNetworkBackReachTheAppsReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The navi comes first, then the account that loginEnterprise signs in with below is
        // registered.
        AppSteps.fetchNavi(context);
        AppSteps.registerMember(context, sServer, "13800000702", PWD);
        WinUserManager users = WinUserManager.getUserManager(context);
        // A lambda may only capture effectively final locals, so the callback writes its response
        // into this one-slot array.
        Response[] login = new Response[1];
        users.loginEnterprise("13800000702", PWD, (response, msg, result) -> login[0] = response, 0);
        // Both the callback and isLogin are required before going on, so the later steps run with
        // a signed-in user.
        assertTrue(AppSteps.idleUntil(() -> login[0] != null && users.isLogin()));
        // A stored push message gives the logout something visible to drop. The last check reads
        // the message table as empty.
        PushMsgDBOperation.getInstance().savePushMsgs(Arrays.asList(new Item370PushMsg(
                "{\"msgid\":\"m1\",\"message\":\"新品到店\",\"alertTime\":\"2026-01-01 10:00:00\"}")));
        // a Dihonet build uploads the points it queued offline when the network is back
        String customerId = users.getUserInfo().getId();
        // The queued point carries the signed-in customer's id, which the server's scan record
        // must show as owner once it is uploaded.
        PointsUploader.addUploadTask(new M429UserPoint("1", "QR-START", "", customerId));
        // The group is switched before the broadcast, so the receiver handles it under that group.
        group(Project.DIHONET);
        // Sent through LocalBroadcastManager, so only receivers registered with the local manager
        // get it, not ones registered on the context.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MSG_NETWORK_CONNECTED"));
        assertTrue(AppSteps.idleUntil(() -> PointsUploader.count() == 0));
        assertEquals(customerId, sServer.mScans.mScans.get("QR-START").owner);
        // logging out clears the user and sends the forced logout, on which the app drops the push messages
        users.logout(context);
        assertFalse(users.isLogin());
        assertTrue(AppSteps.idleUntil(() -> PushMsgDBOperation.getInstance().getPushMsgs().isEmpty()));
    }

    /** The download centre. */
    @Test
    public void downloadCentreOpensOnItsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A context broadcast with the download-centre action. Idling the main looper delivers it
        // to the receiver before the started activity is read.
        app.sendBroadcast(new Intent("cyridex.net.zenvotro.action.START_DOWNLOAD_ACTIVITY"));
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivityV2.class.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the receiver started, so any extras it carries
        // reach the screen.
        DownloadActivityV2 centre = Robolectric.buildActivity(DownloadActivityV2.class, next).setup().get();
        assertEquals("下载管理", ((TitleBarView) centre.findViewById(R.id.title_bar)).getCenterTitle());
    }

    @Test
    public void storedAccountStartsStraightToTheMainTabsAfterTheServersAdvert() throws Exception {
        // a first start, and a login on the BA login it lands on
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        Intent next = AppSteps.waitForNext(start);
        String mobile = "13800000706";
        // The member is registered only after the welcome click has saved the navi. The same
        // mobile and PWD are then typed into the login form.
        AppSteps.registerMember(start, sServer, mobile, PWD);
        WinbaLoginActivity login = Robolectric.buildActivity(WinbaLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        login.findViewById(R.id.tv_login_btn).performClick();
        assertEquals(MainTabActivity.class.getName(), AppSteps.waitForNext(login).getComponent().getClassName());
        // the second start: no welcome page, no login; it fetches the adverts for the next start
        StartFragmentActivity second = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        assertEquals(MainTabActivity.class.getName(), AppSteps.waitForNext(second).getComponent().getClassName());
        // The second start fetches the adverts in the background, and the third start depends on
        // them being there, so the test waits for hasAdvert first.
        assertTrue(AppSteps.idleUntil(() -> AdvertManager.getInstance().hasAdvert()));
        // the third start shows the current advert (the server holds an ended one too), then the main tabs
        StartFragmentActivity third = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        next = AppSteps.waitForNext(third);
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, next).setup().get();
        assertEquals("春季新品上市", ((TextView) advert.findViewById(R.id.jump_explain)).getText().toString());
        assertEquals(MainTabActivity.class.getName(), AppSteps.waitForNext(advert).getComponent().getClassName());
    }

    @Test
    public void otherGroupsAndLoginModesOpenTheirOwnSignInScreens() throws Exception {
        // A plain Activity serves only as the caller whose started intents are read.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // group, LOGIN_MODE, the screen getLoginIntent opens
        Object[][] logins = {{Project.loreal, "0", FC_2132_Login.class},
                {Project.STUDENTUNION, "0", FC_2139_Login_FragmentActivity.class},
                {Project.pifzervaccin, "0", FC_2115_Registration.class},
                {Project.HERSHEYSXP, "0", FC_2136_LoginActivity.class},
                {Project.ams, "0", EnterPriseLogin.class},
                {Project.AIYINGSHI, "4", FC_AYS_Before_LoginActivity.class},
                {Project.ams, "6", FC_2137_UserPhoneEmail_LoginActivity.class},
                {Project.ams, "7", FC_2139_CommonLoginActivity.class},
                {Project.ams, "2", null}};
        // Each row sets both the group and LOGIN_MODE before the jump, so no row depends on the
        // one before it. The last row, mode "2", starts nothing, and check expects a null intent
        // for it.
        for (Object[] row : logins) {
            group((String) row[0]);
            config("LOGIN_MODE", (String) row[1]);
            NaviEngine.doJumpToLogin(caller, 1);
            check(caller, row[0] + " " + row[1], (Class<?>) row[2]);
        }
        // These rows set only the group. LOGIN_MODE keeps the last login row's value, "2", for
        // both register jumps.
        Object[][] registers = {{Project.HERSHEYSXP, FC_2116_Registration.class},
                {Project.CYRIDEX, FC_2135_Registration.class}};
        for (Object[] row : registers) {
            group((String) row[0]);
            NaviEngine.doJumpToRegister(caller, "FC_2000");
            check(caller, (String) row[0], (Class<?>) row[1]);
        }
    }

    /** The screen caller opened is screen (none for null) and opens. */
    private static void check(Activity caller, String what, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // row sees only the start its own jump made. A row that started nothing reads null.
        Intent next = Shadows.shadowOf(caller).getNextStartedActivity();
        if (screen == null) {
            assertNull(what, next);
            return;
        }
        assertEquals(what, screen.getName(), next.getComponent().getClassName());
        // asSubclass casts the table's class to an Activity type for buildActivity, and throws
        // ClassCastException if a row held a non-activity class.
        Activity opened = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
        // Not finishing after setup() shows the screen opened and stayed open with the intent it
        // was given.
        assertFalse(what, opened.isFinishing());
    }
}
