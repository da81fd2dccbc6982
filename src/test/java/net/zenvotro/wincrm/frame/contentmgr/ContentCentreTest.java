/*
 * Robolectric tests of the home tab's content centre, video corner and course list, which list and
 * open files from the server's download list. Each test opens the main tabs, signs up where a list
 * is needed, and waits on the listed IconTextBrand items, which file finds by name in the screen's
 * list or grid adapter. A failed download retried by a tap, a played video, a course opened in
 * WebContentActivity and the guest's empty list are checked through download states, the row's
 * ProgressBar and the started Intents. sServer is shared by the class, and one test takes a file
 * out and puts it back.
 */
package net.zenvotro.wincrm.frame.contentmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.contentmgr.activity.VideoPlayerManagerActivity;
import net.zenvotro.wincrm.frame.contentmgr.icontext.DownloadableLayout;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;
import net.zenvotro.wincrm.wincordova.WebContentActivity;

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
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

/** The content centre of the home tab: the server's download list, downloads with progress, opening files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContentCentreTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Started once for the class, so the removal and put-back of the manual happen on content
     * shared by every test.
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

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The listed file of that name, once the list shows it; null before. */
    private static IconTextBrand file(Activity activity, String name) {
        // The screen's list has id list or, failing that, gv_images. If the activity has neither,
        // the loop below throws a NullPointerException.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.list);
        if (list == null) {
            list = (AdapterView<?>) activity.findViewById(R.id.gv_images);
        }
        // Goes through adapter items rather than row views, so items outside the screen are found
        // too.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof IconTextBrand && name.equals(((IconTextBrand) item).getName())) {
                return (IconTextBrand) item;
            }
        }
        return null;
    }

    @Test
    public void theContentCentreDownloadsAFileWithProgressAndOpensIt() throws Exception {
        // the server does not hold the manual yet: its download fails and waits for a tap
        byte[] manual = sServer.mContent.mFiles.remove("manual.txt");
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000021");
        Activity centre = AppSteps.tapOpen(main, "内容中心");
        // Waits until the manual is listed and its request has reached STATE_FAILED, so the tap
        // below is a retry.
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(centre), "活动专题页") != null && file(centre, "会员手册") != null
                && file(centre, "会员手册").getRequest().getState() == DownloadRequest.STATE_FAILED));
        // The file is back on the server before the tap, so the retry can succeed.
        sServer.mContent.mFiles.put("manual.txt", manual);
        View row = AppSteps.find(screen(centre), "会员手册");
        // Climbs from the text to the DownloadableLayout row that holds this item's progress bar.
        while (!(row instanceof DownloadableLayout)) {
            row = (View) row.getParent();
        }
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.download_progress);
        // Tapping the failed item starts the download again.
        AppSteps.tap(screen(centre), "会员手册");
        // the row's bar follows the download to its end, then goes
        assertTrue(AppSteps.idleUntil(() -> progress.getMax() == manual.length
                && progress.getProgress() == manual.length && progress.getVisibility() == View.GONE));
        // The item counts as downloaded only after its bar has gone.
        assertTrue(AppSteps.idleUntil(() -> file(centre, "会员手册").isDownloaded()));

        // A second tap on the downloaded item opens the file instead of downloading it.
        AppSteps.tap(screen(centre), "会员手册");
        Intent open = AppSteps.waitForNext(centre);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The opened file holds exactly the bytes the server served.
        assertArrayEquals(manual, Files.readAllBytes(Paths.get(open.getData().getPath())));
    }

    @Test
    public void aVideoOfTheVideoCornerPlaysInThePlayer() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000022");
        Activity corner = AppSteps.tapOpen(main, "视频专区");
        // Waits until the video is listed and downloaded before tapping it.
        assertTrue(AppSteps.idleUntil(() -> file(corner, "新品介绍视频") != null && file(corner, "新品介绍视频").isDownloaded()));
        VideoPlayerManagerActivity player = AppSteps.tapOpen(corner, "新品介绍视频");
        assertTrue(AppSteps.find(screen(player), "新品介绍视频") != null);
        ShadowVideoView video = Shadows.shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The player's path points to a file holding the server's intro.mp4 bytes.
        assertArrayEquals(sServer.mContent.mFiles.get("intro.mp4"), Files.readAllBytes(Paths.get(video.getVideoPath())));
        // START means playback was started.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aDownloadedCourseWareOpensFromTheCourseListInTheWebContentScreen() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        AppSteps.signUp(mContext, sServer, "13800000024");
        Activity centre = AppSteps.tapOpen(main, "内容中心");
        // Waits until the courseware is downloaded before opening the course list.
        assertTrue(AppSteps.idleUntil(() -> file(centre, "产品课件") != null && file(centre, "产品课件").isDownloaded()));
        // the course list is opened at its first group, as a page of the pager does
        NaviEngine navi = new NaviEngine(null, new ResourceObject("home_content_course"), centre);
        navi.setExtraParams("0");
        navi.doAction();
        Activity courses = AppSteps.open(AppSteps.waitForNext(centre));
        ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.listview);
        // More than one flat position must exist before position 1 can be clicked.
        assertTrue(AppSteps.idleUntil(() -> list.getCount() > 1));
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent web = AppSteps.waitForNext(courses);
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("产品课件", web.getStringExtra("contenttitle"));
        // contentdir is a folder that holds an index.html.
        assertTrue(new File(web.getStringExtra("contentdir"), "index.html").isFile());
    }

    @Test
    public void theRefreshButtonListsTheDownloadsOnceTheMemberIsLoggedIn() throws Exception {
        MainTabActivity main = AppSteps.openMainTabs(mContext);
        Activity centre = AppSteps.tapOpen(main, "内容中心");
        // a guest gets no download list
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(centre), "暂无内容") != null));
        AppSteps.signUp(mContext, sServer, "13800000023");
        // The sign-up alone does not refill the list; the refresh tap does.
        AppSteps.tap(screen(centre), "刷新");
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(screen(centre), "会员手册") != null));
        // Once the files are listed, the empty text is gone.
        assertTrue(AppSteps.find(screen(centre), "暂无内容") == null);
    }
}
