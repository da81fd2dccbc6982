/*
 * Drives the account screens under Robolectric against a local server that is started once for the
 * class. Each test opens a screen, types into its fields and taps its buttons. It then checks the
 * screen that follows, the dialog or toast shown, the session the app keeps and the records the
 * server holds. Screens are reached either by NaviEngine jumps or by nodes of the resource tree,
 * which loadTree must load first. SMS codes are read back from the server's outbox, keyed by
 * mobile, so a code step completes without a phone.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.MallLocalizeUtil;
import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.constant.ActionConstant;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.downloadui.DownloadActivityV2;
import net.zenvotro.wincrm.frame.main.EnterPriseLogin;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UserService;

/** The sign-in screens for registering, activating, resetting and changing passwords, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * One server serves the whole class; setUp never clears its users or outbox, so records one
     * test leaves are still there for the next.
     */
    private static StandInServer sServer;
    private Context mContext;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test runs and stopped after the last, so every test talks to the same
        // server.
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Fetches navigation for the freshly built app before each test, ahead of any screen being
        // opened.
        AppSteps.fetchNavi(mContext);
    }

    /** The first start's load of the bundled resource tree. */
    private void loadTree() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // because captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        new Initiator(mContext).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                done[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        // The flag is set only through onInitDone, so the assert fails the test if the load never
        // reports done while the app is idled.
        assertTrue(AppSteps.idleUntil(() -> done[0]));
    }

    /** Opens a node of the tree from the given screen, as a tap on it does, and builds the screen it starts. */
    private <T extends Activity> T open(Activity from, String treecode, Class<T> screen) throws Exception {
        // The node's action runs with from as its context and only records a started intent under
        // Robolectric; the next lines read that intent back and build the screen from it.
        new NaviEngine(null, new ResourceObject(treecode), from).doAction();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails before building anything if the node started another screen than the caller
        // expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() drives create, start and resume, so the screen's views exist for findViewById
        // afterwards.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private Activity host() {
        // A bare Activity that serves only as the context a node or jump starts its screen from;
        // callers read its recorded intents.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MainTabActivity mainTab() {
        // Builds the main tabs from the intent the resource objects give for them, so the screen
        // starts as the app itself would start it.
        return Robolectric.buildActivity(MainTabActivity.class, ResourceObjBase.getMainTabIntent(mContext)).setup()
                .get();
    }

    /**
     * The id must name an EditText on that screen, or the cast throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the screen's get-code button and returns the code the server sent to mobile. */
    private String smsCode(Activity screen, int button, String mobile) throws Exception {
        // Dropping any earlier entry for this mobile first makes the wait below succeed only on a
        // code sent by this tap.
        sServer.mUsers.mOutbox.remove(mobile);
        screen.findViewById(button).performClick();
        assertTrue(AppSteps.idleUntil(() -> sServer.mUsers.mOutbox.containsKey(mobile)));
        // The code is read from the server's outbox record for the mobile, so the test types
        // exactly what the server will check.
        return sServer.mUsers.mOutbox.get(mobile).code;
    }

    private UserService.User user(String mobile) {
        return sServer.mUsers.mUsers.get(mobile);
    }

    private static Dialog latestDialog(final String text) throws Exception {
        // Keeps idling until the latest dialog has the common alert message view and its text
        // equals text; a dialog without that view, or with other text, keeps the wait going.
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cmmn_alert_msg) != null
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cmmn_alert_msg))
                        .getText().toString())));
        // Returns the dialog that matched so the caller can tap one of its buttons.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void registerScreenOfTheRegisterIntentWelcomesTheNewMember() throws Exception {
        Activity login = host();
        // Jumps to registration as a login screen would, passing the login's code; the jump only
        // records the intent on login.
        NaviEngine.doJumpToRegister(login, "FC_2132");
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(FC_2135_Registration.class.getName(), next.getComponent().getClassName());
        FC_2135_Registration register = Robolectric.buildActivity(FC_2135_Registration.class, next).setup().get();
        String mobile = "13700000001";
        type(register, R.id.phone_et, mobile);
        // The code comes from the outbox after the get-code tap, so the server's check of it
        // passes.
        type(register, R.id.code_et, smsCode(register, R.id.count_btn, mobile));
        type(register, R.id.pwd_et, "abc123");
        register.findViewById(R.id.set_passwd).performClick();

        // waitForNext yields the next intent the register screen starts once the registration has
        // answered.
        Intent welcome = AppSteps.waitForNext(register);
        assertEquals(FC_2135_WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The server holds the hash that hashString gives, not the typed text, so the expected
        // value is hashed the same way.
        assertEquals(WinProtocolBase.hashString("abc123"), user(mobile).password);
        // After registering, the app keeps the new member's mobile as its current user.
        assertEquals(mobile, WinUserManager.getUserInfo(mContext).getMobileNum());
        FC_2135_WelcomeActivity page = Robolectric.buildActivity(FC_2135_WelcomeActivity.class, welcome).setup().get();
        // Tapping enter on the welcome page has to lead on to the main tabs.
        page.findViewById(R.id.acvt_mmbr_fc2135_enter).performClick();
        assertEquals(MainTabActivity.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginMode6LogsInAnonymouslyThenRegistersEmailAndCompany() throws Exception {
        // the build's config sets the login mode (LOGIN_MODE=6)
        WinProperty.getInstance().load("/login_mode_6.properties");
        // The properties are loaded before any screen opens, so the login jump reads mode 6 and
        // picks the phone/email login page.
        Activity start = host();
        NaviEngine.doJumpToLogin(start, -1);
        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(FC_2137_UserPhoneEmail_LoginActivity.class.getName(), next.getComponent().getClassName());
        FC_2137_UserPhoneEmail_LoginActivity page =
                Robolectric.buildActivity(FC_2137_UserPhoneEmail_LoginActivity.class, next).setup().get();
        // its anonymous session, kept by the app
        assertTrue(AppSteps.idleUntil(() -> AccountHelper.getInstance(mContext).getAccountToken() != null
                && AccountHelper.getInstance(mContext).getAccountToken().equals(user("anonymous").token)));

        // Registering from this page files the company and name under an account keyed by the
        // email, read back below through user().
        type(page, R.id.company_edit, "泽沃科技");
        type(page, R.id.user_edit, "李雷");
        type(page, R.id.email_edit, "lilei@example.com");
        page.findViewById(R.id.register).performClick();
        assertEquals(MainTabActivity.class.getName(), AppSteps.waitForNext(page).getComponent().getClassName());
        UserService.User member = user("lilei@example.com");
        assertEquals("泽沃科技", member.profile.getString("company"));
        assertEquals("李雷", member.profile.getString("nickName"));
        // the page is not offered again
        assertTrue(UtilsSharedPreference.getBooleanValue(mContext,
                FC_2137_UserPhoneEmail_LoginActivity.CRM_IF_ACITIVATE, false));
    }

    @Test
    public void activationSetsTheMembersPasswordWithAnSmsCode() throws Exception {
        // The activation node is a node of the resource tree, so the tree must be loaded before
        // open can run it.
        loadTree();
        FC_2121_ActivateUser page = open(host(), "account_activate", FC_2121_ActivateUser.class);
        String mobile = "13700000010";
        type(page, R.id.activate_tv_reg_phone, mobile);
        type(page, R.id.activate_edv_vcode, smsCode(page, R.id.activate_btn_get_vcode, mobile));
        type(page, R.id.activate_edv_pwd, "abc123");
        type(page, R.id.activate_edv_pwd_again, "abc123");
        page.findViewById(R.id.activate_btn_active).performClick();
        // The success dialog's single button closes the page, which the asserts below see as
        // finishing with RESULT_OK.
        latestDialog(mContext.getString(R.string.active_success)).findViewById(R.id.win_dialog_one_btn)
                .performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        assertEquals(WinProtocolBase.hashString("abc123"), user(mobile).password);
    }

    @Test
    public void activationStaysOffWhileThePasswordsDiffer() throws Exception {
        loadTree();
        FC_2121_ActivateUser page = open(host(), "account_activate", FC_2121_ActivateUser.class);
        // All four fields are filled but the two passwords differ, so the activate button must
        // stay disabled. The code 1234 is typed directly, because no request is ever made.
        type(page, R.id.activate_tv_reg_phone, "13700000011");
        type(page, R.id.activate_edv_vcode, "1234");
        type(page, R.id.activate_edv_pwd, "abc123");
        type(page, R.id.activate_edv_pwd_again, "abc124");
        assertFalse(page.findViewById(R.id.activate_btn_active).isEnabled());
    }

    private static void toast(String text) throws Exception {
        // The expected text doubles as the failure message, so a missing toast is named when the
        // wait gives up.
        assertTrue(text, AppSteps.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** On a forgot-password screen of the tree: gets a code for mobile, types the new password twice, confirms. */
    private Activity resetBySms(String treecode, Class<? extends Activity> screen, int againId, String mobile,
            String pwd, String again) throws Exception {
        // The two forget-password layouts share their field ids except the repeat field, which
        // comes in as againId.
        Activity page = open(host(), treecode, screen);
        type(page, R.id.forget_pwd_edv_phone, mobile);
        type(page, R.id.forget_pwd_edv_vcode, smsCode(page, R.id.forget_pwd_btn_get_vcode, mobile));
        // The got-code toast has to appear before the passwords are typed, confirming that the app
        // accepted the code request.
        toast(mContext.getString(R.string.forget_pwd_got_verifycode));
        type(page, R.id.forget_pwd_edv_pwd, pwd);
        type(page, againId, again);
        page.findViewById(R.id.forget_pwd_btn_confirm).performClick();
        return page;
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        loadTree();
        String mobile = "13700000002";
        // Gives the server a member with password abc123, so the reset has an old password to
        // replace.
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        Activity page = resetBySms("account_forget", FC_2142_ForgetPassword.class, R.id.forget_pwd_edv_pwd_again,
                mobile, "abc7890", "abc7890");
        toast(mContext.getString(R.string.forget_pwd_reset_success));
        assertTrue(page.isFinishing());
        // a BA build sends the password as typed; the server keeps its MD5
        assertEquals(WinProtocolBase.hashString("abc7890"), user(mobile).password);
    }

    @Test
    public void forgottenPasswordIsResetBySmsOnItsSecondLayout() throws Exception {
        loadTree();
        String mobile = "13700000003";
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        // On the second layout the repeat field is confirm_pwd_edv_pwd rather than
        // forget_pwd_edv_pwd_again.
        Activity page = resetBySms("account_forget_sms", FC_2143_ForgetPassword.class, R.id.confirm_pwd_edv_pwd,
                mobile, "abc789", "abc789");
        toast(mContext.getString(R.string.forget_pwd_reset_success));
        assertTrue(page.isFinishing());
        assertEquals(WinProtocolBase.hashString("abc789"), user(mobile).password);
    }

    @Test
    public void differingNewPasswordsAreCaughtBeforeAnyReset() throws Exception {
        loadTree();
        String mobile = "13700000004";
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        // The repeat differs (abc789 against abc798), so the not-consistent toast is expected
        // instead of the success one.
        resetBySms("account_forget_sms", FC_2143_ForgetPassword.class, R.id.confirm_pwd_edv_pwd, mobile, "abc789",
                "abc798");
        toast(mContext.getString(R.string.register_pwd_not_cosistent));
        // nothing reached the server: the code is unused, the password unchanged
        assertNotNull(sServer.mUsers.mOutbox.get(mobile));
        // The stored hash is still that of abc123, so no reset took place.
        assertEquals(WinProtocolBase.hashString("abc123"), user(mobile).password);
    }

    @Test
    public void resetPasswordScreenConfirmsThenReturnsToTheLogin() throws Exception {
        loadTree();
        String mobile = "13700000005";
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        FC_2135_ResetPassword page = open(host(), "account_reset", FC_2135_ResetPassword.class);
        type(page, R.id.phone_et, mobile);
        type(page, R.id.code_et, smsCode(page, R.id.count_btn, mobile));
        type(page, R.id.pwd_et, "abc789");
        page.findViewById(R.id.set_passwd).performClick();
        // The positive button of the confirmation alert sends the new password; the page then
        // finishes and hands back the login as its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppSteps.idleUntil(page::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        // The result intent names the login screen, so the caller learns where to go next.
        assertEquals(FC_2132_Login.class.getName(),
                Shadows.shadowOf(page).getResultIntent().getComponent().getClassName());
        assertEquals(WinProtocolBase.hashString("abc789"), user(mobile).password);
    }

    @Test
    public void resetPasswordScreenOffersTheCodeAgainWhenItCannotBeSent() throws Exception {
        loadTree();
        FC_2135_ResetPassword page = open(host(), "account_reset", FC_2135_ResetPassword.class);
        type(page, R.id.phone_et, "13700000006");
        // Arms a single ERR_NO_ACCOUNT refusal for 113, which the get-code tap below runs into.
        sServer.refuseOnce(113, UserService.ERR_NO_ACCOUNT);
        page.findViewById(R.id.count_btn).performClick();
        assertTrue(AppSteps.idleUntil(() -> ShadowToast.showedToast(mContext.getString(R.string.active_get_smscode_failed))));
        Button again = (Button) page.findViewById(R.id.count_btn);
        // After the failure the button does not keep counting down: it is clickable again and
        // reads reget.
        assertTrue(again.isClickable());
        assertEquals(mContext.getString(R.string.reget), again.getText().toString());
    }

    /** Changes the password from old to pwd on the tree's node, opened from the main tab. */
    private Dialog changePassword(MainTabActivity main, String treecode, Class<? extends Activity> screen,
            String old, String pwd) throws Exception {
        // Opened from the main tab, which is the context the modify-password nodes start from.
        Activity page = open(main, treecode, screen);
        type(page, R.id.modify_pwd_edv_old_pwd, old);
        type(page, R.id.modify_pwd_edv_pwd1, pwd);
        type(page, R.id.modify_pwd_edv_pwd2, pwd);
        page.findViewById(R.id.modify_pwd_btv_modify).performClick();
        // The success dialog is returned without being clicked, so the caller decides whether to
        // dismiss it.
        Dialog done = latestDialog(mContext.getString(R.string.modify_pwd_modify_success));
        // changed, and signed out at once
        assertNull(WinUserManager.getUserInfo(mContext));
        return done;
    }

    @Test
    public void passwordChangedOnTheEnterpriseThenTheMemberScreenTakesTheRightOldOneAndSignsOut() throws Exception {
        loadTree();
        String mobile = "13700000006";
        // registered as the sign-up screens do it (103 carries the MD5), logged in as the BA login does (typed)
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        // AppSteps.send runs the call with listener l and waits for it; this login passes the
        // password as typed.
        AppSteps.send(l -> WinUserManager.getUserManager(mContext).loginEnterprise(mobile, "abc123", l, 0));
        // the enterprise screen sends both passwords as typed (173)
        changePassword(mainTab(), "account_pwd_ent", FC_2161_ModifyPasswordEnt.class, "abc123", "abc456");
        assertEquals(WinProtocolBase.hashString("abc456"), user(mobile).password);
        // the member screen sends them hashed (107); the change closes the main screen
        AppSteps.send(l -> WinUserManager.getUserManager(mContext).loginEnterprise(mobile, "abc456", l, 0));
        MainTabActivity main = mainTab();
        // main is kept so that, once the dialog's button is tapped, its finishing can be checked.
        Dialog done = changePassword(main, "account_pwd", FC_2160_ModifyPassword.class, "abc456", "abc789");
        assertEquals(WinProtocolBase.hashString("abc789"), user(mobile).password);
        done.findViewById(R.id.win_dialog_one_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutPageSignsOutToTheLogin() throws Exception {
        loadTree();
        // register gives the app a logged-in member, so the logout has a session to end.
        AppSteps.register(mContext, sServer);
        FC_2240_LogoutActivity page = open(host(), "account_logout", FC_2240_LogoutActivity.class);
        // The logout page shows its confirmation as it opens; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, where the sign-out and the next start happen, before
        // the asserts check them.
        ShadowLooper.idleMainLooper();
        assertNull(WinUserManager.getUserInfo(mContext));
        assertEquals(EnterPriseLogin.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitNodeSignsOutClearsTheCachesAndClosesTheApp() throws Exception {
        loadTree();
        AppSteps.register(mContext, sServer);
        // what the session left: a start-page advert and a cart
        UtilsSharedPreference.setStringValue(mContext, "startpage_ad", "[{\"id\":\"1\"}]");
        // A cart count of 3 gives the exit something to clear; reading 0 afterwards shows it was
        // reset.
        MallLocalizeUtil.setShopCartCount(3);
        MainTabActivity main = mainTab();
        // The exit node runs from the main tab, whose finishing shows that the app closed.
        new NaviEngine(null, new ResourceObject("account_exit"), main).doAction();
        // The right-hand button of the confirmation dialog is the one that exits.
        latestDialog(mContext.getString(R.string.logout_confirm)).findViewById(R.id.win_dialog_right_btn)
                .performClick();

        assertNull(WinUserManager.getUserInfo(mContext));
        // After the exit the advert cache reads as an empty string instead of the JSON stored
        // above.
        assertEquals("", UtilsSharedPreference.getStringValue(mContext, "startpage_ad"));
        assertEquals(0, MallLocalizeUtil.getShopCartCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAppTakesItsLogoutAndScreenBroadcastsFromItselfAlone() throws Exception {
        loadTree();
        AppSteps.register(mContext, sServer);
        mainTab();
        // Clears the intents the main tab started while it was being built, so the null check
        // below sees only what the broadcasts start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        Shadows.shadowOf(mContext.getPackageManager()).installPackage(otherApp);
        // A context of another installed package, so these broadcasts originate outside the app.
        Context other = mContext.createPackageContext(otherApp.packageName, 0);
        other.sendBroadcast(new Intent(WinBaseConstant.getLogoutAction()));
        other.sendBroadcast(new Intent(ActionConstant.ACTION_START_DOWNLOAD_ACTIVITY));
        ShadowLooper.idleMainLooper();
        // Neither of the other package's broadcasts acted: the member is still signed in and no
        // screen was started.
        assertNotNull(WinUserManager.getUserInfo(mContext));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same two broadcasts from the app's own context do act: the download screen starts
        // and the session ends.
        mContext.sendBroadcast(new Intent(ActionConstant.ACTION_START_DOWNLOAD_ACTIVITY));
        mContext.sendBroadcast(new Intent(WinBaseConstant.getLogoutAction()));
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadActivityV2.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(WinUserManager.getUserInfo(mContext));
    }

    @Test
    public void patientPicksANearbyStoreAndEntersAnonymously() throws Exception {
        // Only the group switches to RFDSPATIENT; app name, platform and source are passed back
        // unchanged.
        WinBase.setResourcesStrings(WinBase.getAppnameString(), WinBase.getPlatformString(), WinBase.getSrcString(),
                Project.RFDSPATIENT);
        // the start's anonymous login, and where the location service found the member: in Shanghai
        assertEquals(0, AppSteps.send(l -> WinUserManager.getUserManager(mContext).loginEnterprise(null, null, l,
                WinUserManager.LOGIN_TYPE_ANONYMOUS)).response.mError);
        // The location is stored as strings under the helper's keys; commit writes it
        // synchronously, before the page reads it.
        mContext.getSharedPreferences(BaiduMapHelper.LOCATION_SHARED, Context.MODE_PRIVATE).edit()
                .putString(BaiduMapHelper.LOCATION_LAT, "31.20").putString(BaiduMapHelper.LOCATION_LON, "121.45")
                .commit();

        FC_File_Distribute_LoginActivity page =
                Robolectric.buildActivity(FC_File_Distribute_LoginActivity.class).setup().get();
        // Waits past any progress dialog until the store picker, an AlertDialog that is not a
        // ProgressDialog, appears.
        assertTrue(AppSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // the group's stores near Shanghai, nearest first; not the one in Beijing
        assertArrayEquals(new CharSequence[] {sServer.mUsers.mStores[0][2], sServer.mUsers.mStores[1][2]},
                Shadows.shadowOf(picker).getItems());
        // Picking the first item chooses the nearest store; column 2 of each store row is its
        // label and column 1 becomes the shared org code.
        Shadows.shadowOf(picker).clickOnItem(0);
        assertEquals(MainTabActivity.class.getName(), AppSteps.waitForNext(page).getComponent().getClassName());
        assertEquals(sServer.mUsers.mStores[0][1], WinBaseShared.getShared(mContext, "key_org_code"));
    }
}
