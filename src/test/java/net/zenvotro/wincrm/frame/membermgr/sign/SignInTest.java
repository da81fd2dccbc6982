/*
 * Opens each group's login or register screen through WinConfig, after setGroupAndLoginMode has
 * set the group and the login mode. Each test then fills the screen's fields, taps its button and
 * checks the outcome against the local server. Every test uses the single number PHONE, and setUp
 * empties the server's users and outbox so each test starts from neither. Screens that finish with
 * a result are checked by assertLoggedIn. Screens opened at start-up, which go on to the main
 * tabs, are checked by assertLandsOnMainTabs.
 */
package net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Properties;

import net.zenvotro.component.Project;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.config.WinConfig;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.EnterPriseLogin;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UserService;

/**
 * The login and register screens of the other groups and login modes, each opened from WinConfig with the group
 * (WinBase's group string) and the login mode (config LOGIN_MODE) set as the program reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    private static final String PHONE = "13900000002";
    private static StandInServer sServer;
    private Context mContext;
    private Activity mCaller;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Clearing here is what lets every test reuse PHONE: a member registered in one test is
        // gone in the next.
        sServer.mUsers.mUsers.clear();
        sServer.mUsers.mOutbox.clear();
        AppSteps.fetchNavi(mContext);
        // A plain activity serves as the caller that WinConfig builds each login or register
        // intent from.
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void setGroupAndLoginMode(String group, String loginMode) throws Exception {
        // Only the group changes; app name, platform and source are passed back as they are.
        WinBase.setResourcesStrings(WinBase.getAppnameString(), WinBase.getPlatformString(), WinBase.getSrcString(),
                group);
        // LOGIN_MODE is written by reflection straight into WinProperty's private Properties, so
        // the next login intent reads the new mode without a config file being loaded.
        Field properties = WinProperty.class.getDeclaredField("mProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(WinProperty.getInstance())).setProperty("LOGIN_MODE", loginMode);
    }

    /** Opens the screen the intent names, checking it is the expected one. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, Object... idsAndTexts) {
        // Arguments alternate id then text; e.g. (R.id.input_name, PHONE, R.id.input_password,
        // "secret1") sets two fields. An odd count ends in an index error, and a wrong type in
        // ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Clicks the screen's code button; returns the code the server sent. */
    private static String smsCode(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The outbox is not emptied before the tap; setUp's clear is what keeps a stale code from
        // satisfying this wait.
        assertTrue(AppSteps.idleUntil(() -> sServer.mUsers.mOutbox.containsKey(PHONE)));
        return sServer.mUsers.mOutbox.get(PHONE).code;
    }

    private void assertLoggedIn(Activity screen) throws Exception {
        // Checks the success toast, then that the screen finished with RESULT_OK and that the
        // server issued PHONE a token.
        assertTrue(AppSteps.idleUntil(() -> mContext.getString(R.string.login_success_msg)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppSteps.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertNotNull(sServer.mUsers.mUsers.get(PHONE).token);
    }

    private void assertLandsOnMainTabs(Activity screen) throws Exception {
        Intent next = AppSteps.waitForNext(screen);
        assertNotNull(next);
        // Compares whole components with the main tab intent the resource objects build, so the
        // check follows whichever class the group uses.
        assertEquals(ResourceObjBase.getMainTabIntent(mContext).getComponent(), next.getComponent());
        assertNotNull(sServer.mUsers.mUsers.get(PHONE).token);
    }

    @Test
    public void enterpriseLoginOfLoginMode1OpensTheMainTabs() throws Exception {
        // With this group and mode 1 the login intent names EnterPriseLogin, which open checks.
        setGroupAndLoginMode(Project.CYRIDEX, "1");
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        EnterPriseLogin login = open(EnterPriseLogin.class, WinConfig.getLoginIntent(mCaller, null));
        type(login, R.id.input_name, PHONE, R.id.input_password, "secret1");
        login.findViewById(R.id.login).performClick();
        assertLandsOnMainTabs(login);
    }

    @Test
    public void enterpriseLoginOfMeCityBindsTheMemberToItsBrand() throws Exception {
        setGroupAndLoginMode(Project.MECITY, "0");
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        EnterPriseLogin login = open(EnterPriseLogin.class, WinConfig.getLoginIntent(mCaller, null));
        type(login, R.id.input_name, PHONE, R.id.input_password, "secret1");
        login.findViewById(R.id.login).performClick();
        assertLandsOnMainTabs(login);
        // After this group's enterprise login, the server's profile for PHONE holds brand code 60.
        assertEquals("60", sServer.mUsers.mUsers.get(PHONE).profile.getString("brandCode"));
        assertEquals(PHONE, WinUserManager.getUserManager(mContext).getUserInfo().getMobileNum());
    }

    @Test
    public void memberLogsInOnFc2136WithPhoneAndName() throws Exception {
        setGroupAndLoginMode(Project.HERSHEYSXP, "0");
        // the name is the password, hashed, as FC_2116 registers it
        AppSteps.registerMember(mContext, sServer, PHONE, "李雷");
        // With this group and mode 0 the login intent names FC_2136_LoginActivity.
        FC_2136_LoginActivity login = open(FC_2136_LoginActivity.class, WinConfig.getLoginIntent(mCaller, null));
        type(login, R.id.acvt_cmmn_fc2136_phone, PHONE, R.id.acvt_cmmn_fc2136_name, "李雷");
        login.findViewById(R.id.acvt_cmmn_fc2136_login).performClick();
        assertLoggedIn(login);
    }

    @Test
    public void fc2139SwitchesBetweenLoginAndRegisterAndLogsIn() throws Exception {
        setGroupAndLoginMode(Project.STUDENTUNION, "0");
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        FC_2139_Login_FragmentActivity page = open(FC_2139_Login_FragmentActivity.class,
                WinConfig.getLoginIntent(mCaller, null));
        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.radiogroup);
        // Checking the register tab swaps in the register fragment; executePendingTransactions
        // applies the swap at once, so findViewById sees its views.
        tabs.check(R.id.register_btn);
        page.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(page.findViewById(R.id.registerbtn));
        tabs.check(R.id.login_btn);
        page.getSupportFragmentManager().executePendingTransactions();
        // Back on the login tab the register button is gone, so only the login fragment's views
        // are attached.
        assertNull(page.findViewById(R.id.registerbtn));

        type(page, R.id.login_phone, PHONE, R.id.login_pwd, "secret1");
        page.findViewById(R.id.login_submit).performClick();
        // opened at start-up, with no caller: the main tabs follow
        assertLandsOnMainTabs(page);
    }

    @Test
    public void registerTabRegistersWithAnSmsCodeAndLogsIn() throws Exception {
        setGroupAndLoginMode(Project.STUDENTUNION, "0");
        FC_2139_Login_FragmentActivity page = open(FC_2139_Login_FragmentActivity.class,
                WinConfig.getLoginIntent(mCaller, null));
        ((RadioGroup) page.findViewById(R.id.radiogroup)).check(R.id.register_btn);
        page.getSupportFragmentManager().executePendingTransactions();
        type(page, R.id.phonenum, PHONE);
        // smsCode runs while the arguments are built, before type, so the code has arrived by the
        // time the fields are filled.
        type(page, R.id.validcode, smsCode(page, R.id.getvalidcode), R.id.pwd, "secret1", R.id.confirm_pwd, "secret1");
        page.findViewById(R.id.registerbtn).performClick();
        assertTrue(AppSteps.idleUntil(page::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        assertTrue(WinUserManager.getUserManager(mContext).isLogin());
        // The server keeps the hash of the password typed on the register tab.
        assertEquals(WinProtocolBase.hashString("secret1"), sServer.mUsers.mUsers.get(PHONE).password);
    }

    @Test
    public void fc2115ActivatesWithAnSmsCodeAndAnInviterThenAsksForTheMemberInfo() throws Exception {
        setGroupAndLoginMode(Project.pifzervaccin, "0");
        Intent intent = WinConfig.getLoginIntent(mCaller, null);
        // For this group the login intent opens FC_2115_Registration flagged INIT_LOGIN, as it
        // would be at first start.
        assertTrue(intent.getBooleanExtra(FC_2115_Registration.INIT_LOGIN, false));
        FC_2115_Registration register = open(FC_2115_Registration.class, intent);
        type(register, R.id.input_mobile_number, PHONE);
        type(register, R.id.input_activate_code, smsCode(register, R.id.get_activate_code),
                R.id.input_friend_phone, "100001");
        // The register button becomes enabled only after the fields fill, so the test waits for it
        // instead of tapping at once.
        assertTrue(AppSteps.idleUntil(() -> register.findViewById(R.id.do_register).isEnabled()));
        register.findViewById(R.id.do_register).performClick();

        Intent next = AppSteps.waitForNext(register);
        assertNotNull(next);
        assertEquals(FC_2201_MemberInfo.class.getName(), next.getComponent().getClassName());
        // The INIT_LOGIN flag is carried on to the member info screen.
        assertTrue(next.getBooleanExtra(FC_2115_Registration.INIT_LOGIN, false));
        UserService.User user = sServer.mUsers.mUsers.get(PHONE);
        assertEquals("100001", user.profile.getString("inviter"));
        assertNotNull(user.token);
    }

    @Test
    public void fc2116RegistersWithNamePhoneAndSmsCodeThenLogsIn() throws Exception {
        setGroupAndLoginMode(Project.HERSHEYSXP, "0");
        // This screen is reached through the register intent rather than the login one.
        FC_2116_Registration register = open(FC_2116_Registration.class, WinConfig.getRegistIntent(mCaller, null));
        type(register, R.id.acvt_mmbr_fc2116_username, "李雷", R.id.acvt_mmbr_fc2116_phone, PHONE);
        type(register, R.id.acvt_mmbr_fc2116_vcode, smsCode(register, R.id.acvt_mmbr_fc2116_getVcode));
        register.findViewById(R.id.acvt_mmbr_fc2116_regis).performClick();
        assertLoggedIn(register);
        // The name typed on the register screen is stored as the profile's nickName.
        assertEquals("李雷", sServer.mUsers.mUsers.get(PHONE).profile.getString("nickName"));
    }
}
