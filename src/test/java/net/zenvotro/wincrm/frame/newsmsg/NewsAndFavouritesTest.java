/*
 * Drives the app in Robolectric against a server started once for the class, tapping screens by
 * their visible text through AppSteps and checking the intents they start. Each test opens the
 * main tabs and signs up its own number first. The news test waits for a first page of 20
 * articles, opens one row's page, and then scrolls to the end and taps the "查看更多" row, which grows
 * the list to 25. The favourites test collects a web node twice, expecting a success toast and
 * then a duplicate toast, and then reopens the node from the favourites list.
 */
package net.zenvotro.wincrm.frame.newsmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;
import net.zenvotro.wincrm.wincordova.WebActionCommonActivity;
import net.zenvotro.wincrm.wincordova.WebContentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The news list of the home tab (187, page by page) and the favourites of the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndFavouritesTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Started once in startServer and stopped in stopServer, so every test in the class talks to
     * the same server; each test signs up a different number on it.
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

    /**
     * The decor view is the root of the whole window, so text searches and taps reach every view
     * on the screen, the title bar included.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Only items that are ArticleModel count; an item of any other type adds 0, so the result
     * counts articles rather than rows, and an empty list gives 0.
     */
    private static int articles(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            count += list.getItemAtPosition(i) instanceof ArticleModel ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theNewsListPagesThroughTheServersNews() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000041");
        Activity news = AppSteps.tapOpen(main, "资讯");
        ListView list = (ListView) news.findViewById(R.id.list);
        // The articles load in the background, so the test waits for the first one to be drawn
        // before it counts the first page.
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(news), "资讯第1期") != null));
        assertEquals(20, articles(list));
        // a row opens the article's page
        AppSteps.tap(screen(news), "资讯第1期");
        Intent page = AppSteps.waitForNext(news);
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        // The row's page is passed as the server's HTML file URL in the "contentdir" extra, not as
        // article text.
        assertEquals(sServer.base() + "/files/article_a1.html", page.getStringExtra("contentdir"));
        // the finger scrolls to the end of the list
        assertTrue(AppSteps.idleUntil(() -> {
            AppSteps.dragUp(list);
            return list.getLastVisiblePosition() == list.getCount() - 1;
        }));
        View last = list.getChildAt(list.getChildCount() - 1);
        // The next page adds 5 articles to the first 20, so the count should reach 25.
        AppSteps.tap(screen(news), "查看更多");
        assertTrue(AppSteps.idleUntil(() -> articles(list) == 25));
        // Checks that the appended rows are actually drawn, not just present in the adapter, by
        // dragging until article 25 appears.
        assertTrue(AppSteps.idleUntil(() -> {
            AppSteps.dragUp(list);
            return AppSteps.find(screen(news), "资讯第25期") != null;
        }));
    }

    @Test
    public void myFavouritesListTheFavouriteNodesAndOpenTheOneTapped() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000042");
        // the web page's collect button makes its node a favourite, once
        Activity web = AppSteps.openNode("mine_web", WebActionCommonActivity.class);
        AppSteps.tap(screen(web), "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        AppSteps.tap(screen(web), "收藏");
        // A second collect of the same node gives a different toast, so the node is stored only
        // once.
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        // The "我的收藏" entry is looked up by its text on the main screen, so the "我的" tab is
        // selected first.
        AppSteps.tap(screen(main), "我的");
        Activity favourites = AppSteps.tapOpen(main, "我的收藏");
        // The favourite's row shows the node's title, and tapping it must start the node's own
        // screen with its tree code in the "bundledata" bundle.
        AppSteps.tap(screen(favourites), "会员服务");
        Intent next = AppSteps.waitForNext(favourites);
        assertEquals(WebActionCommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mine_web", next.getBundleExtra("bundledata").getString("treecode"));
    }
}
