/*
 * Drives the BA login, registration and password-reset screens end to end, in Robolectric, against
 * a user service held by a server started once for the class. Each test opens the login through
 * the program's own login intent, types into the screens' fields and clicks their buttons. It then
 * polls until the toasts, started activities and server records it expects appear. Server state is
 * shared across tests, so setUp empties its user table and SMS outbox. After each test the process
 * singletons are reset.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cyridex.net.zenvotro.wincrm.R;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.config.WinConfig;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The cyridex BA sign-in: login, registration and forgotten password, from the login the program opens. */
@RunWith(RobolectricTestRunner.class)
public class WinbaSignInTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        // Without this reset, singletons built by one test, such as the logged-in account, would
        // carry over into the next.
        FreshProcess.reset();
    }

    /**
     * All tests use this one number; they can register it again only because setUp empties the
     * user table first.
     */
    private static final String PHONE = "13800000001";
    /**
     * One server serves every test in the class, so its users and outbox must be cleared per test.
     */
    private static StandInServer sServer;
    private Context mContext;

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
        // Clearing the outbox matters for smsCode: an entry left for PHONE would end its wait at
        // once and return a stale code.
        sServer.mUsers.mUsers.clear();
        sServer.mUsers.mOutbox.clear();
        // Each test needs the navigation data fetched from the server before any screen is opened.
        AppSteps.fetchNavi(mContext);
    }

    /** The login screen as the program opens it with no account: WinConfig's login for the cyridex group. */
    private WinbaLoginActivity openLogin() {
        // getLoginIntent needs a calling activity; a plain set-up Activity serves as one.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = WinConfig.getLoginIntent(caller, null);
        // Guards the premise that the program routes this group's login to WinbaLoginActivity.
        assertEquals(WinbaLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WinbaLoginActivity.class, intent).setup().get();
    }

    /**
     * Takes view ids and texts in alternating pairs, for example (R.id.et_phone, PHONE); an odd
     * count or a swapped pair throws.
     */
    private static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void logIn(WinbaLoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone, R.id.et_pwd, password);
        // Clicking the button sends the typed phone and password; the outcome shows only later, as
        // a toast or a started activity.
        login.findViewById(R.id.tv_login_btn).performClick();
    }

    /** Asks for an SMS code with the screen's button; returns the code the server sent. */
    private static String smsCode(Activity screen) throws Exception {
        // The phone field must already hold PHONE, because the wait below looks for a code sent to
        // that number.
        screen.findViewById(R.id.et_get_vcode_btn).performClick();
        assertTrue(AppSteps.idleUntil(() -> sServer.mUsers.mOutbox.containsKey(PHONE)));
        // the screen has taken the reply before anything else is typed
        assertTrue(toasted("验证码发送成功"));
        // The outbox keeps the code the server sent, so the test can type exactly what a user
        // would receive.
        return sServer.mUsers.mOutbox.get(PHONE).code;
    }

    /** Whether the text is toasted in this test; a screen left from an earlier test may toast after it. */
    private static boolean toasted(String text) throws Exception {
        // Polling rather than checking once gives the screen time to handle the server's reply on
        // the main looper.
        return AppSteps.idleUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * Landing means the screen starts the main-tab activity and the server has issued a session
     * token for PHONE.
     */
    private void assertLandsOnMainTabs(Activity screen) throws Exception {
        Intent next = AppSteps.waitForNext(screen);
        assertNotNull(next);
        assertEquals(ResourceObjBase.getMainTabIntent(mContext).getComponent(), next.getComponent());
        assertNotNull(sServer.mUsers.mUsers.get(PHONE).token);
    }

    @Test
    public void baLogsInWithPhoneAndPassword() throws Exception {
        // Registers the account beforehand, so this test exercises only the login.
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        WinbaLoginActivity login = openLogin();
        // A wrong password must toast the error and start no activity.
        logIn(login, PHONE, "wrong12");
        assertTrue(toasted("验证码或密码错误"));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        // The same login screen is reused after the failed attempt.
        logIn(login, PHONE, "secret1");
        assertLandsOnMainTabs(login);
    }

    @Test
    public void baRegistersWithAnSmsCodeAndTheLoginUsesTheNewAccount() throws Exception {
        WinbaLoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        // The intent is kept so that the register screen's result can be handed back to the login
        // below.
        Intent toRegister = Shadows.shadowOf(login).getNextStartedActivity();
        WinbaRegisterActivity register = Robolectric.buildActivity(WinbaRegisterActivity.class, toRegister).setup().get();
        type(register, R.id.et_company, "星河商贸", R.id.et_postion, "店长", R.id.et_user_name, "王丽", R.id.et_phone, PHONE);
        // smsCode runs before this type call, after the phone field was filled on the line above.
        type(register, R.id.et_vcode, smsCode(register), R.id.et_pwd, "secret1", R.id.et_pwd_again, "secret1");
        register.findViewById(R.id.register_btn_confirm).performClick();
        // The register screen finishes only after the server has created the account.
        assertTrue(AppSteps.idleUntil(register::isFinishing));
        assertTrue(sServer.mUsers.mUsers.containsKey(PHONE));

        // the login screen gets the new account back and logs in with it
        ShadowActivity registered = Shadows.shadowOf(register);
        assertEquals(Activity.RESULT_OK, registered.getResultCode());
        // receiveResult delivers the register screen's result to the login as onActivityResult
        // would; the login then signs in with the new account.
        Shadows.shadowOf(login).receiveResult(toRegister, registered.getResultCode(), registered.getResultIntent());
        assertLandsOnMainTabs(login);
        // 导购速览 greets the BA by the name typed at registration
        AppSteps.initBundledData(mContext);
        // The inner open resolves the node to an intent, and the outer one starts that intent as
        // an activity.
        Activity simple = AppSteps.open(AppSteps.open("ba_simple"));
        // The greeting is set asynchronously, so the test polls until the name given at
        // registration appears.
        assertTrue(AppSteps.idleUntil(() -> "Hello! 王丽".equals(
                ((TextView) simple.findViewById(R.id.username)).getText().toString())));
    }

    @Test
    public void baResetsAForgottenPasswordWithAnSmsCode() throws Exception {
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        WinbaLoginActivity login = openLogin();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The reset screen is built from the intent the login started on the forgotten-password
        // click.
        WinbaResetPwdActivity reset = Robolectric.buildActivity(WinbaResetPwdActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_phone, PHONE);
        // As in registration, the phone is typed before smsCode asks for a code.
        type(reset, R.id.et_vcode, smsCode(reset), R.id.et_pwd, "newpwd2", R.id.et_pwd_again, "newpwd2");
        reset.findViewById(R.id.reset_btn_confirm).performClick();
        assertTrue(toasted("密码重置成功"));
        // The screen closes itself once the reset succeeds.
        assertTrue(reset.isFinishing());

        // The login screen is still alive, and the new password now signs in.
        logIn(login, PHONE, "newpwd2");
        assertLandsOnMainTabs(login);
    }

    @Test
    public void baRegistrationChecksEmptyFieldsDifferentPasswordsAndTheSmsCode() throws Exception {
        WinbaLoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        WinbaRegisterActivity register = Robolectric.buildActivity(WinbaRegisterActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        // With every field empty, the first check to fail is the company field.
        register.findViewById(R.id.register_btn_confirm).performClick();
        assertTrue(toasted("请填写公司"));

        type(register, R.id.et_company, "星河商贸", R.id.et_postion, "店长", R.id.et_user_name, "王丽", R.id.et_phone, PHONE);
        // The code is kept so that a wrong one can be derived from it below.
        String code = smsCode(register);
        type(register, R.id.et_vcode, code, R.id.et_pwd, "secret1", R.id.et_pwd_again, "secret2");
        register.findViewById(R.id.register_btn_confirm).performClick();
        // Different passwords are refused on the screen itself, before any request is sent.
        assertTrue(toasted("密码不一致"));

        // another code than the one sent: the server refuses it and no account is made
        type(register, R.id.et_vcode, code.equals("000000") ? "111111" : "000000", R.id.et_pwd_again, "secret1");
        // The second password now matches, so the only fault left is the code.
        register.findViewById(R.id.register_btn_confirm).performClick();
        assertTrue(toasted("验证码或密码错误"));
        assertFalse(register.isFinishing());
        // A refused code leaves the screen open and creates no account on the server.
        assertFalse(sServer.mUsers.mUsers.containsKey(PHONE));
    }
}
