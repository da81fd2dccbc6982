/*
 * Robolectric tests that walk the main tabs' node screens (grid, pager, challenge, a blank page
 * and a long-pressed list row) through AppSteps and check each screen's result: the Intent it
 * starts next, its toast or dialog, or what the server and calendar recorded. sServer is started
 * once for the class and stopped after all tests, so its content (claimed coupons, rounds, files,
 * releases) is shared by every test in it. The tests that sign up each use a different number.
 * After each test FreshProcess.reset makes the next test start like a new process.
 * CalendarProvider records what the app writes to the system calendar, so the calendar test can
 * count the saved events and reminders.
 */
package net.zenvotro.wincrm.frame.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * One server for the whole class, so a change a test makes to its content, such as an added
     * claim or round, stays for the tests that run after it.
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
        // The Robolectric application, which the AppSteps calls take to open the main tabs and to
        // sign up.
        mContext = RuntimeEnvironment.getApplication();
    }

    private static View screen(Activity activity) {
        // The decor view is the root of the activity's whole window, so AppSteps.find and tap can
        // reach any text in it.
        return activity.getWindow().getDecorView();
    }

    /** The page the pager shows now. */
    private static View shownPage(ViewPager pager) {
        // A ViewPager lays its pages side by side and scrolls to show one of them, so the shown
        // page is the child whose left edge equals scrollX. For example, if each page is 1000
        // pixels wide, item 2 has its left edge at 2000 and is shown once scrollX is 2000.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Null while no child starts at the scroll position, as before layout or during a scroll,
        // so callers wait until the result is not null.
        return null;
    }

    private static void assertOpens(Activity from, Class<?> screen, String treecode) throws Exception {
        // Waits for the activity that `from` starts next, then checks its class and the treecode
        // in its "bundledata" bundle.
        Intent next = AppSteps.waitForNext(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(treecode, next.getBundleExtra("bundledata").getString("treecode"));
    }

    /** The system calendar as UtilsSysCalendar uses it: one calendar, and ids for the events and reminders added. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * The event and reminder values in the order they were inserted; the calendar test reads
         * the title and the minutes from the first of each.
         */
        final List<ContentValues> mEvents = new ArrayList<ContentValues>();
        final List<ContentValues> mReminders = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers one calendar row with id 1, whatever its uri, projection or
            // selection, so the calendar lookup always finds that calendar.
            MatrixCursor calendars = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
            calendars.addRow(new Object[] {1L});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An insert to Events.CONTENT_URI goes to mEvents, and an insert to any other uri goes
            // to mReminders. The returned id is the size of that list after the add, so each
            // list's ids start at 1: the first event gets 1 and the second gets 2.
            List<ContentValues> rows = CalendarContract.Events.CONTENT_URI.equals(uri) ? mEvents : mReminders;
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /** A long press on the row with that text, as the list reports it. */
    private static void longPress(Activity activity, String text) throws Exception {
        // The list fills asynchronously, so this waits for the text to appear before looking it
        // up.
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(activity), text) != null));
        View row = AppSteps.find(screen(activity), text);
        // Climbs from the matched text view to the row that is a direct child of the AdapterView,
        // since getPositionForView needs that child. If no AdapterView encloses the text, the
        // climb reaches a parent that is not a View and the cast throws.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener directly, with the position and id the list itself
        // would pass.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aLongPressedActivityIsSavedToTheCalendarOnce() throws Exception {
        // Registers the provider under the calendar authority, so the app's ContentResolver calls
        // on calendar uris reach this instance.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        // a guest gets no activity (376 needs the account); a member's first save fetches it, the second finds it saved
        String[] toasts = {"网络不可用，请检查网络", "已加入日历", "该活动已在日历中"};
        // Three rounds of long press, menu and save, and each round must end with the next toast
        // in the array.
        for (String toast : toasts) {
            longPress(main, "新品发布会");
            Activity menu = AppSteps.open(AppSteps.waitForNext(main));
            AppSteps.tap(screen(menu), "保存到日历");
            // Tapping the save entry finishes the menu in every round, whatever toast follows.
            assertTrue(menu.isFinishing());
            assertTrue(AppSteps.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
            // A reference comparison works because toast is the array element itself. The member
            // signs up only after the first round, so rounds two and three run signed in.
            if (toast == toasts[0]) {
                AppSteps.signUp(mContext, sServer, "13800000014");
            }
        }
        // After the three rounds there is one event and one reminder: the guest round adds nothing
        // and the third round finds the event already saved.
        assertEquals(1, calendar.mEvents.size());
        assertEquals("新品发布会", calendar.mEvents.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(1, calendar.mReminders.size());
        assertEquals(60, (int) calendar.mReminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void listsGridAndPagerShowTheChildrenAndOpenTheOneTapped() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        // tapOpen taps the text and returns the activity that the tap started.
        Activity columns = AppSteps.tapOpen(main, "更多栏目");
        Activity grid = AppSteps.tapOpen(columns, "宫格");
        // every cell is laid out on screen, each no taller than its column is wide plus its name
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(grid), "内容中心") != null));
        // getGlobalVisibleRect returns true only if some part of the cell lies inside the visible
        // window.
        assertTrue(AppSteps.find(screen(grid), "内容中心").getGlobalVisibleRect(new Rect()));
        GridView cells = (GridView) grid.findViewById(R.id.gv_images);
        // A GridView creates views only for the cells it can show, so a child count equal to the
        // adapter count means every cell fits. The h1200dp qualifier gives the screen that height.
        assertEquals(cells.getAdapter().getCount(), cells.getChildCount());
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            assertTrue(cell.getHeight() <= cell.getWidth() + cell.findViewById(R.id.product_name).getHeight());
        }
        AppSteps.tap(screen(grid), "美妆课堂");
        assertOpens(grid, ArticleListActivity.class, "home_beauty");

        Activity pagerScreen = AppSteps.tapOpen(columns, "图集");
        ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.viewPager);
        // The pager's pages load asynchronously, so this waits for the adapter and its three
        // pages.
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // With false the pager jumps to the item without a smooth scroll, so scrollX settles at
        // once on the third page's left edge.
        pager.setCurrentItem(2, false);
        // A scrollX above 0 shows that the pager has left the first page, and a non-null shownPage
        // shows that layout has placed the third page there.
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
        // The vote view belongs to the pager screen rather than to a single page.
        View like = pagerScreen.findViewById(R.id.vote);
        like.performClick();
        assertTrue(AppSteps.idleUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast())));
        // The same signed-in member votes again, and the second toast expects the refusal.
        like.performClick();
        assertTrue(AppSteps.idleUntil(() -> "每人只能投一次".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The chat module opens the promotions pager in chat mode for one customer. */
    private static Activity openInChat(String customerId) throws Exception {
        // A plain activity plays the chat screen that launches the pager.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // NaviEngine starts the ba_promotions node's activity from chat. The Intent is only
        // captured here, so its extras can still be changed before the activity is built.
        new NaviEngine(null, ResourceObject.get("ba_promotions"), chat).doAction();
        Intent intent = AppSteps.waitForNext(chat);
        // getBundleExtra returns the bundle held by the Intent, so these puts change the extras
        // the pager screen is created with.
        intent.getBundleExtra("bundledata").putString("chat_promotion", "chat");
        intent.getBundleExtra("bundledata").putString("customerId", customerId);
        Activity pagerScreen = AppSteps.open(intent);
        ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.viewPager);
        // In chat mode the pager is expected to hold two pages.
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        // Taps send while the first page is shown.
        AppSteps.tap(screen(pagerScreen), "发送");
        return pagerScreen;
    }

    @Test
    public void inChatThePagerSendsTheShownPromotionCouponOnce() throws Exception {
        AppSteps.openMainTabs(mContext);
        // the shop assistant is signed in
        AppSteps.signUp(mContext, sServer, "13800000015");
        Activity pagerScreen = openInChat("C0001");
        // A successful send finishes the pager screen.
        assertTrue(AppSteps.idleUntil(pagerScreen::isFinishing));
        // The promotion_url kept in TempData ends with the image of the first page, the one shown
        // when send was tapped.
        assertTrue(TempData.getString("promotion_url").endsWith("content_img_1.png"));
        // The server records each claim in mClaimed, and the first entry is for this customer and
        // code.
        assertEquals("C0001", sServer.mContent.mClaimed.get(0).getString("customerId"));
        assertEquals("PROMO100", sServer.mContent.mClaimed.get(0).getString("code"));
        // the customer holds it already: the page says so and stays
        Activity again = openInChat("C0001");
        // The second send shows a dialog carrying this text.
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppSteps.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "优惠券已发送") != null));
        // Still one claim, because the repeated send added none.
        assertEquals(1, sServer.mContent.mClaimed.size());
        // After the refusal the screen stays open, unlike after the first send.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void theChallengeShowsTheMembersRoundAndOpensItsChildren() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000012");
        // Sets round 3 on the server for this member's customerId, read from the signed-up
        // profile, before the challenge screen loads it.
        sServer.mContent.mRounds.put(sServer.mUsers.mUsers.get("13800000012").profile.getString("customerId"), 3);
        Activity challenge = AppSteps.tapOpen(AppSteps.tapOpen(main, "更多栏目"), "挑战");
        View board = challenge.findViewById(R.id.dao_rlayout);
        // The check is on the drawable's resource id, so only this exact background passes.
        assertTrue(AppSteps.idleUntil(() -> board.getBackground() != null && Shadows.shadowOf(board.getBackground())
                .getCreatedFromResId() == R.drawable.wincrm_bg_cmmn_student_layer_2));
        AppSteps.tap(screen(challenge), "排行榜");
        assertOpens(challenge, ArticleListActivity.class, "home_beauty");
        // The start image opens a different child node from the leaderboard.
        challenge.findViewById(R.id.start_img).performClick();
        assertOpens(challenge, ArticleListActivity.class, "home_health");
    }

    @Test
    public void aGuestGetsOnlyTheChallengesIntroduction() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        Activity challenge = AppSteps.tapOpen(AppSteps.tapOpen(main, "更多栏目"), "挑战");
        AppSteps.tap(screen(challenge), "排行榜");
        // For a guest the leaderboard opens the login screen instead of its node.
        assertEquals(FC_2132_Login.class.getName(), AppSteps.waitForNext(challenge).getComponent().getClassName());
        AppSteps.tap(screen(challenge), "活动介绍");
        // The introduction opens its node even for a guest.
        assertOpens(challenge, FC_4500_NewsMsgActivity.class, "home_news");
    }

    @Test
    public void aNodeWhoseViewIsNotDeployedOffersTheNewVersionAndDownloadsIt() throws Exception {
        // The bytes the download must reproduce exactly.
        byte[] apk = "wincrm 1.1".getBytes(StandardCharsets.UTF_8);
        sServer.mContent.mFiles.put("wincrm-1.1.apk", apk);
        // The first release entry now names version 1.1 and a file the server holds, so the
        // version check finds an update.
        sServer.mContent.mReleases.get(0).put("version", "1.1").put("file", "wincrm-1.1.apk");
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000013");
        // the news banner node names a view (FV_5000) that is not in the build
        new NaviEngine(null, ResourceObject.get("home_news_banner"), main).doAction();
        Activity blank = AppSteps.open(AppSteps.waitForNext(main));
        // The blank page names both the FC and the FV of the node it cannot show.
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(blank), "该功能暂未开放（FC_3100 / FV_5000）") != null));
        AppSteps.tap(screen(blank), "检查更新");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "有新版本，是否下载？") != null));
        // The right button of the update dialog accepts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.win_dialog_right_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // After the accept, the latest dialog is the download progress.
        assertTrue(progress instanceof WinDownloadProgress);
        // The install Intent is started once the download ends, after which the progress dialog is
        // dismissed.
        Intent install = AppSteps.waitForNext(blank);
        assertTrue(AppSteps.idleUntil(() -> !progress.isShowing()));
        // The file the install Intent points to keeps the release's name and holds the served
        // bytes.
        File file = new File(install.getData().getPath());
        assertEquals("wincrm-1.1.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
