/*
 * Tests WinUserManager's account calls against the user service of a server started once for the
 * class. The calls covered are SMS codes, registration, login, password change and reset, profile
 * loading and logout. Each call goes through AppSteps.send, which returns the response and its
 * message text, and the test then checks both the app's state and the server's user records.
 * Further tests cover rules the server enforces: a code must match, be fresh and serve only once,
 * and a token must belong to the member and still be live. The last test shows how error codes
 * gain texts from the bundled table and the fetched 399 table.
 */
package net.zenvotro.component.usermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.zenvotro.component.protocol.p1xx.WinProtocol110;
import net.zenvotro.component.protocol.p1xx.WinProtocol140;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.AppSteps.Answer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.UserService;

/** The user/account API (WinUserManager) against the stand-in server, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class WinUserManagerTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        // Without this reset, the account and user manager state from one test would leak into the
        // next.
        FreshProcess.reset();
    }

    /**
     * The server's user table is not cleared between tests, so each test uses its own mobile
     * numbers.
     */
    private static StandInServer sServer;
    private Context mContext;
    private WinUserManager mUsers;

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
        // Fetched anew per test, since the process reset rebuilds the singletons.
        mUsers = WinUserManager.getUserManager(mContext);
    }

    /**
     * Passwords travel hashed, and the server stores the hash, so comparisons against the server
     * use this same hash.
     */
    private static String hash(String pwd) {
        return WinProtocolBase.hashString(pwd);
    }

    /**
     * Returns null for a number that has no account on the server.
     */
    private UserService.User user(String mobile) {
        return sServer.mUsers.mUsers.get(mobile);
    }

    @Test
    public void memberRegistersLogsInChangesLoadsLogsOutAndResets() throws Exception {
        // The navigation must be fetched before the account requests are made.
        AppSteps.fetchNavi(mContext);
        final String mobile = "13900000001";
        final String pwd = hash("abc123");
        // an SMS code (110), then register (103), which logs in
        assertEquals(0, AppSteps.send(l -> mUsers.acquireCounterActivateSMSCode(new WinProtocol110(mContext, mobile),
                l)).response.mError);
        // The outbox keeps the code the server sent for this number.
        final String sent = sServer.mUsers.mOutbox.get(mobile).code;
        // A successful registration also logs in, so the user info already holds the mobile
        // number.
        assertEquals(0, AppSteps.send(l -> mUsers.register(mobile, "", pwd, sent, "", "", "", l)).response.mError);
        assertEquals(mobile, mUsers.getUserInfo().getMobileNum());

        // log in (101): a wrong password is refused with its text, the right one starts a session
        Answer wrong = AppSteps.send(l -> mUsers.loginEnterprise(mobile, hash("abc124"), l, 0));
        // A wrong password is refused with this error code, and its text comes with it.
        assertEquals(UserService.ERR_WRONG_PASSWORD, wrong.response.mError);
        assertEquals("验证码或密码错误", wrong.msg);
        assertEquals(0, AppSteps.send(l -> mUsers.loginEnterprise(mobile, pwd, l, 0)).response.mError);
        // The app keeps the very token the server issued for this session.
        assertEquals(user(mobile).token, AccountHelper.getInstance(mContext).getAccountToken());

        // change the password (107), then load the profile (104): the app holds what the server holds
        final String pwd2 = hash("abc456");
        assertEquals(0, AppSteps.send(l -> mUsers.modifyPassword(pwd, pwd2, l)).response.mError);
        // The server now stores the new hash.
        assertEquals(pwd2, user(mobile).password);
        // Changing the profile on the server side shows that loadUserInfo really fetches it.
        user(mobile).profile.put("nickName", "小王");
        assertEquals(0, AppSteps.send(l -> mUsers.loadUserInfo(l)).response.mError);
        assertEquals("小王", mUsers.getUserInfo().getNickName());

        // log out (140) as the member page does: the server ends the session, the app forgets the member
        final Response[] out = new Response[1];
        // Builds the logout request as the member page does, with the member's id.
        WinProtocol140 logout = new WinProtocol140(mContext, "0", mUsers.getUserInfo().getId());
        logout.setCallback((type, response, msg) -> out[0] = response);
        logout.sendRequest(true);
        // The response arrives through the callback, so the test polls for it.
        assertTrue(AppSteps.idleUntil(() -> out[0] != null));
        assertEquals(0, out[0].mError);
        // The local logout clears the app's account; the server ended the session on the request
        // above.
        mUsers.logout(mContext);
        assertNull(user(mobile).token);
        assertFalse(mUsers.isLogin());

        // forgotten password: a code (113), the reset (115), and the new password logs in
        assertEquals(0, AppSteps.send(l -> mUsers.getSmsCode(mobile, 2, l)).response.mError);
        final String pwd3 = hash("abc789");
        // Type 2 was passed above for a password-reset code, and the code is read back from the
        // outbox.
        final String code = sServer.mUsers.mOutbox.get(mobile).code;
        assertEquals(0, AppSteps.send(l -> mUsers.resetPassword(mobile, code, pwd3, l)).response.mError);
        assertEquals(0, AppSteps.send(l -> mUsers.loginEnterprise(mobile, pwd3, l, 0)).response.mError);
        // Logging in with the reset password restores the login.
        assertTrue(mUsers.isLogin());

        // a promoter logs in (894) with the city he works in
        assertEquals(0, AppSteps.send(l -> mUsers.login894(mobile, pwd3, l)).response.mError);
        // A login through login894 stores WinBase.getSrcString() as the user's city id.
        assertEquals(WinBase.getSrcString(), mUsers.getUserInfo().getCityId());
    }

    @Test
    public void smsCodeMustMatchAndBeFreshAndServesOnce() throws Exception {
        AppSteps.fetchNavi(mContext);
        final String mobile = "13900000002";
        final String pwd = hash("abc123");
        // Type 1 is passed here, the type used before registration.
        assertEquals(0, AppSteps.send(l -> mUsers.getSmsCode(mobile, 1, l)).response.mError);
        UserService.Code sent = sServer.mUsers.mOutbox.get(mobile);
        // Derives a six-digit code that differs from the sent one. For example, 123456 gives
        // 123457 and 999999 wraps to 000000.
        final String other = String.format("%06d", (Integer.parseInt(sent.code) + 1) % 1000000);
        // A code that does not match is refused with the same error as a wrong password.
        assertEquals(UserService.ERR_WRONG_PASSWORD,
                AppSteps.send(l -> mUsers.register(mobile, "", pwd, other, "", "", "", l)).response.mError);

        // the right code an hour later
        sent.sentAt -= 60 * 60 * 1000;
        // The sent time is set an hour back, so the right code is now stale.
        final String stale = sent.code;
        Answer expired = AppSteps.send(l -> mUsers.register(mobile, "", pwd, stale, "", "", "", l));
        assertEquals(UserService.ERR_CODE_EXPIRED, expired.response.mError);
        // An expired code creates no account.
        assertNull(user(mobile));

        // a fresh code registers, and is used up by it
        assertEquals(0, AppSteps.send(l -> mUsers.getSmsCode(mobile, 1, l)).response.mError);
        // A fresh request replaces the outbox entry with a new code.
        final String code = sServer.mUsers.mOutbox.get(mobile).code;
        assertEquals(0, AppSteps.send(l -> mUsers.register(mobile, "", pwd, code, "", "", "", l)).response.mError);
        // The code was used up by the registration, so the reset with it is refused.
        assertEquals(UserService.ERR_WRONG_PASSWORD,
                AppSteps.send(l -> mUsers.resetPassword(mobile, code, hash("abc999"), l)).response.mError);
        // The refused reset leaves the password unchanged.
        assertEquals(pwd, user(mobile).password);
    }

    @Test
    public void requestsNeedTheMembersOwnLiveToken() throws Exception {
        AppSteps.fetchNavi(mContext);
        AppSteps.registerMember(mContext, sServer, "13900000003", "abc123");
        // Keeps the first member's customerId to ask for their profile later.
        final String first = user("13900000003").profile.getString("customerId");
        final String mobile = "13900000004";
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        // The second member is logged in, so the app holds that member's token.
        assertEquals(0, AppSteps.send(l -> mUsers.loginEnterprise(mobile, hash("abc123"), l, 0)).response.mError);

        // another member's profile with this member's token
        Answer other = AppSteps.send(l -> mUsers.loadUserInfo(l, first, ""));
        // Another member's profile requested with this token is refused as a token error.
        assertEquals(UserService.ERR_TOKEN, other.response.mError);
        // The error's text tells the user to log in again.
        assertEquals("登录已失效，请重新登录", other.msg);

        // a request without a token, once the account is gone (as the BA logout leaves it)
        AccountHelper.getInstance(mContext).removeCurAccount();
        // With the account removed, the request carries no token and is refused.
        assertEquals(UserService.ERR_TOKEN,
                AppSteps.send(l -> mUsers.modifyPasswordEnterprise("abc123", "abc456", l)).response.mError);
        // The refused change leaves the stored password as it was.
        assertEquals(hash("abc123"), user(mobile).password);

        // a token the server ended (a password reset) no longer serves
        AppSteps.send(l -> mUsers.loginEnterprise(mobile, hash("abc123"), l, 0));
        // A reset on the server ends the token from the login above.
        assertEquals(0, AppSteps.send(l -> mUsers.getSmsCode(mobile, 2, l)).response.mError);
        final String code = sServer.mUsers.mOutbox.get(mobile).code;
        assertEquals(0, AppSteps.send(l -> mUsers.resetPassword(mobile, code, hash("abc456"), l)).response.mError);
        // The app still holds that token, and the server now refuses it.
        assertEquals(UserService.ERR_TOKEN, AppSteps.send(l -> mUsers.loadUserInfo(l)).response.mError);
    }

    @Test
    public void theMemberWhoLoggedInLastIsTheUser() throws Exception {
        AppSteps.fetchNavi(mContext);
        AppSteps.registerMember(mContext, sServer, "13900000006", "abc123");
        AppSteps.registerMember(mContext, sServer, "13900000007", "abc123");
        // A, then B, then A again on this phone
        for (final String mobile : new String[]{"13900000006", "13900000007", "13900000006"}) {
            // Each login replaces the stored account.
            assertEquals(0, AppSteps.send(l -> mUsers.loginEnterprise(mobile, hash("abc123"), l, 0)).response.mError);
        }
        // The last member to log in, the first number, is the user.
        assertEquals("13900000006", AccountHelper.getInstance(mContext).getUserName());
    }

    @Test
    public void errorCodesBecomeTextsOnceThe399TableIsFetched() throws Exception {
        // the bundled table holds the common codes; the server's own come with its 399 table after the navi
        assertTrue(AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(UserService.ERR_WRONG_PASSWORD) != null));
        // ERR_REGISTERED has no text yet, because it is not in the bundled table.
        assertNull(ErrorInfoConstants.getErrMsg(UserService.ERR_REGISTERED));
        AppSteps.fetchNavi(mContext);
        final String mobile = "13900000005";
        AppSteps.registerMember(mContext, sServer, mobile, "abc123");
        // Registering a number that already has an account is refused whatever the code.
        Answer again = AppSteps.send(l -> mUsers.register(mobile, "", hash("abc123"), "", "", "", "", l));
        assertEquals(UserService.ERR_REGISTERED, again.response.mError);
        // With no table entry, the response carries no text.
        assertNull(again.msg);

        // The GET_NAVI_COMPLETE broadcast triggers fetching the server's 399 error table.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("GET_NAVI_COMPLETE"));
        // The table arrives asynchronously, so the test polls until the code has a text.
        assertTrue(AppSteps.idleUntil(() -> ErrorInfoConstants.getErrMsg(UserService.ERR_REGISTERED) != null));
        assertEquals("该手机号已注册",
                AppSteps.send(l -> mUsers.register(mobile, "", hash("abc123"), "", "", "", "", l)).msg);
        // Codes from the bundled table still give their texts after the fetch.
        assertEquals("验证码已过期，请重新获取", ErrorInfoConstants.getErrMsg(UserService.ERR_CODE_EXPIRED));
    }
}
