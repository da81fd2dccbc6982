/*
 * Tests the member centre tab and the screens it opens against one shared server, each test signed
 * in as a new member with its own mobile. Screens are built with AppSteps.start or Robolectric and
 * driven by clicks, dialogs through pickDate and clickInDialog, and results answered as the
 * started screen would. Results are checked against the member's server profile in mUser.profile,
 * the server's stores and the user info WinUserManager holds. Several tests follow a screen
 * through to what it saves: profile and address edits, a child, a coupon, check-ins and queued
 * points. Others cover refusals for a future birthday, a bad zip, a failed city request and a
 * second check-in on one day.
 */
package net.zenvotro.wincrm.frame.membermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.time.Clock;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.zenvotro.component.common.MainTabActivity;
import net.zenvotro.component.common.PointsUploader;
import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.CouponManager;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winif.SyncCallback;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.P396Manager;
import net.zenvotro.wincrm.frame.document.DocumentActivity;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2200_MemberInfo;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2206_MemberInfo_PerfectInfo;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2206_MemberInfo_Show;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2300_QueryScore;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_CheckinPerDayActivity;
import net.zenvotro.wincrm.frame.membermgr.aiyingshi.FC_AYS_AddChildActivity;
import net.zenvotro.wincrm.frame.membermgr.aiyingshi.FC_AYS_MemberInfoActivity;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2203_MyQRCode;
import net.zenvotro.winscanner.utils.QRCodeHelper;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.MemberService;
import standin.StandInServer;
import standin.UserService;

/** The member centre tab and the screens it opens, as a signed-in member uses them. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
        // Puts the server's check-in clock back on system time: one test moves it a day ahead, and
        // the server outlives each test.
        sServer.mMembers.mClock = Clock.systemDefaultZone();
    }

    private static StandInServer sServer;
    /**
     * Formatted to four digits: the first test gets suffix "0000", the next "0001", so no two
     * tests in a run register the same mobile on the shared server.
     */
    private static int sNextMobile = 0;
    private Context mContext;
    /**
     * The member as the server holds it. Tests read and write its profile JSON directly to set up
     * or check server state.
     */
    private UserService.User mUser;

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
        mUser = AppSteps.signIn(mContext, sServer, "1380000" + String.format("%04d", sNextMobile++));
    }

    @Test
    public void memberCentreShowsTheMemberAndOpensItsScreens() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                ResourceObjBase.getMainTabIntent(mContext)).setup().get();
        // The tab's index is the position of "tab_member" among the root resource's children.
        main.getTabManager().showCurrentPage(new ResourceObject("root").getAllChilds().indexOf("tab_member"));
        ShadowLooper.idleMainLooper();
        List<TabSpecInterface> pages = main.getTabManager().getIfvViews();
        // The page just shown is taken as the last entry of getIfvViews, and its layout view is
        // searched for the fields.
        View tab = ((IFVView) pages.get(pages.size() - 1)).getLayoutView();
        String mobile = mUser.profile.getString("mobile");
        assertEquals(mobile, ((TextView) tab.findViewById(R.id.member_number_value)).getText().toString());
        // the page's node has loaded: its rows are shown
        assertTrue(AppSteps.idleUntil(() -> ((ListView) tab.findViewById(R.id.list)).getCount() > 0));
        // a row's label lies on the screen (these rows have no image: the label is alone)
        assertTrue(AppSteps.idleUntil(() -> AppSteps.find(tab, "积分查询") != null));
        int[] label = new int[2];
        AppSteps.find(tab, "积分查询").getLocationOnScreen(label);
        // The label's left edge must be at 0 or more, and its right edge, left plus width, within
        // the tab: a label at x 300 with width 120 needs a tab at least 420 wide.
        assertTrue(label[0] >= 0 && label[0] + AppSteps.find(tab, "积分查询").getWidth() <= tab.getWidth());

        tab.findViewById(R.id.profile).performClick();
        // The tab lives inside MainTabActivity, so the screens its clicks open are read from main.
        assertEquals(FC_2200_MemberInfo.class.getName(), AppSteps.waitForNext(main).getComponent().getClassName());
        tab.findViewById(R.id.checkinperday).performClick();
        Intent checkin = AppSteps.waitForNext(main);
        assertEquals(FC_CheckinPerDayActivity.class.getName(), checkin.getComponent().getClassName());
        // The check-in screen receives the long description of "mbr_info" as its "rule" extra.
        assertEquals(new ResourceObject("mbr_info").getResData().getLongDesc(), checkin.getStringExtra("rule"));
        // the node's children are the rows
        int score = new ResourceObject("tab_member").getAllChilds().indexOf("mbr_score");
        ((ListView) tab.findViewById(R.id.list)).performItemClick(null, score, score);
        assertEquals(FC_2300_QueryScore.class.getName(), AppSteps.waitForNext(main).getComponent().getClassName());

        // the server's profile changes; a reload and the profile-changed broadcast show it
        mUser.profile.put("lastName", "林晓");
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals.
        final Response[] reply = new Response[1];
        WinUserManager.getUserManager(mContext).loadUserInfo(new IRequestListener() {
            @Override
            public void onUserRequestResult(Response response, String msg, Object result) {
                reply[0] = response;
            }
        });
        assertTrue(AppSteps.idleUntil(() -> reply[0] != null));
        // Sent only after the reload has answered, so the tab redraws with the new name.
        mContext.sendBroadcast(new Intent(WinUserManager.ACTION_USER_PROFILE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("林晓", ((TextView) tab.findViewById(R.id.name_value)).getText().toString());
    }

    @Test
    public void memberGridShowsTheMemberAndItsCellsOpenTheirScreens() throws Exception {
        Activity page = AppSteps.start(DocumentActivity.class, AppSteps.open("mbr_grid"));
        assertEquals(mUser.profile.getString("mobile"),
                ((TextView) page.findViewById(R.id.nickname)).getText().toString());
        GridView grid = (GridView) page.findViewById(R.id.gv_images);
        List<String> cells = new ResourceObject("mbr_grid").getAllChilds();
        // The adapter counts more items than there are cells, since the header takes grid
        // positions too. The wait also covers the adapter not being set yet.
        assertTrue(AppSteps.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > cells.size()));
        // the header fills the first row of two cells
        grid.performItemClick(null, 2 + cells.indexOf("mbr_grid_score"), 0);
        assertEquals(FC_2300_QueryScore.class.getName(), AppSteps.waitForNext(page).getComponent().getClassName());
    }

    /** Answers the activity's last request for a result, as the started screen would. */
    private static Intent answer(Activity activity, Intent result) throws Exception {
        // receiveResult needs the very intent the activity started, so the result is matched to
        // its request.
        Intent request = AppSteps.waitForNext(activity);
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return request;
    }

    @Test
    public void editedProfileIsSavedAndComesBackFromTheServer() throws Exception {
        // the device's clock shows today (the host starts it in 1970), so the birthday check has a today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        FC_2200_MemberInfo info = AppSteps.start(FC_2200_MemberInfo.class,
                new Intent(mContext, FC_2200_MemberInfo.class));
        ((EditText) info.findViewById(R.id.name_input)).setText("林晓");
        info.findViewById(R.id.birthday).findViewById(R.id.display).performClick();
        // Calendar months are zero-based: GregorianCalendar(1990, 2, 5) is the fifth of March
        // 1990, saved below as "19900305".
        pickDate(new GregorianCalendar(1990, 2, 5));
        info.findViewById(R.id.province_input).performClick();
        // Accepts the area dialog's preselected choice; the city it puts on screen is compared
        // with the saved cityId later.
        clickInDialog(R.id.win_dialog_right_btn);
        ((EditText) info.findViewById(R.id.address_input)).setText("天河路1号");
        ((EditText) info.findViewById(R.id.zipcode_input)).setText("510000");
        // the avatar: a picture from the album, then cropped
        info.findViewById(R.id.photo_input).performClick();
        BottomMenuWindow menu = (BottomMenuWindow) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        // The menu's first button leads to the album pick that is answered next.
        menu.getView_btn1().performClick();
        // The first answer gives the album a picture's content uri. The second gives a 250 by 250
        // bitmap under "data", and the request it answers must be the crop action.
        answer(info, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        Intent crop = answer(info, new Intent().putExtra("data", picture));
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // The save is checked both in the server's profile and in the local user info.
        info.findViewById(R.id.update_userinfo).performClick();
        WinUserManager users = WinUserManager.getUserManager(mContext);
        assertTrue(AppSteps.idleUntil(() -> "林晓".equals(users.getUserInfo().getLastName())));
        JSONObject saved = mUser.profile;
        assertEquals("19900305", saved.getString("birthday"));
        JSONObject address = saved.getJSONArray("addresses").getJSONObject(0);
        assertEquals("天河路1号", address.getString("address1"));
        assertEquals("510000", address.getString("zip"));
        // AreaDBWrapper turns the saved cityId back into a name, which must equal the city shown
        // on screen.
        assertEquals(((TextView) info.findViewById(R.id.city_input)).getText().toString(),
                AreaDBWrapper.getInstance(null).getCityNameById(address.getString("cityId")));
        String headPic = saved.getString("headPic");
        // The file name after the last '/' must be a key the server stored: a headPic ending in
        // "/a.jpg" gives "a.jpg".
        assertTrue(sServer.mMembers.mFiles.containsKey(headPic.substring(headPic.lastIndexOf('/') + 1)));
        assertTrue(AppSteps.idleUntil(() -> headPic.equals(users.getUserInfo().getHeadPic())));
    }

    /** Waits for a dialog showing this message. */
    private static void assertDialog(String message) throws Exception {
        // The wait's result is not asserted. The assertEquals after it reports whichever text is
        // showing when the wait ends.
        AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && message.equals(dialogText(ShadowDialog.getLatestDialog())));
        assertEquals(message, dialogText(ShadowDialog.getLatestDialog()));
    }

    private static String dialogText(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(R.id.dlg_cmmn_alert_msg);
        // Null when the latest dialog has no message view, as with a date picker, so the wait
        // keeps going.
        return message == null ? null : message.getText().toString();
    }

    private static void clickInDialog(int button) {
        // Idling first lets a dialog posted by the last click exist, and idling after lets the
        // button's effects run.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileShownThenCompletedAndReported() throws Exception {
        FC_2206_MemberInfo_Show show = AppSteps.start(FC_2206_MemberInfo_Show.class,
                AppSteps.open("mbr_profile"));
        assertEquals(mUser.profile.getString("mobile"),
                ((TextView) show.findViewById(R.id.meminfo_profile_name)).getText().toString());
        ((TitleBarView) show.findViewById(R.id.title_bar)).getRightButton().getDefaultView().performClick();
        Intent edit = AppSteps.waitForNext(show);
        FC_2206_MemberInfo_PerfectInfo perfect = AppSteps.start(FC_2206_MemberInfo_PerfectInfo.class, edit);
        ((EditText) perfect.findViewById(R.id.user_name)).setText("周敏");
        perfect.findViewById(R.id.user_infos_save).performClick();
        // the school is asked for before anything is sent
        assertDialog(perfect.getString(R.string.member_hint_university));
        clickInDialog(R.id.win_dialog_one_btn);
        ((EditText) perfect.findViewById(R.id.user_university)).setText("华南理工大学");
        ((EditText) perfect.findViewById(R.id.user_college)).setText("化学学院");
        ((EditText) perfect.findViewById(R.id.user_major)).setText("应用化学");
        perfect.findViewById(R.id.user_infos_save).performClick();
        // The new name must reach the server's profile before the success dialog is checked.
        assertTrue(AppSteps.idleUntil(() -> "周敏".equals(mUser.profile.optString("lastName"))));
        assertDialog(perfect.getString(R.string.member_info_update_ok));
        clickInDialog(R.id.win_dialog_one_btn);
        // perfect sets RESULT_OK once the success dialog is closed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(perfect).getResultCode());
        // Handing show an OK result for the edit intent makes it display the saved name and
        // university.
        Shadows.shadowOf(show).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("周敏", ((TextView) show.findViewById(R.id.user_name)).getText().toString());
        assertEquals("华南理工大学", ((TextView) show.findViewById(R.id.user_university)).getText().toString());
    }

    @Test
    public void savingAProfileWithAStoredBirthdayAndNoEditSendsNothing() throws Exception {
        // The first province and the first city give the stored address codes the area tables
        // know.
        String province = AreaManager.getInstance(mContext).getAllProvince(AreaManager.AREA_FILE).get(0).getCode();
        String city = AreaDBWrapper.getInstance(null).getCities().get(0).getCode();
        mUser.profile.put("lastName", "林晓").put("gender", "Mr").put("birthday", "19900305")
                .put("addresses", new JSONArray().put(new JSONObject().put("isDefault", true)
                        .put("provinceId", province).put("cityId", city)
                        .put("address1", "天河路1号").put("zip", "510000")));
        // The server profile is loaded into the local user info before the screen opens, so the
        // screen starts from complete stored data.
        AppSteps.send(WinUserManager.getUserManager(mContext)::loadUserInfo);
        FC_2200_MemberInfo info = AppSteps.start(FC_2200_MemberInfo.class,
                new Intent(mContext, FC_2200_MemberInfo.class));
        info.findViewById(R.id.update_userinfo).performClick();
        String unchanged = info.getString(R.string.member_info_no_update);
        // Pressing save without an edit shows the member_info_no_update toast.
        assertTrue(AppSteps.idleUntil(() -> unchanged.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myQrCodeCarriesTheMembersId() throws Exception {
        FC_2203_MyQRCode page = AppSteps.start(FC_2203_MyQRCode.class, AppSteps.open("mbr_qrcode"));
        ImageView qr = (ImageView) page.findViewById(R.id.act_mmbr_fc_2202_qr);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // QRCodeHelper reads the drawn bitmap back, and the text must be the member's customerId.
        assertEquals(mUser.profile.getString("customerId"), QRCodeHelper.scanQRCodeImage(code));
    }

    @Test
    public void deliveryAddressIsSavedAndTheScreenCloses() throws Exception {
        EditAddressActivity edit = AppSteps.start(EditAddressActivity.class, AppSteps.open("mbr_address"));
        edit.findViewById(R.id.addressET).performClick();
        // Accepting the dialog's default fills addressET, and that text is expected as address1 on
        // the server.
        clickInDialog(R.id.win_dialog_right_btn);
        String address = ((TextView) edit.findViewById(R.id.addressET)).getText().toString();
        ((EditText) edit.findViewById(R.id.codeET)).setText("P0571");
        ((TitleBarView) edit.findViewById(R.id.title_bar)).getRightButton().getDefaultView().performClick();
        // The screen finishing is the sign that the save went through.
        assertTrue(AppSteps.idleUntil(edit::isFinishing));
        JSONObject saved = mUser.profile;
        assertEquals(address, saved.getJSONArray("addresses").getJSONObject(0).getString("address1"));
        assertEquals("P0571", saved.getString("cardNo"));
    }

    @Test
    public void aiyingshiInfoShowsTheMemberAndAnAddedChild() throws Exception {
        FC_AYS_MemberInfoActivity info = AppSteps.start(FC_AYS_MemberInfoActivity.class,
                AppSteps.open("mbr_ays"));
        assertEquals(mUser.profile.getString("mobile"),
                ((TextView) info.findViewById(R.id.ays_memberinfo_phone_view)).getText().toString());
        info.findViewById(R.id.ays_memberinfo_childs_add_view).performClick();
        FC_AYS_AddChildActivity add = AppSteps.start(FC_AYS_AddChildActivity.class, AppSteps.waitForNext(info));
        ((EditText) add.findViewById(R.id.baby_name)).setText("豆豆");
        add.findViewById(R.id.baby_birthday).performClick();
        // Today's date passes the date checks.
        pickDate(Calendar.getInstance());
        add.findViewById(R.id.baby_submit).performClick();
        assertTrue(AppSteps.idleUntil(add::isFinishing));
        assertEquals("豆豆", mUser.profile.getJSONArray("customerBabyInfo").getJSONObject(0).getString("name"));
        ViewGroup children = (ViewGroup) info.findViewById(R.id.ays_memberinfo_childs_layout);
        // The info screen shows the child row on its own, without being reopened.
        assertEquals(1, children.getChildCount());
        assertEquals("豆豆", ((TextView) children.findViewById(R.id.ays_child_name)).getText().toString());
    }

    @Test
    public void theCityListIsAskedForAgainAfterAFailedRequest() throws Exception {
        // The server refuses the first request of protocol 396 with ERR_TOKEN. getProvinces is
        // null right after getInstance and non-null only once a later request has succeeded.
        sServer.refuseOnce(396, UserService.ERR_TOKEN);
        P396Manager cities = P396Manager.getInstance();
        assertNull(cities.getProvinces());
        assertTrue(AppSteps.idleUntil(() -> cities.getProvinces() != null));
    }

    @Test
    public void staffInfoShowsTheMemberAndExitSignsOut() throws Exception {
        Activity host = AppSteps.start(DocumentActivity.class, AppSteps.open("mbr_staff"));
        assertEquals(mUser.profile.getString("mobile"),
                ((TextView) host.findViewById(R.id.mmbr_phone)).getText().toString());
        host.findViewById(R.id.mmbr_exit).performClick();
        // Confirms the exit. The user info WinUserManager holds is then null.
        clickInDialog(R.id.win_dialog_right_btn);
        assertNull(WinUserManager.getUserManager(mContext).getUserInfo());
    }

    @Test
    public void couponIsUsedOnlyWithItsPassword() throws Exception {
        Activity host = AppSteps.start(DocumentActivity.class, AppSteps.open("mbr_coupons"));
        ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
        // Two coupon pages. The click hits the first imgView the pager finds.
        assertTrue(AppSteps.idleUntil(() -> pager.getAdapter().getCount() == 2));
        pager.findViewById(R.id.imgView).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.use_coupon_pwd_et);
        String name = ((TextView) dialog.findViewById(R.id.use_coupon_title)).getText().toString();
        // A wrong password gives an error toast and leaves the dialog open. The right password is
        // the sap code in the resource data of "mbr_coupon_1".
        password.setText("0000");
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.mmbr_coupon_err_pwd, name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        password.setText(new ResourceObject("mbr_coupon_1").getResData().getSapCode());
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.mmbr_coupon_used_succ, name), ShadowToast.getTextOfLatestToast());
        assertTrue(CouponManager.getCouponManager(host).isCouponUsed("mbr_coupon_1"));
    }

    @Test
    public void checkInThenQueryTheScore() throws Exception {
        Activity tab = AppSteps.start(Activity.class, new Intent());
        // the check-in row runs its execute-FC
        new NaviEngine(null, new ResourceObject("mbr_checkin"), tab).doAction();
        assertTrue(AppSteps.idleUntil(() -> sServer.mMembers.mMembers.get(mUser.profile.getString("customerId"))
                .checkins.size() == 1));
        assertDialog(tab.getString(R.string.checkin_success));
        // The dialog's left button leads to the score screen, which is built from the intent it
        // started.
        clickInDialog(R.id.win_dialog_left_btn);
        FC_2300_QueryScore score = AppSteps.start(FC_2300_QueryScore.class, AppSteps.waitForNext(tab));
        TextView total = (TextView) score.findViewById(R.id.total_score);
        // the total the server now holds, after the refresh
        assertTrue(AppSteps.idleUntil(() -> total.getText().toString()
                .equals(tab.getString(R.string.member_score_all_score) + "5")));
    }

    @Test
    public void queuedPointsAreUploadedTogether() throws Exception {
        // points the scan screens queued while the upload failed
        M429UserPoint first = new M429UserPoint("1", "QR-7001", "", "");
        // Two points are queued and uploaded in one call. Afterwards none is left, and the
        // server's total for the member reads "20".
        PointsUploader.addUploadTask(first);
        PointsUploader.addUploadTask(new M429UserPoint("1", "QR-7002", "", ""));
        final Boolean[] done = new Boolean[1];
        SyncCallback callback = new SyncCallback() {
            @Override
            public void onResult(boolean success, String userData) {
                done[0] = success;
            }
        };
        PointsUploader.uploadAllTasks(callback, mContext);
        assertTrue(AppSteps.idleUntil(() -> done[0] != null));
        assertTrue(done[0]);
        assertEquals(0, PointsUploader.count());
        sServer.mMembers.refreshPoints(mUser);
        assertEquals("20", mUser.profile.optString("totalPoints"));
        // a batch the server refuses stays queued
        PointsUploader.addUploadTask(first);
        done[0] = null;
        PointsUploader.uploadAllTasks(callback, mContext);
        assertTrue(AppSteps.idleUntil(() -> done[0] != null));
        assertFalse(done[0]);
        assertEquals(1, PointsUploader.count());
    }

    @Test
    public void aPointQueuedDuringAnUploadStaysQueued() throws Exception {
        PointsUploader.addUploadTask(new M429UserPoint("1", "QR-7003", "", ""));
        M429UserPoint second = new M429UserPoint("1", "QR-7004", "", "");
        final Boolean[] done = new Boolean[1];
        // the server answers after this block, so the second point is queued during the upload
        synchronized (sServer.mScans) {
            PointsUploader.uploadAllTasks((success, userData) -> done[0] = success, mContext);
            PointsUploader.addUploadTask(second);
        }
        assertTrue(AppSteps.idleUntil(() -> done[0] != null));
        assertTrue(done[0]);
        // The one point left is the second, queued during the upload, and it is then taken off the
        // queue.
        assertEquals(1, PointsUploader.count());
        PointsUploader.removeTask(second);
    }

    @Test
    public void birthdaysAfterTodayAndBadZipsAreRefused() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Calendar.add rolls over month and year ends, so tomorrow is always one day after today.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // the member info screen refuses the date itself
        FC_2200_MemberInfo info = AppSteps.start(FC_2200_MemberInfo.class,
                new Intent(mContext, FC_2200_MemberInfo.class));
        info.findViewById(R.id.birthday).findViewById(R.id.display).performClick();
        pickDate(tomorrow);
        // Refused on the screen itself, before any request is sent.
        assertDialog(info.getString(R.string.member_info_invalid_birthday));
        // a zip of six characters that are not all digits is the server's to refuse
        ((EditText) info.findViewById(R.id.name_input)).setText("林晓");
        info.findViewById(R.id.birthday).findViewById(R.id.display).performClick();
        pickDate(new GregorianCalendar(1990, 2, 5));
        info.findViewById(R.id.province_input).performClick();
        clickInDialog(R.id.win_dialog_right_btn);
        ((EditText) info.findViewById(R.id.address_input)).setText("天河路1号");
        ((EditText) info.findViewById(R.id.zipcode_input)).setText("51000A");
        info.findViewById(R.id.update_userinfo).performClick();
        assertDialog(ErrorInfoConstants.getErrMsg(MemberService.ERR_ZIP));
        // the profile page sends any date; the server refuses one after today
        FC_2206_MemberInfo_PerfectInfo perfect = AppSteps.start(FC_2206_MemberInfo_PerfectInfo.class,
                new Intent(mContext, FC_2206_MemberInfo_PerfectInfo.class));
        // All four text fields are filled so the screen's own hint for the school does not stop
        // the save.
        for (int field : new int[] {R.id.user_name, R.id.user_university, R.id.user_college, R.id.user_major}) {
            ((EditText) perfect.findViewById(field)).setText("周敏");
        }
        perfect.findViewById(R.id.user_birthday_layout).performClick();
        pickDate(tomorrow);
        perfect.findViewById(R.id.user_infos_save).performClick();
        assertDialog(ErrorInfoConstants.getErrMsg(MemberService.ERR_BIRTHDAY));
        // Since the server refused the save, the profile still has no birthday.
        assertFalse(mUser.profile.has("birthday"));
    }

    private static void pickDate(Calendar day) {
        // The cast fails if the latest dialog is not a date picker. updateDate takes the
        // zero-based month just as Calendar.MONTH gives it, so no conversion is needed.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theServerRefusesASecondCheckInOnOneDay() throws Exception {
        // The "rule" extra is given empty; the screen's rule text is not what this test checks.
        Intent intent = new Intent(mContext, FC_CheckinPerDayActivity.class).putExtra("rule", "");
        FC_CheckinPerDayActivity checkin = AppSteps.start(FC_CheckinPerDayActivity.class, intent);
        TextView result = (TextView) checkin.findViewById(R.id.checkin_result);
        checkin.findViewById(R.id.checkin_btn).performClick();
        // The first check-in shows the done text with "1" and "5".
        assertTrue(AppSteps.idleUntil(() -> checkin.getString(R.string.mmbr_checkin_done, "1", "5")
                .equals(result.getText().toString())));
        // again on the same day: from the page, then from the member centre's check-in row
        checkin.findViewById(R.id.checkin_btn).performClick();
        assertDialog(ErrorInfoConstants.getErrMsg(MemberService.ERR_CHECKED_IN));
        // After the refusal the button stays enabled.
        assertTrue(checkin.findViewById(R.id.checkin_btn).isEnabled());
        new NaviEngine(null, new ResourceObject("mbr_checkin"), checkin).doAction();
        assertDialog(checkin.getString(R.string.checkin_failed));
        // the next day counts on
        sServer.mMembers.mClock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1));
        checkin.findViewById(R.id.checkin_btn).performClick();
        assertTrue(AppSteps.idleUntil(() -> checkin.getString(R.string.mmbr_checkin_done, "2", "5")
                .equals(result.getText().toString())));
    }
}
