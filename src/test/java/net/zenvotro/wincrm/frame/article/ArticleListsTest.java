package net.zenvotro.wincrm.frame.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.protocol.datamodle.Article;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.view.DragListView;
import net.zenvotro.wincrm.frame.article.view.ToolbarView;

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

/**
 * The article lists of the home tab (187) and the article toolbar's vote (426) and comments (191, 426). The
 * toolbar's own host, the article details page, is not in the build: the toolbar is shown here on the list
 * screen, for an article the list got from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Shared by all tests; each test signs up under a different number, so one test's votes and
     * comments are made by a member of its own.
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
        // This context is what openMainTabs and signUp are given.
        mContext = RuntimeEnvironment.getApplication();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Walks up the parents of the view showing the title until the DragListView is reached.
     * Callers wait for that title first, so find returns a view inside the list.
     */
    private static DragListView list(Activity articles) {
        View view = AppSteps.find(screen(articles), "健康加油站第1期");
        while (!(view instanceof DragListView)) {
            view = (View) view.getParent();
        }
        return (DragListView) view;
    }

    /** The toolbar for the second health article the list got from the server, on the list screen. */
    private static ToolbarView toolbarOfSecondArticle(Activity main) throws Exception {
        Activity articles = AppSteps.tapOpen(main, "健康加油站");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(articles), "健康加油站第1期") != null));
        DragListView list = list(articles);
        ToolbarView toolbar = new ToolbarView(articles);
        // getItemAtPosition counts header views, so getHeaderViewsCount() is the first article and
        // one more is the second: with one header, position 2.
        toolbar.initComponentForArticle((Article) list.getItemAtPosition(list.getHeaderViewsCount() + 1));
        return toolbar;
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theArticleListPagesThroughTheServersArticlesAndTakesAVoteAndAComment() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000031");
        Activity articles = AppSteps.tapOpen(main, "健康加油站");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(articles), "健康加油站第1期") != null));
        DragListView list = list(articles);
        // The adapter count includes header views, so subtracting them leaves the first page's 20
        // articles.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // the finger scrolls on to the end, where the next page comes in
        assertTrue(AppSteps.idleUntil(() -> {
            // Each pass drags once and checks again, until the next page adds one article: 20 + 1
            // = 21.
            AppSteps.dragUp(list);
            return list.getAdapter().getCount() - list.getHeaderViewsCount() == 21;
        }));

        Article first = (Article) list.getItemAtPosition(list.getHeaderViewsCount());
        ToolbarView toolbar = new ToolbarView(articles);
        toolbar.initComponentForArticle(first);
        // The click sends the vote, and the wait holds until the description text shows a count of
        // 1.
        toolbar.findViewById(R.id.article_collection).performClick();
        assertTrue(AppSteps.idleUntil(() -> "点赞(1)".equals(text(toolbar, R.id.article_collection_desc))));

        toolbar.findViewById(R.id.article_comment).performClick();
        // waitForNext returns the activity started by the comment click, and open brings it up.
        Activity comments = AppSteps.open(AppSteps.waitForNext(articles));
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(comments), "还没有评论") != null));
        ((TextView) comments.findViewById(R.id.infos_input)).setText("很实用，谢谢分享");
        AppSteps.tap(screen(comments), "发送");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(comments.findViewById(R.id.infos_list), "很实用，谢谢分享") != null));
        // A sent comment leaves the input empty.
        assertEquals("", text(screen(comments), R.id.infos_input));

        // the list shows the server's counts
        Activity again = AppSteps.tapOpen(main, "健康加油站");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(again), "健康加油站第1期") != null));
        View row = AppSteps.find(screen(again), "健康加油站第1期");
        // Climbs to the view whose parent is the ListView, which is the row itself, so the vote
        // number is looked up only in that row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // The reopened list reads the vote count back from the server.
        assertEquals("1", text(row, R.id.hgs_vote_num));
    }

    @Test
    public void theToolbarRefusesASecondVoteAndAnEmptyComment() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000032");
        ToolbarView toolbar = toolbarOfSecondArticle(main);
        toolbar.findViewById(R.id.article_collection).performClick();
        assertTrue(AppSteps.idleUntil(() -> "点赞(1)".equals(text(toolbar, R.id.article_collection_desc))));
        toolbar.findViewById(R.id.article_collection).performClick();
        // The second click on the same article gives a toast, not a count of 2.
        assertTrue(AppSteps.idleUntil(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast())));
        // the server's article now carries the member's vote
        ToolbarView reloaded = toolbarOfSecondArticle(main);
        assertEquals("点赞(1)", text(reloaded, R.id.article_collection_desc));
        // Clears the toasts so the next wait can only match a toast from the click below.
        ShadowToast.reset();
        reloaded.findViewById(R.id.article_collection).performClick();
        assertTrue(AppSteps.idleUntil(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast())));

        reloaded.findViewById(R.id.article_comment).performClick();
        // The toolbar was built with the list activity, so its context is the screen the comments
        // activity starts from.
        Activity comments = AppSteps.open(AppSteps.waitForNext((Activity) reloaded.getContext()));
        ((TextView) comments.findViewById(R.id.infos_input)).setText("   ");
        // The input holds only spaces, so this send must not post anything.
        AppSteps.tap(screen(comments), "发送");
        reloaded.findViewById(R.id.article_comment).performClick();
        Activity again = AppSteps.open(AppSteps.waitForNext((Activity) reloaded.getContext()));
        // Opening the comments again still shows the empty marker, which proves the blank comment
        // was not posted.
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(again), "还没有评论") != null));
    }
}
