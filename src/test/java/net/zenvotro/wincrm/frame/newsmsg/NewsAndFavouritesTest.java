package net.zenvotro.wincrm.frame.newsmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.resmgr.db.TreeCodeFavoriteRecord;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.ui.ArticleListActivity;
import net.zenvotro.wincrm.frame.newsmsg.model.ArticleModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The news list of the home tab (187, page by page) and the favourites of the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndFavouritesTest {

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
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(news), "资讯第1期") != null));
        assertEquals(20, articles(list));
        // the finger scrolls to the end of the list
        assertTrue(AppSteps.idleUntil(() -> {
            AppSteps.dragUp(list);
            return list.getLastVisiblePosition() == list.getCount() - 1;
        }));
        View last = list.getChildAt(list.getChildCount() - 1);
        AppSteps.tap(screen(news), "查看更多");
        assertTrue(AppSteps.idleUntil(() -> articles(list) == 25));
        assertTrue(AppSteps.idleUntil(() -> {
            AppSteps.dragUp(list);
            return AppSteps.find(screen(news), "资讯第25期") != null;
        }));
    }

    @Test
    public void myFavouritesListTheFavouriteNodesAndOpenTheOneTapped() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        // a node becomes a favourite through the collect button of the web page (WebActionCommonActivity),
        // which is not in the build; the favourite is stored as that button stores it
        new TreeCodeFavoriteRecord().addToTable("home_beauty");
        AppSteps.tap(screen(main), "我的");
        Activity favourites = AppSteps.tapOpen(main, "我的收藏");
        AppSteps.tap(screen(favourites), "美妆课堂");
        Intent next = AppSteps.waitForNext(favourites);
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home_beauty", next.getBundleExtra("bundledata").getString("treecode"));
    }
}
