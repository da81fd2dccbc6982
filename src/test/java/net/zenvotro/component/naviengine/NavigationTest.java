/*
 * Exercises the resource tree in Robolectric: loading the bundled tree into the database on first
 * start, and fetching nodes from a server started once for the class. It also covers the main tab
 * screen built from the root's children, NaviEngine's mapping from a node's fc to an activity, and
 * the page-view records sent to the server. Asynchronous work is awaited with latches or polling
 * while the main looper is idled, so that callbacks posted there can run. Process singletons are
 * reset after each test.
 */
package net.zenvotro.component.naviengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.component.activity.FCNotFoundActivity;
import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;

import org.json.JSONObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.ResourceService;
import standin.StandInServer;

/** The resource tree and the navigation over it, as the start-up and the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        // Without this reset, the database and singletons filled by one test would be seen by the
        // next.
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

    /**
     * Loads the bundled tree once and blocks until onInitDone, failing after about ten seconds.
     */
    private void loadBundledTree() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new Initiator(mContext).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                done.countDown();
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs the tasks queued on the main looper, then waits up to 20 ms for the
        // latch. The listener's callback can only arrive if the looper is idled.
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        // A count above zero here means the deadline passed without onInitDone.
        assertEquals(0, done.getCount());
    }


    /** Loads a node as the screens do and waits for the answer on the main thread. */
    private Object[] load(String treecode) throws InterruptedException {
        // Slot 0 receives the error code and slot 1 the loaded object. If the callback never comes
        // within ten seconds, both stay null and the caller's assertions fail.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        ResourceLoader loader = new ResourceLoader(mContext, treecode);
        loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
            @Override
            public void onResourceDownloadFinish(int err, ResourceObject r) {
                result[0] = err;
                result[1] = r;
                done.countDown();
            }
        });
        // The loader first looks for the node in the database and otherwise asks the server, as
        // the next test shows.
        loader.loadResourceObject();
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    @Test
    public void bundledTreeLoadsIntoTheDatabaseOnFirstStart() throws Exception {
        // On first start nothing is stored yet, so the Initiator reports the tree incomplete.
        assertTrue(new Initiator(mContext).isComplete() == false);
        loadBundledTree();
        // After loading, the root tree code has children in the database.
        assertTrue(ResourceObjBase.isRootTreeCodeHasChildInDB());
        // Reads a node straight from the database, with no loader involved.
        assertEquals("商城", new ResourceObject("tab_mall").getResData().getName());
        // the next start finds it stored
        assertTrue(new Initiator(mContext).isComplete());
    }

    @Test
    public void aNodeMissingFromTheDatabaseComesFromTheServer() throws Exception {
        // No bundled tree is loaded here, so tab_member can only come from the server.
        AppSteps.fetchNavi(mContext);
        Object[] member = load("tab_member");
        // An error code of 0 means success.
        assertEquals(0, member[0]);
        assertEquals("会员中心", ((ResourceObject) member[1]).getResData().getName());
        // now stored: it loads without the server
        assertEquals("会员中心", new ResourceObject("tab_member").getResData().getName());

        // A tree code the server does not know yields ERR_NO_NODE and no object.
        Object[] unknown = load("no_such_node");
        assertEquals(ResourceService.ERR_NO_NODE, unknown[0]);
        assertNull(unknown[1]);
    }

    @Test
    public void mainScreenHasOneTabPerRootChildAndShowsEachPage() throws Exception {
        loadBundledTree();
        Intent main = ResourceObjBase.getMainTabIntent(mContext);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The activity is built from the intent the app itself uses for its main screen.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        // The expected tab count comes from the database's child count for the root.
        int children = new ResourceObject(ResourceObjBase.getRootTreeCode()).getChildCount();
        assertEquals(children, activity.getTabManager().getTabs().size());
        for (int i = 0; i < activity.getTabManager().getTabs().size(); i++) {
            // Each index is shown in turn, and the looper is idled so the switch completes before
            // the index is checked.
            activity.getTabManager().showCurrentPage(i);
            ShadowLooper.idleMainLooper();
            assertEquals(i, activity.getTabManager().getCurrentPageIdx());
        }
        // each page is the view its node's fv maps to, in the page container
        assertEquals(children, activity.getTabManager().getIfvViews().size());
        for (TabSpecInterface page : activity.getTabManager().getIfvViews()) {
            ResourceObject node = new ResourceObject(page.getTagId());
            // The page's class must match the class FcFvXMLManager maps for its node's fc and fv
            // codes.
            assertEquals(FcFvXMLManager.getInstance().getFC_FV(node.getFCCode(), node.getFVCode()).getClass(),
                    page.getClass());
            // A non-null parent shows that the page's layout was added to the container.
            assertNotNull(((IFVView) page).getLayoutView().getParent());
        }
    }

    @Test
    public void aNodesFcOpensItsActivityAndAnUnknownFcTheNotFoundPage() throws Exception {
        loadBundledTree();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the root's FC_MAIN maps to the main tab screen
        new NaviEngine(null, new ResourceObject(ResourceObjBase.getRootTreeCode()), activity).doAction();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the node's tree code in its bundledata extra.
        assertEquals("root", next.getBundleExtra("bundledata").getString("treecode"));

        // Builds a node from JSON, with an fc code that has no mapping.
        JSONObject unknown = new JSONObject("{\"treecode\":\"x1\",\"fc\":\"FC_NOPE\",\"resname\":\"x\","
                + "\"action\":{\"type\":\"normal\"}}");
        // An unmapped fc opens FCNotFoundActivity instead of failing.
        new NaviEngine(null, new ResourceObject(unknown, activity), activity).doAction();
        assertEquals(FCNotFoundActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNodeWithoutItsOwnActionOpensByItsParentsAction() throws Exception {
        loadBundledTree();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the root node as its own child, without the action it has
        String root = ResourceObjBase.getRootTreeCode();
        // Copies the root's stored JSON and removes its action, so only the parent can supply one.
        JSONObject child = new JSONObject(new TreeCodeRecord().getJsonString(root));
        child.remove("action");
        // Given the root as parent, NaviEngine must use the parent's action for the child.
        new NaviEngine(new ResourceObject(root), new ResourceObject(child, activity), activity).doAction();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("root", next.getBundleExtra("bundledata").getString("treecode"));
    }

    /** Each view of a page is recorded with its node; the records go to the server ten at a time (433). */
    @Test
    public void pageViewsAreRecordedAndSentToTheServer() throws Exception {
        // Both the bundled tree and the server's navigation are needed before the page can be
        // opened.
        loadBundledTree();
        AppSteps.fetchNavi(mContext);
        Intent intent = AppSteps.open("mine_reminders");
        // The page's activity class is resolved from the intent's component name at run time.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // the member leaves the page and comes back ten times
        for (int i = 0; i < 10; i++) {
            // Each pause and resume records one more view, so ten cycles reach the batch size.
            page.pause().resume();
        }
        assertTrue(AppSteps.idleUntil(() -> {
            // The server's event list is iterated while holding the list's own lock.
            synchronized (sServer.mBase.mStatEvents) {
                for (JSONObject view : sServer.mBase.mStatEvents) {
                    if ("FC_1130".equals(view.optString("objid"))) {
                        // Only the first FC_1130 event is checked: the check passes if its tree
                        // code is mine_reminders.
                        return "mine_reminders".equals(view.optString("tc"));
                    }
                }
            }
            return false;
        }));
    }
}
