/*
 * Robolectric tests of three rows on the "mine" tab, each running a local FC through NaviEngine
 * when tapped: share, contact us and the questionnaire. mineTab opens the main tabs and switches
 * to that tab. The share test reads the parameters WinShareSDK kept and calls its listener to
 * finish the share. The contact test picks both entries of the dialog, and the questionnaire test
 * checks the started Intent's class and treecode.
 */
package net.zenvotro.wincrm.frame.localfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareResultListenerType;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.frame.document.DocumentActivity;
import net.zenvotro.winsharesdk.WinShareSDK;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The execute nodes of the "mine" tab: their local FCs run through NaviEngine when the row is tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocalFcTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Started once for the class; only the questionnaire test signs up on it.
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
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The main tabs showing the "mine" tab. */
    private MainTabActivity mineTab() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        // Tapping the tab's label switches the main tabs to "mine".
        AppSteps.tap(main.getWindow().getDecorView(), "我的");
        return main;
    }

    @Test
    public void shareSharesTheNodesDescriptionAndTellsWhenItIsDone() throws Exception {
        MainTabActivity main = mineTab();
        // Cleared so the assertion reads the parameters of this tap rather than any kept from
        // before.
        WinShareSDK.sParam = null;
        AppSteps.tap(main.getWindow().getDecorView(), "分享给好友");
        assertEquals("推荐一个好用的会员应用给你", WinShareSDK.sParam.getShareText());
        // Calls the stored listener the way the share SDK reports a finished share, and the test
        // expects the success toast.
        WinShareSDK.sListener.onResults("Wechat", ShareResultListenerType.SHARE_SUCCESS);
        assertTrue(AppSteps.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void contactUsCallsOrTextsTheNodesNumber() throws Exception {
        MainTabActivity main = mineTab();
        AppSteps.tap(main.getWindow().getDecorView(), "联系我们");
        // The choice dialog appears asynchronously, so this waits for it.
        assertTrue(AppSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("电话或短信联系: 4008001234", Shadows.shadowOf(choice).getTitle().toString());
        // Item 0 starts a call to the node's number.
        Shadows.shadowOf(choice).clickOnItem(0);
        Intent call = AppSteps.waitForNext(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        // Item 1 of the same dialog starts an SMS to that number.
        Shadows.shadowOf(choice).clickOnItem(1);
        Intent sms = AppSteps.waitForNext(main);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4008001234", sms.getDataString());
    }

    @Test
    public void theQuestionnaireOpensTheFormTheServerNames() throws Exception {
        MainTabActivity main = mineTab();
        AppSteps.signUp(mContext, sServer, "13800000051");
        AppSteps.tap(main.getWindow().getDecorView(), "参与问卷");
        Intent form = AppSteps.waitForNext(main);
        assertEquals(DocumentActivity.class.getName(), form.getComponent().getClassName());
        // The form's node travels as the treecode in the bundle.
        assertEquals("mine_form", form.getBundleExtra("bundledata").getString("treecode"));
    }
}
