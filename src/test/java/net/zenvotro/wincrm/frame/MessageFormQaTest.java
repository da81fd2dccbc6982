/*
 * Drives the push-message list, the local reminders, server actions of types 501 to 503 and 507,
 * the document form and the Q&A screens as a member would, against one StandInServer started for
 * the whole class. Before each test, setUp empties the server's users, messages and submissions,
 * fetches the navi, stores the bundled tree, registers and logs in PHONE, and builds a bare caller
 * activity. Screens are opened by running a tree node through NaviEngine from that caller, as a
 * parent list does. Tests seed server data directly, act on views, and wait for asynchronous
 * replies with AppSteps.idleUntil. FreshProcess.reset after each test gives the next one new
 * singletons.
 */
package net.zenvotro.wincrm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Item370PushMsg;
import net.zenvotro.component.protocol.datamodle.Item379;
import net.zenvotro.component.pushmessagemanager.PushMsgClickTraceManager;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.action.Action501502503Process;
import net.zenvotro.wincrm.frame.document.DocumentActivity;
import net.zenvotro.wincrm.frame.downloadui.WinProtocol302Helper;
import net.zenvotro.wincrm.frame.main.StartFragmentActivity;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;
import net.zenvotro.wincrm.frame.membermgr.ba.receiver.MsgBoxReceiver;
import net.zenvotro.wincrm.frame.pushmessage.FC_1120PushMsgListActivity;
import net.zenvotro.wincrm.frame.pushmessage.FC_1130LocalMsgsListActivity;
import net.zenvotro.wincrm.frame.qa2.FCC100QuestionListActivity;
import net.zenvotro.wincrm.frame.qa2.FCC110ViewAnswerActivity;
import net.zenvotro.wincrm.frame.qa2.FCC300QANewActivity;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.MessageService;
import standin.StandInServer;

/** Push messages, server actions, the document form and the Q&A, each from where the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class MessageFormQaTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * The one member mobile in use: setUp registers and logs it in, and messages, actions and
     * questions on the server are addressed to this member.
     */
    private static final String PHONE = "13900000011";
    /**
     * Shared by every test; tests reach its user, message, submission, form and question stores
     * directly, both to seed data and to check what the app sent.
     */
    private static StandInServer sServer;
    private Context mContext;
    /**
     * A bare activity from which NaviEngine runs node actions; its next started activity is the
     * screen that a node opens.
     */
    private Activity mCaller;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** As after the start and a login: the navi, the bundled tree stored, a member logged in (101). */
    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The server lives across tests, so its stores are emptied here; the row counts asserted
        // below depend on each test starting with no messages or submissions left over from
        // another.
        sServer.mUsers.mUsers.clear();
        sServer.mMessages.mMessages.clear();
        sServer.mMessages.mSubmissions.clear();
        // The navi has to be in place before registerMember, whose 110 and 103 requests need it.
        AppSteps.fetchNavi(mContext);
        final boolean[] tree = new boolean[1];
        // The Initiator finishes in the background; its completion is only recorded here and
        // waited for together with the login below.
        new Initiator(mContext).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                tree[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        WinUserManager users = WinUserManager.getUserManager(mContext);
        // The login callback is ignored; the wait below judges success by isLogin instead.
        users.loginEnterprise(PHONE, "secret1", (response, msg, result) -> { }, 0);
        // Waits for both the stored tree and the login; idleUntil stops after about 15 s, and the
        // assertion then fails.
        assertTrue(AppSteps.idleUntil(() -> tree[0] && users.isLogin()));
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the tree node as its parent list does and starts the screen it opens. */
    private <T extends Activity> ActivityController<T> start(String treecode, Class<T> screen) throws Exception {
        new NaviEngine(null, new ResourceObject(treecode), mCaller).doAction();
        // No wait is made here, unlike AppSteps.waitForNext, so the node's screen must already
        // have been started when doAction returns.
        Intent next = Shadows.shadowOf(mCaller).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The controller is returned already set up, so callers can drive the rest of its
        // lifecycle, as the draft test does with pause, stop and destroy.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private <T extends Activity> T open(String treecode, Class<T> screen) throws Exception {
        return start(treecode, screen).get();
    }

    /** The data rows of a list with header and footer rows. */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        // Headers sit before getHeaderViewsCount and footers at the end; for example, one header,
        // ten messages and one footer give a count of 12, and rows come from positions 1 to 10.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    /** The row of the push list that shows this message. */
    private static Item370PushMsg message(ListView list, String text) {
        for (Object row : rows(list)) {
            // Rows are matched by exact message text, and every row is cast as a push message;
            // null is returned when none matches.
            if (((Item370PushMsg) row).getMessage().equals(text)) {
                return (Item370PushMsg) row;
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int row) {
        // Row indexes count data rows only, so the header count is added; with one header, row 0
        // is position 1.
        int position = row + list.getHeaderViewsCount();
        // The click goes through with a null view, so it only works where the listener uses the
        // position or id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void pushListPagesTheServersMessagesAndOpensOne() throws Exception {
        // Twelve messages, more than the first page of ten; only the third has the mine_qa tree
        // code as its page.
        for (int i = 1; i <= 12; i++) {
            sServer.mMessages.push(PHONE, "消息" + i, i == 3 ? "mine_qa" : "");
        }
        FC_1120PushMsgListActivity screen = open("mine_msg", FC_1120PushMsgListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.acvt_fc1130_msgs_listview);
        // The first page shows ten rows; the other two come only with a further load.
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 10));
        // a tap on the footer loads the next page
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        // The footer tap loads the second page, bringing all twelve rows.
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 12));

        // The third message carries mine_qa, so tapping it must open that node's screen, the
        // question list.
        tapRow(list, rows(list).indexOf(message(list, "消息3")));
        Intent next = AppSteps.waitForNext(screen);
        assertEquals(FCC100QuestionListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushListKeepsReadMarksAndShowsTheStoredMessagesOffline() throws Exception {
        FC_1120PushMsgListActivity none = open("mine_msg", FC_1120PushMsgListActivity.class);
        // With no messages on the server yet, the screen shows its empty view.
        assertTrue(AppSteps.idleUntil(() -> none.findViewById(R.id.noMsgLL).getVisibility() == View.VISIBLE));
        sServer.mMessages.push(PHONE, "积分到账", "");
        sServer.mMessages.push(PHONE, "会员日活动", "");
        // A new screen instance is opened so that it fetches the two messages just pushed.
        FC_1120PushMsgListActivity screen = open("mine_msg", FC_1120PushMsgListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 2));
        // Tapping the row marks this message read on the device.
        tapRow(list, rows(list).indexOf(message(list, "积分到账")));

        // the server sends it unread again: it stays read
        ListView again = (ListView) open("mine_msg", FC_1120PushMsgListActivity.class)
                .findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(AppSteps.idleUntil(() -> rows(again).size() == 2));
        // isReaded is 0 for an unread message and 1 for a read one.
        assertEquals(0, message(again, "会员日活动").isReaded());
        assertEquals(1, message(again, "积分到账").isReaded());
        // offline, the stored messages show
        sServer.mMessages.push(PHONE, "新品上市", "");
        // Setting the active network to null makes the device appear offline, so the screen shows
        // the messages it stored; the third message pushed just before is not among them, hence
        // two rows.
        Shadows.shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ListView offline = (ListView) open("mine_msg", FC_1120PushMsgListActivity.class)
                .findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(AppSteps.idleUntil(() -> rows(offline).size() == 2));
        // The read mark is kept in the stored copy too.
        assertEquals(1, message(offline, "积分到账").isReaded());
    }

    @Test
    public void aMessageComingAfterTheListWasOpenedRaisesTheRedDotAgain() throws Exception {
        FC_1120PushMsgListActivity none = open("mine_msg", FC_1120PushMsgListActivity.class);
        assertTrue(AppSteps.idleUntil(() -> none.findViewById(R.id.noMsgLL).getVisibility() == View.VISIBLE));
        // Once the list has been opened there is no unviewed message.
        assertFalse(PushMsgClickTraceManager.hasUnviewedMsg());
        sServer.mMessages.push(PHONE, "积分到账", "");
        // the half-hourly poll of the message box
        new MsgBoxReceiver().onReceive(mContext, new Intent());
        // The receiver's poll runs asynchronously; the flag becomes true once the new message has
        // been fetched.
        assertTrue(AppSteps.idleUntil(PushMsgClickTraceManager::hasUnviewedMsg));
    }

    @Test
    public void todaysRemindersShowTheVaccinesDueForTheChildBornToday() throws Exception {
        // the member adds a child on the member-info screen, born today (the picker's own date)
        FC_2201_MemberInfo info = Robolectric.buildActivity(FC_2201_MemberInfo.class,
                new Intent(mContext, FC_2201_MemberInfo.class)).setup().get();
        ((EditText) info.findViewById(R.id.baby_name)).setText("小宝");
        // Opens the birthday picker; its positive button then accepts the picker's initial date,
        // today.
        info.findViewById(R.id.baby_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picked date reach the screen before the child is submitted.
        ShadowLooper.idleMainLooper();
        info.findViewById(R.id.baby_submit).performClick();
        // The child counts as saved once getUserChild no longer returns null.
        assertTrue(AppSteps.idleUntil(() -> WinUserManager.getUserManager(mContext).getUserChild() != null));

        FC_1130LocalMsgsListActivity screen = open("mine_reminders", FC_1130LocalMsgsListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.acvt_fc1130_msgs_listview);
        // A child born today has two reminders due today.
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 2));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // Each row is built through the adapter at its header-offset position, so its texts
            // can be read without laying out the list.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            shown.add(((TextView) row.findViewById(R.id.item_fc_1130_msg_content)).getText().toString());
            // Each reminder is dated today, formatted as yyyy-MM-dd.
            assertEquals(UtilsDate.getCurrDate("yyyy-MM-dd"),
                    ((TextView) row.findViewById(R.id.item_fc_1130_msg_time)).getText().toString());
        }
        // The two vaccines must appear in this order: the first hepatitis B shot, then BCG.
        assertEquals(Arrays.asList("小宝今天该接种乙肝疫苗第一针了", "小宝今天该接种卡介苗了"), shown);
    }

    /** Hands a server action of a type 501-503 to its process; returns the notification on show, or null. */
    private Notification notify(int type, String msg, int pageType, String page) {
        // Builds the action with the given type, message, page type and page, and hands it
        // straight to Action501502503Process with no further argument.
        ActionItemModel action = new ActionItemModel();
        action.mType = type;
        action.mMsg = msg;
        action.mPageType = pageType;
        action.mPage = page;
        new Action501502503Process().processAction(type, action, null);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications posted so far are kept, so the last one is returned; when this call
        // posts nothing it is an earlier one, which the tests compare with assertSame.
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Taps the notification; returns the screen it starts. */
    private static Intent tap(Notification notification) throws Exception {
        // Sends the notification's PendingIntent as a tap would; the activity it starts is
        // recorded on the application's shadow.
        notification.contentIntent.send();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void actionOf502ComesBySyncAsANotificationWhoseTapOpensItsPage() throws Exception {
        // Queues a 502 action for PHONE whose page is the mine_qa tree code; it reaches the device
        // only through the sync service.
        sServer.mMessages.queueAction(PHONE, new JSONObject().put("type", 502).put("actionId", "n1")
                .put("msg", "您的问题有了新回答").put("page", "mine_qa").put("pagetype", ActionItemModel.PAGE_TYPE_TREECODE));
        // Runs the NaviActionService that the login's sync broadcast asked for; it fetches the
        // queued action.
        AppSteps.runSync(mContext);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one action.
        assertTrue(AppSteps.idleUntil(() -> Shadows.shadowOf(manager).getAllNotifications().size() == 1));
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // A 502 alert uses lights and sound but not vibration.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, shown.defaults);
        assertEquals("您的问题有了新回答", Shadows.shadowOf(shown).getContentText());

        Intent tapped = tap(shown);
        // The tap opens the launcher first, not the action's page.
        assertEquals(StartFragmentActivity.class.getName(), tapped.getComponent().getClassName());
        // the launcher it opens starts the main tabs and the action's page
        StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class, tapped).setup().get();
        // The start button may not exist yet when the launcher is set up, so it is waited for
        // before the click.
        assertTrue(AppSteps.idleUntil(() -> start.findViewById(R.id.welcome_start) != null));
        start.findViewById(R.id.welcome_start).performClick();
        Set<String> opened = new HashSet<String>();
        // The main tabs and the question list may start in either order, so both starts are
        // collected into a set.
        for (int i = 0; i < 2; i++) {
            opened.add(AppSteps.waitForNext(start).getComponent().getClassName());
        }
        assertEquals(new HashSet<String>(Arrays.asList(MainTabActivity.class.getName(),
                FCC100QuestionListActivity.class.getName())), opened);
    }

    @Test
    public void actionTypeChoosesTheAlertAndPageTypeTheScreen() throws Exception {
        // A 501 alert uses lights only.
        assertEquals(Notification.DEFAULT_LIGHTS,
                notify(501, "新品上市", ActionItemModel.PAGE_TYPE_TREECODE, "mine_qa").defaults);
        String url = "http://127.0.0.1:18080/web/index.html";
        // A 503 alert adds sound and vibration to the lights, and its web page type carries a URL
        // as the page.
        Notification web = notify(503, "会员日活动", ActionItemModel.PAGE_TYPE_WEB, url);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                web.defaults);
        // no message, or a type other than 501-503: nothing is shown
        assertSame(web, notify(502, null, ActionItemModel.PAGE_TYPE_TREECODE, "mine_qa"));
        assertSame(web, notify(504, "其它", ActionItemModel.PAGE_TYPE_TREECODE, "mine_qa"));

        Intent page = tap(web);
        // A web page type opens the web content activity, with the URL passed unchanged in the
        // contentdir extra.
        assertEquals(WinCordovaHelper.getWebContentActivity().getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("contentdir"));
    }

    @Test
    public void aContentActionsNotificationOpensItsDownloadedFileInAViewer() throws Exception {
        // the member's download list: its files download on their own
        WinProtocol302Helper.getWin302HelperManager().refreshDownloadList();
        // Download records are polled until the manual.txt row has completed; its md5 and
        // destination are then taken, and the cursor is closed on every poll.
        DownloadDBOperator downloads = DownloadDBOperator.getDownloadDBOperator(mContext);
        // The column order fixes the indexes read below: 0 is the task state, 1 the md5, 2 the
        // destination path.
        String[] columns = {"res_task_state", "res_md5", "res_dst"};
        String[] manual = new String[2];
        assertTrue(AppSteps.idleUntil(() -> {
            Cursor row = downloads.getDownloadByTags(columns, null, true, "res_url LIKE ?",
                    new String[] {"%/manual.txt"}, null);
            if (row.moveToFirst() && row.getInt(0) == DownloadRequest.STATE_COMPLETED) {
                manual[0] = row.getString(1);
                manual[1] = row.getString(2);
            }
            row.close();
            return manual[0] != null;
        }));

        // A content page type names the file by its md5; the tap has to resolve that to the
        // downloaded file.
        Intent open = tap(notify(502, "会员手册已更新", ActionItemModel.PAGE_TYPE_CONTENT, manual[0]));
        // The result is an implicit ACTION_VIEW intent with no component, so the system chooses
        // the viewer, and its data path is the file's destination.
        assertNull(open.getComponent());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(manual[1], open.getData().getPath());
    }

    @Test
    public void actionOf507ComesBySyncAndIsStoredWithItsOrderAndExpiryAndReplacedWhenSentAgain() throws Exception {
        // The extras carry an order, stored as the priority, and a period in days, stored as an
        // expiry date.
        JSONObject reminder = new JSONObject().put("type", 507).put("actionId", "r1").put("msg", "疫苗接种提醒")
                .put("extras", new JSONObject().put("order", "3").put("period", "30"));
        sServer.mMessages.queueAction(PHONE, reminder);
        // The same type and actionId are queued again with a new message; copying through toString
        // leaves the first JSON object unchanged.
        sServer.mMessages.queueAction(PHONE, new JSONObject(reminder.toString()).put("msg", "疫苗接种提醒（更新）"));
        AppSteps.runSync(mContext);

        Calendar expiry = Calendar.getInstance();
        // Expected expiry is today plus the 30-day period.
        expiry.add(Calendar.DATE, 30);
        String[] columns = {BaseDBColumns.ACTION_MSG, BaseDBColumns.ACTION_PRIORITY, BaseDBColumns.ACTION_EXPIRY};
        String where = BaseDBColumns.ACTION_TYPE + "=? and " + BaseDBColumns.ACTION_ID + "=? and " + BaseDBColumns.ACTION_MSG + "=?";
        // Waits until the updated message is stored under type 507 and id r1.
        assertTrue(AppSteps.idleUntil(() -> BaseDBOperator.getInstance(mContext).getActionRecord(columns, where,
                new String[] {"507", "r1", "疫苗接种提醒（更新）"}, null, null, null).getCount() == 1));
        // This query uses type and id only, so a leftover row with the first message would make
        // the count 2.
        Cursor stored = BaseDBOperator.getInstance(mContext).getActionRecord(columns,
                BaseDBColumns.ACTION_TYPE + "=? and " + BaseDBColumns.ACTION_ID + "=?", new String[] {"507", "r1"},
                null, null, null);
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("疫苗接种提醒（更新）", stored.getString(0));
        // The order "3" is stored as the integer 3.
        assertEquals(3, stored.getInt(1));
        // The expiry is compared in the form UtilsDate.getyyyyMMdd gives it.
        assertEquals(UtilsDate.getyyyyMMdd(expiry.getTimeInMillis()), stored.getString(2));
        stored.close();
    }

    /** Whether a message dialog with this text (its start) is on screen. */
    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View msg = dialog.findViewById(R.id.dlg_cmmn_alert_msg);
            // Only dialogs still showing count, and the match is on the text's start, since
            // success messages carry more text after it.
            if (dialog.isShowing() && msg != null && ((TextView) msg).getText().toString().startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** The form item view with this id, once the template has come. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T formItem(Activity screen, int id) throws Exception {
        // The apply button becoming visible is taken as the sign that the template has come.
        assertTrue(AppSteps.idleUntil(() -> screen.findViewById(R.id.applybtn).getVisibility() == View.VISIBLE));
        // the screen may ask for its template twice (on resume and when its node has loaded); the second reply
        // builds the form again, so the form is used once that reply is in too (half a second on this server)
        int[] steps = {0};
        // Runs 25 idleUntil steps, about 1.25 s of looper time (25 × 50 ms) and 0.5 s of real
        // pauses (25 × 20 ms); the return value is ignored because the count always passes 25.
        AppSteps.idleUntil(() -> ++steps[0] > 25);
        return (T) screen.findViewById(id);
    }

    /** Takes a photo for the form's photo item from a picture file, through the album and the cropper. */
    private static void addPhotoFromAlbum(Activity screen) throws Exception {
        File picture = new File(screen.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 × 80 PNG in the cache directory serves as the album's picture.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView photos = formItem(screen, R.id.gv_photos);
        // Position 0 of the photo grid opens the chooser for the picture's source.
        photos.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Item 1 of the chooser is the album, as the ACTION_PICK check below confirms.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Returns the file's URI as the album's result, after which the screen starts the cropper.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the cropper writes its picture where it is told
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // No cropper runs, so the test copies the picture itself to the path the crop intent gives
        // in EXTRA_OUTPUT.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The copy needs the output's parent directories to exist.
        cropped.getParentFile().mkdirs();
        Files.copy(picture.toPath(), cropped.toPath());
        // The crop result carries no data; the screen has to find the picture at the path it
        // named.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void formIsFilledKeptAsDraftAndSubmittedWithAPhoto() throws Exception {
        // The controller is kept so that leaving the screen can be played through its lifecycle
        // below.
        ActivityController<DocumentActivity> first = start("mine_form", DocumentActivity.class);
        ((EditText) formItem(first.get(), R.id.edit_value)).setText("李雷");
        ((RadioGroup) formItem(first.get(), R.id.radiogroup)).getChildAt(1).performClick();
        ((RatingBar) formItem(first.get(), R.id.ratingbar)).setRating(4);
        // leaving keeps the answers; the form opened again shows them
        first.pause().stop().destroy();
        // A new instance of the form has to show the draft kept when the first one was left.
        DocumentActivity again = open("mine_form", DocumentActivity.class);
        assertEquals("李雷", ((EditText) formItem(again, R.id.edit_value)).getText().toString());
        assertEquals(4, (int) ((RatingBar) formItem(again, R.id.ratingbar)).getRating());
        addPhotoFromAlbum(again);

        again.findViewById(R.id.applybtn).performClick();
        assertTrue(AppSteps.idleUntil(() -> sServer.mMessages.mSubmissions.size() == 1));
        MessageService.Submission sent = sServer.mMessages.mSubmissions.get(0);
        JSONArray data = sent.form.getJSONArray("data");
        // One data entry per form item, four in all: item 0 holds the name, item 1 the choice
        // whose first option key is month, item 2 the rating as the string "4".
        assertEquals(4, data.length());
        assertEquals("李雷", data.getJSONObject(0).getString("itemvalue"));
        assertEquals("month", data.getJSONObject(1).getJSONArray("itemoptions").getJSONObject(0).getString("itemkey"));
        assertEquals("4", data.getJSONObject(2).getString("itemvalue"));
        // One photo is sent with the form.
        assertEquals(1, sent.photos.size());
        assertTrue(AppSteps.idleUntil(() -> dialogShows("提交成功，获得")));
    }

    @Test
    public void formWithTheRequiredNameLeftEmptyIsNotSent() throws Exception {
        DocumentActivity screen = open("mine_form", DocumentActivity.class);
        ((RadioGroup) formItem(screen, R.id.radiogroup)).getChildAt(0).performClick();
        screen.findViewById(R.id.applybtn).performClick();
        // The expected toast is the doc_no_edit string filled in with the required item's label.
        String named = mContext.getString(R.string.doc_no_edit, "您的称呼");
        assertTrue(AppSteps.idleUntil(() -> ShadowToast.showedToast(named)));
        // Checked after the toast, so the refusal has already happened and nothing was sent.
        assertTrue(sServer.mMessages.mSubmissions.isEmpty());
    }

    @Test
    public void formShowsTheServersRefusalAndLeavesNoDraftOnceSent() throws Exception {
        ActivityController<DocumentActivity> form = start("mine_form", DocumentActivity.class);
        View apply = form.get().findViewById(R.id.applybtn);
        ((EditText) formItem(form.get(), R.id.edit_value)).setText("韩梅梅");
        // The pause and resume go through the screen's resume path again with the name already
        // typed in.
        form.pause().resume();
        // the server has since made the visit question required: it refuses and says why
        JSONObject visit = sServer.mMessages.mForms.get("F001").getJSONArray("params").getJSONObject(1);
        visit.put("required", "1");
        try {
            apply.performClick();
            // Waits for the refusal dialog and for the apply button to be enabled again, which the
            // retry below needs.
            assertTrue(AppSteps.idleUntil(() -> dialogShows("请填写：您多久到店一次？") && apply.isEnabled()));
        } finally {
            // Runs even when the wait fails, so the shared server's template is restored for later
            // tests.
            visit.remove("required");
        }
        // The retry goes through now that the visit question is optional again.
        apply.performClick();
        assertTrue(AppSteps.idleUntil(() -> sServer.mMessages.mSubmissions.size() == 1));
        assertTrue(AppSteps.idleUntil(() -> dialogShows("提交成功")));
        DocumentActivity again = open("mine_form", DocumentActivity.class);
        // Once sent, no draft remains, so the name field of a reopened form is empty.
        assertEquals("", ((EditText) formItem(again, R.id.edit_value)).getText().toString());
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (Object row : rows(list)) {
            titles.add(((Item379) row).title);
        }
        return titles;
    }

    private String customerId() {
        // The member's customerId from the server profile; questions are asked and matched under
        // it.
        return sServer.mUsers.mUsers.get(PHONE).profile.optString("customerId");
    }

    @Test
    public void myQuestionsListShowsTheServersAndOpensAnAnswer() throws Exception {
        // ask returns the question's JSON, whose itemId is used to answer it.
        String answered = sServer.mMessages.ask(customerId(), "积分可以换什么？", "想用积分换礼品").getString("itemId");
        sServer.mMessages.answer(answered, "积分可在商城兑换礼品和优惠券。");
        sServer.mMessages.ask(customerId(), "门店几点关门？", "周末也一样吗");
        FCC100QuestionListActivity screen = open("mine_qa", FCC100QuestionListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.questionList);
        // The list shows the questions in reverse of the order they were asked.
        assertTrue(AppSteps.idleUntil(() -> titles(list).equals(Arrays.asList("门店几点关门？", "积分可以换什么？"))));

        // Row 1 is the answered question.
        tapRow(list, 1);
        Intent next = AppSteps.waitForNext(screen);
        assertEquals(FCC110ViewAnswerActivity.class.getName(), next.getComponent().getClassName());
        FCC110ViewAnswerActivity answer = Robolectric.buildActivity(FCC110ViewAnswerActivity.class, next).setup().get();
        // the server's answer, and its other answered questions as related ones
        ListView relates = (ListView) answer.findViewById(R.id.qa_list_relates);
        assertTrue(AppSteps.idleUntil(() -> !rows(relates).isEmpty()));
        // The test never asked this title, so it comes from questions the server already holds.
        assertEquals("如何修改登录密码？", titles(relates).get(0));
        TextView text = (TextView) answer.findViewById(R.id.qa_answer_text);
        // The answer text ends with the server's answer, after whatever the screen shows in front
        // of it.
        assertTrue(text.getText().toString().endsWith("积分可在商城兑换礼品和优惠券。"));
    }

    @Test
    public void questionAskedFromTheListTitleBarAppearsInTheList() throws Exception {
        sServer.mMessages.ask(customerId(), "积分可以换什么？", "想用积分换礼品");
        FCC100QuestionListActivity screen = open("mine_qa", FCC100QuestionListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.questionList);
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 1));
        View ask = ((TitleBarView) screen.findViewById(R.id.title_bar)).getRightButton().getDefaultView();
        // Waits until the title bar's right button is visible before tapping it.
        assertTrue(AppSteps.idleUntil(() -> ask.getVisibility() == View.VISIBLE));
        ask.performClick();
        Intent next = AppSteps.waitForNext(screen);
        assertEquals(FCC300QANewActivity.class.getName(), next.getComponent().getClassName());
        FCC300QANewActivity form = Robolectric.buildActivity(FCC300QANewActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.inputTitle)).setText("会员卡丢了怎么办？");
        ((EditText) form.findViewById(R.id.inputDetail)).setText("需要补办吗");
        form.findViewById(R.id.buttonSubmit).performClick();
        // The question screen finishes itself after the submit, and then the server's record is
        // checked.
        assertTrue(AppSteps.idleUntil(form::isFinishing));
        JSONObject asked = sServer.mMessages.mQuestions.get(sServer.mMessages.mQuestions.size() - 1);
        // The question is filed under the member's customerId, with the detail as its content.
        assertEquals(customerId(), asked.getString("asker"));
        assertEquals("需要补办吗", asked.getString("content"));

        // back on the list, a pull (down and let go) refreshes it
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The down, a long downward move and the up go straight to onTouchEvent with zero times
        // and act as a pull.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
        // After the refresh the new question comes first.
        assertTrue(AppSteps.idleUntil(() -> titles(list).equals(Arrays.asList("会员卡丢了怎么办？", "积分可以换什么？"))));
    }

    @Test
    public void searchFiltersMyQuestionsAndAnUnansweredOneOffersAskingWhichNeedsADetail() throws Exception {
        // Asks a question and answers it at once, using the itemId that ask returns.
        sServer.mMessages.answer(sServer.mMessages.ask(customerId(), "积分可以换什么？", "礼品").getString("itemId"), "礼品");
        sServer.mMessages.ask(customerId(), "门店几点关门？", "周末也一样吗");
        FCC100QuestionListActivity screen = open("mine_qa", FCC100QuestionListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.questionList);
        assertTrue(AppSteps.idleUntil(() -> rows(list).size() == 2));
        ((EditText) screen.findViewById(R.id.qa_search_text)).setText(" 门店 ");
        // The filter applies as soon as the text is set, without a wait, and the spaces around the
        // query do not stop the match.
        assertEquals(Arrays.asList("门店几点关门？"), titles(list));

        // After filtering, row 0 is the unanswered question.
        tapRow(list, 0);
        FCC110ViewAnswerActivity answer = Robolectric.buildActivity(FCC110ViewAnswerActivity.class,
                AppSteps.waitForNext(screen)).setup().get();
        TextView text = (TextView) answer.findViewById(R.id.qa_answer_text);
        String none = mContext.getString(R.string.qa_no_answer);
        // An unanswered question shows the qa_no_answer text in place of an answer.
        assertTrue(AppSteps.idleUntil(() -> none.equals(text.getText().toString())));
        // its title bar asks a question too; a question without its detail is not sent
        ((TitleBarView) answer.findViewById(R.id.title_bar)).getRightButton().getDefaultView().performClick();
        FCC300QANewActivity ask = Robolectric.buildActivity(FCC300QANewActivity.class,
                AppSteps.waitForNext(answer)).setup().get();
        // The question count is taken before the submit so that an unchanged count proves nothing
        // was sent.
        int questions = sServer.mMessages.mQuestions.size();
        ((EditText) ask.findViewById(R.id.inputTitle)).setText("会员卡丢了怎么办？");
        ((EditText) ask.findViewById(R.id.inputDetail)).setText("  ");
        ask.findViewById(R.id.buttonSubmit).performClick();
        // A detail made only of spaces counts as empty, so the qa_input_full toast shows.
        assertTrue(AppSteps.idleUntil(() -> ShadowToast.showedToast(mContext.getString(R.string.qa_input_full))));
        assertEquals(questions, sServer.mMessages.mQuestions.size());
    }
}
