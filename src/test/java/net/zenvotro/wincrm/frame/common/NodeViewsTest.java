package net.zenvotro.wincrm.frame.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.WinDownloadProgress;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.TempData;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.ui.ArticleListActivity;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import net.zenvotro.wincrm.frame.newsmsg.FC_4500_NewsMsgActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The node views of the main tabs (lists, grid, pager, challenge, the blank page) and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NodeViewsTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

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

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The page the pager shows now. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertOpens(Activity from, Class<?> screen, String treecode) throws Exception {
        Intent next = AppSteps.waitForNext(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(treecode, next.getBundleExtra("bundledata").getString("treecode"));
    }

    @Test
    public void listsGridAndPagerShowTheChildrenAndOpenTheOneTapped() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        Activity columns = AppSteps.tapOpen(main, "更多栏目");
        Activity grid = AppSteps.tapOpen(columns, "宫格");
        AppSteps.tap(screen(grid), "美妆课堂");
        assertOpens(grid, ArticleListActivity.class, "home_beauty");

        Activity pagerScreen = AppSteps.tapOpen(columns, "图集");
        ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.viewPager);
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        pager.setCurrentItem(2, false);
        assertTrue(AppSteps.idleUntil(() -> pager.getScrollX() > 0 && shownPage(pager) != null));
        shownPage(pager).findViewById(R.id.imgView).performClick();
        // 图集三 refers to the health articles
        assertOpens(pagerScreen, ArticleListActivity.class, "home_health");
    }

    @Test
    public void thePagersLikeCountsOncePerMember() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000011");
        Activity pagerScreen = AppSteps.tapOpen(AppSteps.tapOpen(main, "更多栏目"), "图集");
        ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.viewPager);
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        View like = pagerScreen.findViewById(R.id.vote);
        like.performClick();
        assertTrue(AppSteps.idleUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast())));
        like.performClick();
        assertTrue(AppSteps.idleUntil(() -> "每人只能投一次".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The chat module opens the promotions pager in chat mode for one customer. */
    private static Activity openInChat(String customerId) throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        new NaviEngine(null, ResourceObject.get("ba_promotions"), chat).doAction();
        Intent intent = AppSteps.waitForNext(chat);
        intent.getBundleExtra("bundledata").putString("chat_promotion", "chat");
        intent.getBundleExtra("bundledata").putString("customerId", customerId);
        Activity pagerScreen = AppSteps.open(intent);
        ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.viewPager);
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        AppSteps.tap(screen(pagerScreen), "发送");
        return pagerScreen;
    }

    @Test
    public void inChatThePagerSendsTheShownPromotionCouponOnce() throws Exception {
        AppSteps.openMainTabs(mContext);
        // the shop assistant is signed in
        AppSteps.signUp(mContext, sServer, "13800000014");
        Activity pagerScreen = openInChat("C0001");
        assertTrue(AppSteps.idleUntil(pagerScreen::isFinishing));
        assertTrue(TempData.getString("promotion_url").endsWith("content_img_1.png"));
        assertEquals("C0001", sServer.mContent.mClaimed.get(0).getString("customerId"));
        assertEquals("PROMO100", sServer.mContent.mClaimed.get(0).getString("code"));
        // the customer holds it already: the page says so and stays
        Activity again = openInChat("C0001");
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppSteps.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "优惠券已发送") != null));
        assertEquals(1, sServer.mContent.mClaimed.size());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void theChallengeShowsTheMembersRoundAndOpensItsChildren() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000012");
        sServer.mContent.mRounds.put(sServer.mUsers.mUsers.get("13800000012").profile.getString("customerId"), 3);
        Activity challenge = AppSteps.tapOpen(AppSteps.tapOpen(main, "更多栏目"), "挑战");
        View board = challenge.findViewById(R.id.dao_rlayout);
        assertTrue(AppSteps.idleUntil(() -> board.getBackground() != null && Shadows.shadowOf(board.getBackground())
                .getCreatedFromResId() == R.drawable.wincrm_bg_cmmn_student_layer_2));
        AppSteps.tap(screen(challenge), "排行榜");
        assertOpens(challenge, ArticleListActivity.class, "home_beauty");
        challenge.findViewById(R.id.start_img).performClick();
        assertOpens(challenge, ArticleListActivity.class, "home_health");
    }

    @Test
    public void aGuestGetsOnlyTheChallengesIntroduction() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        Activity challenge = AppSteps.tapOpen(AppSteps.tapOpen(main, "更多栏目"), "挑战");
        AppSteps.tap(screen(challenge), "排行榜");
        assertEquals(FC_2132_Login.class.getName(), AppSteps.waitForNext(challenge).getComponent().getClassName());
        AppSteps.tap(screen(challenge), "活动介绍");
        assertOpens(challenge, FC_4500_NewsMsgActivity.class, "home_news");
    }

    @Test
    public void aNodeWhoseViewIsNotDeployedOffersTheNewVersionAndDownloadsIt() throws Exception {
        byte[] apk = "wincrm 1.1".getBytes(StandardCharsets.UTF_8);
        sServer.mContent.mFiles.put("wincrm-1.1.apk", apk);
        sServer.mContent.mReleases.get(0).put("version", "1.1").put("file", "wincrm-1.1.apk");
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000013");
        // the news banner node names a view (FV_5000) that is not in the build
        new NaviEngine(null, ResourceObject.get("home_news_banner"), main).doAction();
        Activity blank = AppSteps.open(AppSteps.waitForNext(main));
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(blank), "该功能暂未开放（FC_3100 / FV_5000）") != null));
        AppSteps.tap(screen(blank), "检查更新");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "有新版本，是否下载？") != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.win_dialog_right_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof WinDownloadProgress);
        Intent install = AppSteps.waitForNext(blank);
        assertTrue(AppSteps.idleUntil(() -> !progress.isShowing()));
        File file = new File(install.getData().getPath());
        assertEquals("wincrm-1.1.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
