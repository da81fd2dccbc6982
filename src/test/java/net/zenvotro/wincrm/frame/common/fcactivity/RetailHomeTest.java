/*
 * Robolectric tests of the mall's retail home page and brand page, both built from the server's
 * 399 data. The test registers on sServer, waits for Initiator to load the node tree, lets
 * NaviEngine start the home node from a plain activity, and builds the home page from that Intent.
 * collect and shows walk the visible view tree, gathering texts and the Data399Item tags so that
 * items can be counted by type, and tagged finds the view of one item by its title. Taps on a
 * brand and on a banner are then checked through the Intents they start, the banner case with a
 * faked top task.
 */
package net.zenvotro.wincrm.frame.common.fcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The retail home pages (nodes mall_wr_home and mall_wr_brand under the mall tab), built from the server's 399. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RetailHomeTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Started once for the class and shared by every test in it.
     */
    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The texts shown under view, and the types of the 399 items its views are tagged with (one per item). */
    private static void collect(View view, List<String> texts, Map<Data399Item, String> tags) {
        // A hidden view ends the walk down that branch, so none of its children count, even
        // visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getTag() instanceof Data399Item) {
            // Keyed by the item, so an item that tags several views is counted once; each value is
            // that item's type.
            tags.put((Data399Item) view.getTag(), ((Data399Item) view.getTag()).type);
        }
        // The loop condition checks the type before the cast, so a leaf view ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, tags);
        }
    }

    /** Waits until view shows text; texts and tags then hold what it shows (see collect). */
    private static boolean shows(View view, String text, List<String> texts, Map<Data399Item, String> tags)
            throws Exception {
        // Each poll clears and gathers again, because the list rebinds while loading; once this
        // returns true, texts and tags hold the last pass.
        return AppSteps.idleUntil(() -> {
            texts.clear();
            tags.clear();
            collect(view, texts, tags);
            return texts.contains(text);
        });
    }

    private static View tagged(View view, String title) {
        // Depth-first: returns the first view tagged with an item of this title, or null if there
        // is none.
        if (view.getTag() instanceof Data399Item && title.equals(((Data399Item) view.getTag()).title)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homePagesShowTheServersCarouselBrandsHeadlinesAndGridsAndATapOpensItsNode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSteps.register(context, sServer);
        final boolean[] treeLoaded = new boolean[1];
        // Initiator loads the node tree. A one-element array holds the flag, because the anonymous
        // listener can only capture effectively final locals.
        new Initiator(context).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                treeLoaded[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        // ResourceObject.get below needs the tree, so this waits for onInitDone.
        assertTrue(AppSteps.idleUntil(() -> treeLoaded[0]));
        Activity mall = Robolectric.buildActivity(Activity.class).setup().get();
        new NaviEngine(null, ResourceObject.get("mall_wr_home"), mall).doAction();
        // The Intent NaviEngine started from the plain activity is captured, and the home page
        // activity is built from it.
        Intent intent = Shadows.shadowOf(mall).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(FC_WR_HomePageActivity.class, intent).setup().get();
        ListView list = (ListView) home.findViewById(R.id.homeContentXVC);
        List<String> texts = new ArrayList<String>();
        Map<Data399Item, String> tags = new HashMap<Data399Item, String>();
        // Waits for this title, so the sections above it have been bound before they are counted.
        assertTrue(shows(list, "热销推荐", texts, tags));
        // carousel: the 3 promotions; 4 brands; a headline; 2 category banners; the title and 6 best sellers
        assertEquals(3, ((ViewPager) home.findViewById(R.id.homeViewPager)).getAdapter().getCount());
        assertTrue(texts.containsAll(Arrays.asList("安贝", "小熊", "花漾", "清研", "母婴专场", "母婴", "美妆")));
        // Each frequency counts the distinct visible items of one type.
        assertEquals(4, Collections.frequency(tags.values(), "3"));
        assertEquals(2, Collections.frequency(tags.values(), "5"));
        assertEquals(6, Collections.frequency(tags.values(), "v2"));
        // the pictures come from the addresses the server names: a brand's icon shows its own
        ImageView icon = (ImageView) tagged(list, "小熊").findViewById(R.id.brand_tab_icon);
        // The icon loads asynchronously from the address the server gives.
        assertTrue(AppSteps.idleUntil(() -> icon.getDrawable() != null));

        // a brand opens the brand node with its code
        tagged(list, "小熊").performClick();
        Intent brand = AppSteps.waitForNext(home);
        assertEquals(FC_WR_HomeActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("mall_wr_brand", brand.getBundleExtra("bundledata").getString("treecode"));
        // The brand's code travels in the bundle beside the treecode.
        assertEquals("B02", brand.getBundleExtra("bundledata").getString("brandCode"));

        Activity brandPage = Robolectric.buildActivity(FC_WR_HomeActivity.class, brand).setup().get();
        ListView banners = (ListView) brandPage.findViewById(R.id.homeContentXVC);
        // shows clears the same lists, so they now hold only what the brand page shows.
        assertTrue(shows(banners, "美妆", texts, tags));
        assertEquals(4, Collections.frequency(tags.values(), "3"));
        assertTrue(texts.containsAll(Arrays.asList("清研", "母婴专场", "母婴")));
        // a banner (a category, on the mall tab) opens the main screen at that tab, as on a device whose top
        // activity is this page
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // Makes the brand page the top activity of the running tasks that ActivityManager reports.
        top.topActivity = brandPage.getComponentName();
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // ListView positions include the header views, so the headers' count plus 1 is the second
        // item below them. For example, with one header, position 2 is the second item.
        int second = banners.getHeaderViewsCount() + 1;
        // getAdapter of a ListView that has headers wraps them too, so getItemId takes the same
        // position.
        banners.performItemClick(null, second, banners.getAdapter().getItemId(second));
        Intent tab = AppSteps.waitForNext(brandPage);
        assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
        // The main tabs are asked to show page index 2.
        assertEquals(2, tab.getIntExtra("cyridex.net.zenvotro.action.ACTION_SHOW_PAGE", -1));
    }
}
