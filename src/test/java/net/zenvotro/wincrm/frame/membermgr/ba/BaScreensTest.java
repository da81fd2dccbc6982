/*
 * Robolectric tests that drive the BA screens through their public views and broadcasts and check
 * what they show, send and store against a local server. The server runs once for the whole class,
 * so its members, messages and check-ins carry over from test to test, while each test signs in a
 * new user and the app state is reset after it. Each test opens a page with AppSteps, waits on the
 * main looper until the page has loaded, then clicks, sends broadcasts or fires alarms and asserts
 * on views, heard intents and server state.
 */
package net.zenvotro.wincrm.frame.membermgr.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyridex.net.zenvotro.wincrm.frame.activity.FC_MyScoresActivity;
import cyridex.net.zenvotro.wincrm.frame.activity.FC_PersonalInformationActivity;
import cyridex.net.zenvotro.wincrm.frame.activity.FC_TodayTaskActivity;
import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;
import net.zenvotro.component.pushmessagemanager.db.PushMsgDBOperation;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.document.DocumentActivity;
import net.zenvotro.wincrm.frame.membermgr.ba.receiver.MsgBoxReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.UserService;

/** The BA screens of the member centre: the BA home and card, scores, today's tasks, and the BA receivers. */
@RunWith(RobolectricTestRunner.class)
public class BaScreensTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Shared by every test and kept for the class's lifetime; tests read its member and message
     * stores directly to check what the app sent.
     */
    private static StandInServer sServer;
    /**
     * Counter that gives each test its own mobile number, so users signed in by earlier tests on
     * the same server are never reused.
     */
    private static int sNextMobile = 0;
    private Context mContext;
    private UserService.User mUser;
    /** The app's broadcasts the test listens to, in order. */
    private final List<Intent> mHeard = new ArrayList<Intent>();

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
        // The number is padded to four digits, so the first test signs in as 13900000000 and the
        // second as 13900000001.
        mUser = AppSteps.signIn(mContext, sServer, "1390000" + String.format("%04d", sNextMobile++));
    }

    /**
     * Registers on the application context and is never unregistered; because FreshProcess.reset
     * runs after each test, a receiver is meant to live only within its own test.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents are appended in arrival order, so tests can index mHeard to check which
                // broadcast came first.
                mHeard.add(intent);
            }
        }, filter);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void baHomeShowsTheBaOpensTheirCardAndLogsOut() throws Exception {
        Activity home = AppSteps.start(DocumentActivity.class, AppSteps.open("ba_home"));
        String mobile = mUser.profile.getString("mobile");
        // The title shows the label resource followed directly by the mobile, with no separator.
        assertEquals(home.getString(R.string.ba_name_label) + mobile, text(home, R.id.titleba_right_txt));
        GridView grid = (GridView) home.findViewById(R.id.gv_images);
        List<String> children = new ResourceObject("ba_home").getAllChilds();
        // The grid fills asynchronously, so the test idles until it holds exactly one cell per
        // child of the ba_home resource, which makes the index lookup below match the grid's
        // positions.
        assertTrue(AppSteps.idleUntil(() -> grid.getAdapter() != null
                && grid.getAdapter().getCount() == children.size()));
        grid.performItemClick(null, children.indexOf("ba_card"), 0);
        Activity card = AppSteps.start(DocumentActivity.class, AppSteps.waitForNext(home));
        // the card shows the BA's profile (134), its level and stars, and follows score changes
        String levelText = home.getString(R.string.mmbr_loreal_ba_level_txt);
        assertTrue(AppSteps.idleUntil(() -> mobile.equals(text(card, R.id.username))));
        // A new user starts at level 0, and the star row always holds five children whatever the
        // star count.
        assertEquals("0" + levelText, text(card, R.id.leve));
        assertEquals(5, ((ViewGroup) card.findViewById(R.id.star)).getChildCount());
        card.sendBroadcast(new Intent("cyridex.net.zenvotro.action.BA_UPDATE_SCORE").putExtra("level", "2")
                .putExtra("star", "3"));
        // The score broadcast is delivered through the main looper, so the label changes only
        // after it is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("2" + levelText, text(card, R.id.leve));

        home.findViewById(R.id.titleba_right_btn).performClick();
        // The logout button only opens a confirmation dialog; pressing its positive button starts
        // the login screen and clears the user's token on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = AppSteps.waitForNext(home);
        assertEquals(WinbaLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(mUser.token);
    }

    @Test
    public void baSimpleInfoGreetsTheBaAndOpensTodaysTasks() throws Exception {
        Activity page = AppSteps.start(DocumentActivity.class, AppSteps.open("ba_simple"));
        // The greeting is the fixed text "Hello! " followed by the mobile, shown once the profile
        // has loaded.
        String hello = "Hello! " + mUser.profile.getString("mobile");
        assertTrue(AppSteps.idleUntil(() -> hello.equals(text(page, R.id.username))));
        page.findViewById(R.id.today_task).performClick();
        assertEquals(FC_TodayTaskActivity.class.getName(), AppSteps.waitForNext(page).getComponent().getClassName());
    }

    @Test
    public void completedInfoIsSavedAndAnnounced() throws Exception {
        // Set on the server profile before the page opens, so the leader field proves the page
        // loads its values from the server.
        mUser.profile.put("superior", "王经理");
        FC_PersonalInformationActivity info = AppSteps.start(FC_PersonalInformationActivity.class,
                AppSteps.open("ba_info"));
        assertTrue(AppSteps.idleUntil(() -> "王经理".equals(text(info, R.id.leader))));
        // a field left empty is asked for first
        info.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Trainer is the first required field checked, so the first confirm with all fields empty
        // shows its prompt in the app's own dialog layout.
        assertEquals(info.getString(R.string.input_trainer_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cmmn_alert_msg)).getText().toString());
        ((EditText) info.findViewById(R.id.trainer)).setText("李老师");
        ((EditText) info.findViewById(R.id.phone)).setText("020-88886666");
        ((EditText) info.findViewById(R.id.address)).setText("天河城三楼");
        // Registered only after the rejected confirm, so mHeard counts just the two broadcasts
        // from the successful save.
        listen("cyridex.net.zenvotro.action.BA_UPDATE_SCORE", "cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE");
        info.findViewById(R.id.confirm).performClick();
        assertTrue(AppSteps.idleUntil(() -> mHeard.size() == 2));
        assertEquals("天河城三楼", mUser.profile.getString("address"));
        // the task's points come back as the new score, and the task as done
        assertEquals("20", mHeard.get(0).getStringExtra("allScore"));
        assertEquals("ba_info", mHeard.get(1).getStringExtra("treecode"));
    }

    @Test
    public void myScoresShowTheServersScoreAndFollowChanges() throws Exception {
        FC_MyScoresActivity scores = AppSteps.start(FC_MyScoresActivity.class, AppSteps.open("ba_scores"));
        JSONObject p = mUser.profile;
        // The rank line is built from one format resource with the ratio and the rank, e.g. "50%"
        // and "2" after the broadcast below.
        String rank = scores.getString(R.string.ration_rank, p.getString("ration"), p.getString("rank"));
        assertTrue(AppSteps.idleUntil(() -> rank.equals(text(scores, R.id.rank_desc))));
        assertEquals(p.getString("allScore"), text(scores, R.id.total_scores));
        scores.sendBroadcast(new Intent("cyridex.net.zenvotro.action.BA_UPDATE_SCORE").putExtra("useScore", "15")
                .putExtra("allScore", "35").putExtra("ration", "50%").putExtra("rank", "2"));
        ShadowLooper.idleMainLooper();
        assertEquals("35", text(scores, R.id.total_scores));
        assertEquals(scores.getString(R.string.ration_rank, "50%", "2"), text(scores, R.id.rank_desc));

        // A tap on the dial's sector at 105 degrees from its centre opens the page's first child
        ViewGroup container = (ViewGroup) scores.findViewById(R.id.myscorescontainer);
        // Relies on the dial being the container's last child.
        View dial = container.getChildAt(container.getChildCount() - 1);
        float r = dial.getWidth() / 2f;
        // The point lies half a radius from the centre in the 105 degree direction; for a dial 200
        // wide, r is 100, x is about 100 - 25.9 = 74.1 and y is about 100 - 48.3 = 51.7, up and a
        // little left of the centre.
        float x = r + r / 2 * (float) Math.cos(Math.toRadians(105));
        // The sine is subtracted because screen y grows downward, so positive angles point up.
        float y = r - r / 2 * (float) Math.sin(Math.toRadians(105));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 10 ms apart make a tap rather than a drag.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent next = AppSteps.waitForNext(scores);
        assertEquals("ba_dial_task", next.getBundleExtra("bundledata").getString("treecode"));
    }

    @Test
    public void todaysTasksCheckInOnceAndMarkDoneTasks() throws Exception {
        FC_TodayTaskActivity tasks = AppSteps.start(FC_TodayTaskActivity.class, AppSteps.open("ba_today"));
        View checkin = tasks.findViewById(R.id.checkin);
        // Idling until the first task's title appears makes sure the task list has loaded before
        // the check-in button's state is read.
        assertTrue(AppSteps.idleUntil(() -> "完善个人资料".equals(text(tasks, R.id.title1))));
        assertEquals("+20积分", text(tasks, R.id.desc1));
        assertTrue(checkin.isEnabled());
        listen("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
        checkin.performClick();
        assertTrue(AppSteps.idleUntil(() -> mHeard.size() == 1));
        assertFalse(checkin.isEnabled());
        // The check-in alone brings a new user's total score to 5, and the server stores exactly
        // one check-in for this member.
        assertEquals("5", mHeard.get(0).getStringExtra("allScore"));
        assertEquals(1, sServer.mMembers.mMembers.get(mUser.profile.getString("customerId")).checkins.size());
        tasks.sendBroadcast(new Intent("cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE")
                .putExtra("treecode", "ba_info"));
        ShadowLooper.idleMainLooper();
        // A completion broadcast naming a task's tree code shows that task's done mark.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.completeImageView1).getVisibility());
        // the page opened again the same day offers no second check-in
        FC_TodayTaskActivity again = AppSteps.start(FC_TodayTaskActivity.class, AppSteps.open("ba_today"));
        assertTrue(AppSteps.idleUntil(() -> "完善个人资料".equals(text(again, R.id.title1))));
        assertFalse(again.findViewById(R.id.checkin).isEnabled());
    }

    @Test
    public void appointmentBroadcastPopsUpItsDetails() throws Exception {
        // The popup reads its fields from the nested "extras" object of the JSON carried in
        // key.msg.
        JSONObject msg = new JSONObject().put("extras", new JSONObject().put("name", "陈女士")
                .put("time", "2024-05-01 14:00").put("content", "皮肤测试"));
        mContext.sendBroadcast(new Intent("cyridex.net.zenvotro.action.ACTION_MEMBER_PREORDER")
                .putExtra("key.msg", msg.toString()));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("陈女士", ((TextView) dialog.findViewById(R.id.appoint_username)).getText().toString());
        assertEquals("2024-05-01 14:00", ((TextView) dialog.findViewById(R.id.appoint_time)).getText().toString());
        // The kind line joins the title resource and the message content with a hyphen.
        assertEquals(mContext.getString(R.string.mmbr_loreal_ba_appoint_title) + "-皮肤测试",
                ((TextView) dialog.findViewById(R.id.appoint_kind)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageBoxPollFetchesMessagesAndTellsOfNewArticles() throws Exception {
        // A one-element array lets the anonymous receiver increment the count that the assertions
        // read.
        final int[] tips = new int[1];
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tips[0]++;
            }
        }, new IntentFilter("NEW_ARTICLE"));
        sServer.mMessages.push(mUser.profile.getString("mobile"), "本周新品培训", "ba_today");
        // the BA card arms the poll; its alarm fires
        AppSteps.start(DocumentActivity.class, AppSteps.open("ba_card"));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm poll = alarms.getNextScheduledAlarm();
        // The alarm repeats at MsgBoxReceiver.RECYLE_TIME; sending its PendingIntent runs one poll
        // without waiting for that interval.
        assertEquals(MsgBoxReceiver.RECYLE_TIME, poll.getIntervalMs());
        poll.operation.send();
        // The first poll both stores the pushed message as unread and sends one NEW_ARTICLE
        // notice.
        assertTrue(AppSteps.idleUntil(() -> tips[0] == 1 && PushMsgDBOperation.getInstance().hasUnread()));
        // a new article on the server is told of at the next poll
        sServer.mMembers.addArticle("3", "夏季防晒课堂");
        poll.operation.send();
        // After the server gains an article, the next poll sends one more notice, bringing the
        // count to two.
        assertTrue(AppSteps.idleUntil(() -> tips[0] == 2));
    }
}
