/*
 * Exercises the barcode and QR scanner screens and the app screens that start them, under
 * Robolectric, with a back camera registered and a local protocol server started once per class. A
 * scan is simulated in steps. A screen starts the scanner, open builds that activity, and
 * surfaceUp fires the preview surface callbacks so the camera opens. show then feeds the camera's
 * preview callback an NV21 frame drawn from a generated code image, until the scanner finishes or
 * broadcasts a result. scanFor hands the scanner's result back to the screen that asked for it.
 * Screens reached through the resource tree need loadTree first, and member screens also need
 * login.
 */
package net.zenvotro.winscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.fentarel.TitleBarViewSample;
import cn.fentarel.ZXingTestActivity;
import net.zenvotro.component.common.db.ScanDBOperator;
import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.AcvtDetails;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.winscanner.application.scan.QREncrypt;
import net.zenvotro.winscanner.application.scan.ScanPromotionResultActivity;
import net.zenvotro.winscanner.application.scan.TSKFCodeUtils;
import net.zenvotro.winscanner.application.scan.barscan.FC_3140_ProductInfoActivity;
import net.zenvotro.winscanner.application.scan.barscan.ProductInfoErrorActivity;
import net.zenvotro.winscanner.old.CameraManager;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The scanner screens and the screens built on them, opened as the program opens them. The camera is the host's
 * stand-in: the test hands its preview callback frames that show a real code, and zxing reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * The member that login registers; the business-card test also uses this number as the
     * contact's phone.
     */
    private static final String PHONE = "13900000012";
    /**
     * Shared by every test; setUp empties its member, outbox and scan tables before each one.
     */
    private static StandInServer sServer;
    private Context mContext;
    /**
     * A plain activity that launches screens, so tests read what it started through
     * getNextStartedActivity.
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

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is back-facing; the no-camera test clears it again.
        ShadowCamera.addCameraInfo(0, back);
        // the scan line's animation would keep the looper busy: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        sServer.mUsers.mUsers.clear();
        sServer.mUsers.mOutbox.clear();
        sServer.mScans.mScans.clear();
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---- the camera and the screens

    /** Opens the screen the intent names as the system would and lets it lay out. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name its component explicitly, because the class is loaded by that name.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // One second of main-looper time lets the screen lay out and run its posted startup work.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The scanner's preview surface comes up: the scanner opens the camera when it can. */
    private static void surfaceUp(Activity scanner) {
        SurfaceView surface = find(scanner.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that changes the holder's callback list does not
        // disturb the loop. Each callback gets created before changed, in that order.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        }
    }

    /**
     * The preview comes up and the camera delivers frames that show the code until the scanner answers (finishes or
     * broadcasts). scanner holds the preview; camera user holds the camera manager (the scanner, unless embedded).
     */
    private static void show(Activity scanner, Activity cameraUser, Bitmap code) throws Exception {
        surfaceUp(scanner);
        // The first CameraManager field the camera user declares. For an embedded scanner that is
        // the inner activity, not the one that holds the preview.
        CameraManager cameras = field(cameraUser, CameraManager.class);
        assertTrue(AppSteps.idleUntil(cameras::isAlive));
        // Built once: the frame has the camera's resolution and places the code inside the framing
        // rectangle.
        byte[] frame = frame(code, cameras.getCameraResolution(), cameras.getFramingRectInPreview());
        // The broadcast count before feeding, so a new result is detected even after earlier scans
        // in the same test have broadcast.
        int sent = broadcasts().size();
        assertTrue(AppSteps.idleUntil(() -> {
            // The camera is read again on every poll, because it may open only after the manager
            // is alive. Polls where it is still null deliver no frame.
            Camera camera = field(cameras, Camera.class);
            if (camera != null) {
                Shadows.shadowOf(camera).invokePreviewCallback(frame);
            }
            // Polling stops once the screen that owns the camera finishes or a new scan-result
            // broadcast has been added.
            return cameraUser.isFinishing() || broadcasts().size() > sent;
        }));
    }

    /** Runs the scanner the screen started for a result on the code and hands its answer back to the screen. */
    private static void scanFor(Activity screen, Bitmap code) throws Exception {
        // The screen must just have started the scanner; this takes that request off its started
        // list.
        Intent request = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity scanner = open(request);
        show(scanner, scanner, code);
        // Passes the scanner's result code and intent back with the same request, the way the
        // system delivers an activity result.
        Shadows.shadowOf(screen).receiveResult(request, Shadows.shadowOf(scanner).getResultCode(),
                Shadows.shadowOf(scanner).getResultIntent());
    }

    /**
     * An NV21 frame of the camera's size showing the code upright on the portrait screen inside the framing
     * rectangle (given in the turned frame): the sensor lies a quarter turn off, so screen row r, column c is
     * sensor row (height - 1 - c), column r.
     */
    private static byte[] frame(Bitmap code, Point size, Rect rect) {
        int w = size.x;
        int h = size.y;
        // NV21 size: a w*h luma plane followed by a chroma plane half that size.
        byte[] frame = new byte[w * h * 3 / 2];
        // A chroma value of 128 means no colour.
        Arrays.fill(frame, (byte) 128);
        // Then the whole luma plane is set to white.
        Arrays.fill(frame, 0, w * h, (byte) 255);
        // The largest whole scale that fits the code inside the rectangle, never below 1. For
        // example, a 200x200 code in a 420x460 rectangle gives min(2, 2) = 2.
        int scale = Math.max(1, Math.min(rect.width() / code.getWidth(), rect.height() / code.getHeight()));
        // top and left centre the scaled code on the rectangle's centre.
        int top = rect.centerY() - code.getHeight() * scale / 2;
        int left = rect.centerX() - code.getWidth() * scale / 2;
        for (int r = 0; r < code.getHeight() * scale; r++) {
            for (int c = 0; c < code.getWidth() * scale; c++) {
                // Luma is taken from the red channel of the black-and-white code and written at
                // the turned position: scaled column c and row r go to sensor row h-1-left-c,
                // column top+r. For example, with h = 480, left = 40 and c = 0, that is sensor row
                // 439.
                frame[(h - 1 - left - c) * w + top + r] = (byte) Color.red(code.getPixel(c / scale, r / scale));
            }
        }
        return frame;
    }

    private static Bitmap qr(String text) {
        // A 200-pixel QR image drawn by the app's own helper.
        return WinScannerHelper.createQrCodeBitmap(text, 200);
    }

    private static Bitmap barcode(String text) {
        // A 240 by 60 one-dimensional code image drawn by the app's own helper.
        return WinScannerHelper.createODBitmap(text, 240, 60, 0, 0, false);
    }

    /** An EAN-13 image (the app's helpers draw CODE_128 only). */
    private static Bitmap ean13(String digits) throws Exception {
        // zxing encodes the digits at 200 by 60, and the bit matrix is then painted pixel by
        // pixel, with set bits in black.
        BitMatrix matrix = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 200, 60);
        Bitmap image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return image;
    }

    /** The scan results broadcast so far. */
    private static List<Intent> broadcasts() {
        List<Intent> results = new ArrayList<>();
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only scan-result broadcasts count; any other broadcast is ignored.
            if ("net.zenvotro.scan.result".equals(sent.getAction())) {
                results.add(sent);
            }
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<T> type) throws Exception {
        // Looks only at fields declared by the owner's own class, not inherited ones. It returns
        // the first field whose type equals the given class exactly, or null if there is none.
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (f.getType() == type) {
                f.setAccessible(true);
                return (T) f.get(owner);
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertAnswer(String content, Intent answer) {
        // An answer carries the text that was read under content and a non-empty image under
        // bitmap.
        assertEquals(content, answer.getStringExtra("content"));
        assertTrue(answer.getByteArrayExtra("bitmap").length > 0);
    }

    // ---- the app around the screens

    /** Loads the bundled resource tree as the first start does. */
    private void loadTree() throws Exception {
        final boolean[] done = new boolean[1];
        // Only onInitDone matters here; progress reports are ignored.
        new Initiator(mContext).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                done[0] = true;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        assertTrue(AppSteps.idleUntil(() -> done[0]));
    }

    /** The screen a node of the tree opens, as a tap on it does. */
    private <T extends Activity> T node(String treecode) throws Exception {
        // Runs the node's action from the caller activity, then opens whatever that action
        // started.
        new NaviEngine(null, new ResourceObject(treecode), mCaller).doAction();
        return open(Shadows.shadowOf(mCaller).getNextStartedActivity());
    }

    /** A member registered on the server and logged in (102) as the member login screens do it. */
    private void login() throws Exception {
        AppSteps.fetchNavi(mContext);
        AppSteps.registerMember(mContext, sServer, PHONE, "secret1");
        // Logs in with the hashed password. The callback is left empty, and the wait below checks
        // the login state instead.
        WinUserManager.getUserManager(mContext).login102(PHONE, WinProtocolBase.hashString("secret1"),
                (response, msg, result) -> { });
        assertTrue(AppSteps.idleUntil(() -> WinUserManager.getUserManager(mContext).isLogin()));
    }

    /** The promotion scan screen of a campaign, opened as the document form opens it once the form is sent. */
    private Intent promotion() {
        AcvtDetails acvt = new AcvtDetails();
        acvt.setActivitiesid("A100");
        acvt.setActivitiesname("春季促销");
        // Two allowed code prefixes separated by a semicolon; the promotion tests use codes under
        // each of them.
        acvt.sku = "6901234;6920000";
        Bundle args = new Bundle();
        args.putSerializable("acvt", acvt);
        Intent intent = new Intent(mCaller, WinScannerHelper.getSalesPromotionScanAcvivity());
        intent.putExtra("bundledata", args);
        return intent;
    }

    private static ScannerParam param(boolean qr) {
        ScannerParam sp = new ScannerParam();
        sp.scanQR = qr;
        // QR and one-dimensional scanning are set to opposite values, so each scanner reads one
        // kind of code.
        sp.scan1Dim = !qr;
        sp.finishWhenSuccess = true;
        sp.height = 240;
        // The forwarding variant starts this class after a scan, as the first test checks.
        sp.backCls = Activity.class.getName();
        // A new list holding a copy of the helper's formats for the chosen kind.
        sp.formats = new ArrayList<>(qr ? WinScannerHelper.QR_CODE_TYPES : WinScannerHelper.ONE_D_CODE_TYPES);
        return sp;
    }

    @Test
    public void eachScannerVariantAnswersWithTheQrCodeOrBarcodeItIsAskedFor() throws Exception {
        for (boolean qr : new boolean[] {true, false}) {
            // Sample, Customize and the plain scanner return RESULT_OK and broadcast
            for (int clstype = 0; clstype <= 2; clstype++) {
                // The content differs for each variant, for example barcode 6901234567890 for
                // variant 0, so a result left over from the previous scanner cannot match.
                String content = qr ? "https://m.zenvotro.net/p?id=" + clstype : "690123456789" + clstype;
                Activity scanner = open(WinScannerHelper.getIntent(mCaller, param(qr), clstype));
                show(scanner, scanner, qr ? qr(content) : barcode(content));
                assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
                assertAnswer(content, Shadows.shadowOf(scanner).getResultIntent());
                assertAnswer(content, broadcasts().get(broadcasts().size() - 1));
            }
            // AudiA3 answers with its own result code, and broadcasts nothing
            String content = qr ? "https://m.zenvotro.net/p?id=3" : "6901234567893";
            int sent = broadcasts().size();
            Activity audi = open(WinScannerHelper.getIntent(mCaller, param(qr), 3));
            show(audi, audi, qr ? qr(content) : barcode(content));
            // Result code 1 here, not RESULT_OK, which is -1.
            assertEquals(1, Shadows.shadowOf(audi).getResultCode());
            assertAnswer(content, Shadows.shadowOf(audi).getResultIntent());
            // An unchanged count shows that this variant broadcast nothing.
            assertEquals(sent, broadcasts().size());
            // Forward broadcasts and hands the result on to the screen scan.forwardclass names
            content = qr ? "https://m.zenvotro.net/p?id=4" : "6901234567894";
            Activity forward = open(WinScannerHelper.getIntent(mCaller, param(qr), 4));
            show(forward, forward, qr ? qr(content) : barcode(content));
            assertAnswer(content, broadcasts().get(broadcasts().size() - 1));
            // The screen started next is the backCls class from param, and it carries the same
            // content and image.
            Intent next = Shadows.shadowOf(forward).getNextStartedActivity();
            assertEquals(Activity.class.getName(), next.getComponent().getClassName());
            assertAnswer(content, next);
            assertTrue(forward.isFinishing());
        }
    }

    @Test
    public void scannedProductBarcodeOpensTheProductAndAnUnknownCodeTheNotFoundPage() throws Exception {
        login();
        loadTree();
        // The scan screen of node home_scan; its scan button starts the scanner for a result.
        Activity host = node("home_scan");
        host.findViewById(R.id.scan_bar).performClick();
        // A 13-digit code for which the server holds a product.
        scanFor(host, barcode("6901234567892"));
        Intent product = AppSteps.waitForNext(host);
        assertEquals(FC_3140_ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        Activity page = open(product);
        assertEquals("清润保湿霜", text(page, R.id.product_name));
        // with the picture that 439 names
        ImageView picture = (ImageView) page.findViewById(R.id.product_img);
        // The product picture loads asynchronously, so the test waits for a drawable.
        assertTrue(AppSteps.idleUntil(() -> picture.getDrawable() != null));

        // typed by hand: a code the server holds no product for
        ((TextView) host.findViewById(R.id.bar_code_edit)).setText("6900000000000");
        // A typed code is queried through the query button rather than the scanner.
        host.findViewById(R.id.query_btn).performClick();
        Intent notFound = AppSteps.waitForNext(host);
        assertEquals(ProductInfoErrorActivity.class.getName(), notFound.getComponent().getClassName());
        assertEquals(mContext.getString(R.string.winscanner_notfound), text(open(notFound), R.id.message_txt));
    }

    @Test
    public void encryptedQrCodeOpensItsProductAndOneWithAnotherKeyIsRefused() throws Exception {
        login();
        loadTree();
        QREncrypt.QRInfo info = new QREncrypt.QRInfo();
        // This QRInfo (version w, company 1, type 1, serial 7) is encoded first with a key the app
        // does not use, so decoding it fails.
        info.version = 'w';
        info.company = 1;
        info.type = 1;
        info.serialNO = 7;
        info.key = "otherkey";
        Activity refused = node("home_scan_qr");
        scanFor(refused, qr("http://m.zenvotro.net/q?i=" + QREncrypt.encode(info).trim()));
        // A refusal shows both the decode-failed toast and the scan-failed text on the screen.
        assertTrue(AppSteps.idleUntil(() -> mContext.getString(R.string.decode_failed)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(mContext.getString(R.string.scan_failed), text(refused, R.id.scan_text));

        // the key of the app's group
        info.key = mContext.getString(UtilsResource.getStringResIdByName("group_name")) + "zenvotro";
        String code = QREncrypt.encode(info).trim();
        Activity screen = node("home_scan_qr");
        scanFor(screen, qr("http://m.zenvotro.net/q?i=" + code));
        Intent next = AppSteps.waitForNext(screen);
        // An accepted code opens the product node's tree code, and the QR screen finishes.
        assertEquals("scan_prod_1", next.getBundleExtra("bundledata").getString("treecode"));
        assertTrue(screen.isFinishing());
        // the product node's page draws its picture
        ImageView picture = (ImageView) open(next).findViewById(R.id.product_img);
        assertTrue(AppSteps.idleUntil(() -> picture.getDrawable() != null));
        // The server records the scan under a key the test builds from 1, 1, 7 and the code.
        assertTrue(AppSteps.idleUntil(() -> sServer.mScans.mScans.containsKey("1_1_7_" + code)));
    }

    @Test
    public void businessCardShowsItsFieldsAndSavesThemAsAContact() throws Exception {
        // This screen needs the tree but no login.
        loadTree();
        Activity card = node("mbr_scan_card");
        // A plain URL is not a card, so the error tip shows.
        scanFor(card, qr("https://m.zenvotro.net/"));
        assertEquals(mContext.getString(R.string.scan_qrcard_err_unknow_code),
                text(card, R.id.acvt_scan_x006_err_tips));
        // a tap on the tip scans again
        card.findViewById(R.id.acvt_scan_x006_err_tips).performClick();
        // A MECARD carrying a name, phone, title and email; each field lands in its own view.
        scanFor(card, qr("MECARD:N:李雷;TEL:" + PHONE + ";TIL:店长;EMAIL:lilei@zenvotro.net;;"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.acvt_scan_x006_contact).getVisibility());
        assertEquals("李雷", text(card, R.id.acvt_scan_x006_contact_name));
        assertEquals(PHONE, text(card, R.id.acvt_scan_x006_contact_phone));
        assertEquals("店长", text(card, R.id.acvt_scan_x006_contact_title));
        assertEquals("lilei@zenvotro.net", text(card, R.id.acvt_scan_x006_contact_email));

        card.findViewById(R.id.acvt_scan_x006_contact_save).performClick();
        assertTrue(AppSteps.idleUntil(() -> mContext.getString(R.string.save_contact_succ)
                .equals(ShadowToast.getTextOfLatestToast())));
        // Reads the content-provider operations sent to the contacts authority and checks that
        // both the phone and the name are among them.
        String saved = String.valueOf(Shadows.shadowOf(mContext.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY));
        assertTrue(saved, saved.contains(PHONE) && saved.contains("李雷"));
    }

    @Test
    public void scannedCodeEarnsPointsAndACouponOnce() throws Exception {
        login();
        loadTree();
        Activity screen = node("mbr_scan_points");
        scanFor(screen, qr("ZV-SCORE-0001"));
        assertTrue(AppSteps.idleUntil(() -> screen.findViewById(R.id.acvt_scan_x009_succcess_tips)
                .getVisibility() == View.VISIBLE));
        // The server's total after the first scan. The screen must show it with the unit suffix,
        // and the repeat scan must leave it unchanged.
        String total = sServer.mUsers.mUsers.get(PHONE).profile.getString("totalPoints");
        assertEquals("10积分", text(screen, R.id.scan_x009_score));
        assertEquals(total + "积分", text(screen, R.id.scan_x009_totalscore));
        assertEquals("首次扫码优惠券", text(screen, R.id.acvt_scan_x009_couponitem_name));
        // OK goes on to the node the screen's node names (the points page)
        screen.findViewById(R.id.acvt_scan_x009_success_confirmbtn).performClick();
        assertEquals("mbr_score", AppSteps.waitForNext(screen).getBundleExtra("bundledata").getString("treecode"));

        // the same code again earns nothing
        Activity again = node("mbr_scan_points");
        scanFor(again, qr("ZV-SCORE-0001"));
        assertTrue(AppSteps.idleUntil(() -> again.findViewById(R.id.acvt_scan_x009_err_tips)
                .getVisibility() == View.VISIBLE));
        assertEquals(total, sServer.mUsers.mUsers.get(PHONE).profile.getString("totalPoints"));
    }

    @Test
    public void promotionScanRecordsACampaignCodeAndCountsIt() throws Exception {
        login();
        Intent intent = promotion();
        Activity promo = open(intent);
        // Both record counts read 0 before any scan.
        assertEquals(mContext.getString(R.string.scan_qrcard_product, 0, 0), text(promo, R.id.scanRecodeTV));

        promo.findViewById(R.id.scanIV).performClick();
        // Twenty digits that begin with the first campaign prefix, 6901234.
        scanFor(promo, barcode("69012340000000000001"));
        Intent result = AppSteps.waitForNext(promo);
        assertEquals(ScanPromotionResultActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = open(result);
        // The server records the code under campaign id A100.
        assertTrue(AppSteps.idleUntil(() -> sServer.mScans.mScans.containsKey("69012340000000000001")));
        assertEquals("A100", sServer.mScans.mScans.get("69012340000000000001").actid);
        assertEquals("清润保湿霜（促销装）", text(shown, R.id.productNameTV));
        Activity reopened = open(intent);
        // Opening the same intent again recounts, and both counts now read 1 after one recorded
        // scan.
        assertEquals(mContext.getString(R.string.scan_qrcard_product, 1, 1), text(reopened, R.id.scanRecodeTV));
    }

    @Test
    public void samplesLaunchTheScannersAndOneRunsEmbeddedInALayout() throws Exception {
        ZXingTestActivity samples = Robolectric.buildActivity(ZXingTestActivity.class).setup().get();
        samples.findViewById(R.id.scan_product).performClick();
        // the scan intent is answered inside the app
        Intent request = Shadows.shadowOf(samples).getNextStartedActivity();
        // The samples start an implicit scan intent. It is pinned to the activity that resolves it
        // in this app, so open can load the class by name.
        request.setClassName(mContext, mContext.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        Activity scanner = open(request);
        // The scanner's title bar holds its title text at child index 1.
        assertEquals("scanner titlebar",
                ((TextView) find(scanner.getWindow().getDecorView(), TitleBarViewSample.class).getChildAt(1))
                        .getText().toString());
        // A 13-digit EAN-13 code. The result shows on the screen, as a toast and under
        // SCAN_RESULT, and then the scanner finishes.
        show(scanner, scanner, ean13("6901234567892"));
        assertEquals("6901234567892", text(scanner, R.id.result_contents));
        assertTrue(AppSteps.idleUntil(() -> "6901234567892".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppSteps.idleUntil(scanner::isFinishing));
        assertEquals("6901234567892", Shadows.shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));

        // the host's part: this host can't tell a child activity from an SDK sandbox one (it has no system context)
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        samples.findViewById(R.id.LaunchCustomize).performClick();
        // the embedded scanner lays out a frame after the page: frames run until the camera opens
        ShadowChoreographer.setPaused(false);
        // Frames run only while this screen opens, and pausing again restores the state setUp
        // left.
        Activity embedding = open(Shadows.shadowOf(samples).getNextStartedActivity());
        ShadowChoreographer.setPaused(true);
        // The embedded scanner is the child activity the LocalActivityManager holds under id
        // scan_layout. It owns the camera manager, while the embedding screen holds the preview.
        Activity embedded = field(embedding, LocalActivityManager.class).getActivity("scan_layout");
        show(embedding, embedded, ean13("6920000000012"));
        assertTrue(AppSteps.idleUntil(() -> "6920000000012".equals(ShadowToast.getTextOfLatestToast())));
        // it keeps running: the bottom bar's start broadcast scans again
        embedding.findViewById(R.id.bottomlayout).performClick();
        // The second code differs from the first, so the toast check proves this is a fresh scan.
        show(embedding, embedded, ean13("6901234567892"));
        assertTrue(AppSteps.idleUntil(() -> "6901234567892".equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---- rules

    @Test
    public void torchFollowsTheLightSensorAndTheLightButton() throws Exception {
        // A light sensor registered before the scanner starts.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        ShadowSensorManager sensors =
                Shadows.shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(light);
        // Built directly with variant 2, so the sensor reading can arrive before the preview
        // surface comes up.
        Activity scanner = Robolectric.buildActivity(WinScannerActivity.class,
                WinScannerHelper.getIntent(mCaller, param(true), 2)).setup().get();
        // a dim room (between 1 and 20 lux)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
                .setValues(new float[] {10f}).build());
        // Lets the reading be handled before the camera opens; the torch is expected to be on once
        // the camera runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surfaceUp(scanner);
        CameraManager cameras = field(scanner, CameraManager.class);
        assertTrue(AppSteps.idleUntil(cameras::isAlive));
        assertTrue(cameras.isTorchOn());
        assertEquals("关闭灯光", text(scanner, R.id.lightBtn));
        // A tap on the light button turns the torch off and switches the label to the turn-on
        // prompt.
        scanner.findViewById(R.id.lightBtn).performClick();
        assertFalse(cameras.isTorchOn());
        assertEquals("打开灯光", text(scanner, R.id.lightBtn));
    }

    @Test
    public void scannerWithoutACameraSaysSoAndCloses() throws Exception {
        // With no camera info left, opening the camera fails when the surface comes up.
        ShadowCamera.clearCameraInfo();
        Activity scanner = open(WinScannerHelper.getIntent(mCaller, param(true), 2));
        surfaceUp(scanner);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.winscanner_msg_camera_framework_bug),
                Shadows.shadowOf(dialog).getMessage().toString());
        // The dialog's positive button closes the scanner.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppSteps.idleUntil(scanner::isFinishing));
    }

    @Test
    public void scannerStartedWithoutExtrasScansWithItsDefaults() throws Exception {
        String content = "https://m.zenvotro.net/p?id=9";
        // No ScannerParam extras are given, and with its defaults the scanner still reads a QR
        // code and answers RESULT_OK.
        Activity scanner = open(new Intent(mContext, WinScannerActivity.class));
        show(scanner, scanner, qr(content));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        assertAnswer(content, Shadows.shadowOf(scanner).getResultIntent());
    }

    @Test
    public void promotionTakesTwentyDigitCodesUnderACampaignPrefixOnce() throws Exception {
        login();
        Activity promo = open(promotion());
        promo.findViewById(R.id.inputIV).performClick();
        Activity input = open(Shadows.shadowOf(promo).getNextStartedActivity());
        TextView code = input.findViewById(R.id.inputQrET);
        // Pairs of typed text and the string resource name of the expected toast: empty, too
        // short, a non-digit at the end, and twenty digits under no campaign prefix.
        String[][] refused = {{"", "scan_qrcard_notempty"}, {"6901234000", "scan_qrcard_wrong"},
                {"6901234000000000000A", "scan_qrcard_wrong"}, {"12345670000000000001", "scan_qrcard_wrong"}};
        for (String[] typed : refused) {
            code.setText(typed[0]);
            input.findViewById(R.id.okBT).performClick();
            String tip = mContext.getString(UtilsResource.getStringResIdByName(typed[1]));
            assertTrue(typed[0], AppSteps.idleUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast())));
            // A refused code starts nothing.
            assertNull(Shadows.shadowOf(input).getNextStartedActivity());
        }
        // the campaign's second prefix
        code.setText("69200000000000000002");
        input.findViewById(R.id.okBT).performClick();
        Intent result = Shadows.shadowOf(input).getNextStartedActivity();
        // A valid code under prefix 6920000 is passed on with status VALID_CODE and the prefix as
        // its tree code.
        assertEquals(TSKFCodeUtils.VALID_CODE, result.getIntExtra("status", -1));
        assertEquals("6920000", result.getBundleExtra("bundledata").getString("treecode"));

        // a code recorded once shows as scanned before
        code.setText("69012340000000000002");
        input.findViewById(R.id.okBT).performClick();
        Intent first = Shadows.shadowOf(input).getNextStartedActivity();
        // Opening the result screen once records the code in the local scan database.
        open(first);
        assertTrue(AppSteps.idleUntil(() -> ScanDBOperator.getInstance(mContext).hasRecord("69012340000000000002")));
        // Opening the same intent again finds that record and shows the scanned-before error.
        Activity again = open(first);
        assertTrue(AppSteps.idleUntil(() -> mContext.getString(R.string.acvt_product_errors3)
                .equals(text(again, R.id.scanErrorTV))));
    }
}
