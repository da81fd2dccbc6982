/*
 * Tests the app's broadcast receivers by sending the same broadcasts the system would and then
 * checking which services they ask to start. Robolectric only queues started services, so the
 * tests first drain the queue of services the app started at launch. Where a chain continues, the
 * test builds the last queued service itself and runs it. The chains covered are: boot restarting
 * the downloads; the network coming back, which announces it locally and fetches the navi; a
 * downloaded tree version that is applied only after an alarm fires while the app is out of the
 * front; and an encrypted web pack that is decrypted, unpacked and recorded in the download
 * database.
 */
package net.zenvotro.wincrm.frame.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.resmgr.updater.UpdateService;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.constant.ActionConstant;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.utils.UtilsAssets;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsDES;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.frame.action.NaviActionService;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentFileManager;
import net.zenvotro.wincrm.frame.downloadui.WinProtocol302Helper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The app's receivers, reached by the broadcasts the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static StandInServer sServer;
    /**
     * The Robolectric application: broadcasts are sent through it, and the services they start are
     * queued on its shadow.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /**
     * Drains the started-service queue and returns the last intent, or null when the queue is
     * empty. For example, with [A, B] queued: get A, peek finds B, get B, peek finds nothing, so B
     * is returned.
     */
    private Intent nextService() {
        ShadowApplication app = Shadows.shadowOf(mApp);
        Intent next = app.getNextStartedService();
        while (next != null && app.peekNextStartedService() != null) {
            next = app.getNextStartedService();
        }
        return next;
    }

    @Test
    public void bootRestartsTheDownloadService() throws Exception {
        // The empty body drains the services started when the app launched, so the later peek only
        // sees what the broadcast starts.
        while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
            // the app's own start already started it
        }
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The wait's result is not checked; if no service starts, nextService returns null and the
        // next line throws a NullPointerException.
        AppSteps.idleUntil(() -> Shadows.shadowOf(mApp).peekNextStartedService() != null);
        assertEquals(DownloadService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void networkBackWithoutAnAccountAnnouncesItAndFetchesTheNavi() throws Exception {
        // Counted down by the app's local "MSG_NETWORK_CONNECTED" broadcast, so the test can see
        // that the announcement was made.
        final CountDownLatch connected = new CountDownLatch(1);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected.countDown();
            }
        }, new android.content.IntentFilter("MSG_NETWORK_CONNECTED"));
        while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
            // the app's own start
        }

        mApp.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Waits for both effects, the local announcement and a queued service, because the
        // receiver can produce them at different times.
        AppSteps.idleUntil(() -> connected.getCount() == 0 && Shadows.shadowOf(mApp).peekNextStartedService() != null);
        assertEquals(0, connected.getCount());
        Intent service = nextService();
        assertEquals(NaviActionService.class.getName(), service.getComponent().getClassName());

        // the host runs the service it was asked to start
        assertNull(NaviHelper.getInstance(mApp).getSalt());
        // The salt was null before this call because no navi had been fetched in this fresh
        // process. startCommand(0, 1) passes flags 0 and start id 1, and the service's fetch sets
        // the salt asynchronously.
        Robolectric.buildService(NaviActionService.class, service).create().startCommand(0, 1);
        assertTrue(AppSteps.idleUntil(() -> NaviHelper.getInstance(mApp).getSalt() != null));
    }

    @Test
    public void aDownloadedTreeVersionIsAppliedByTheAlarmAfterItsTapWhenTheAppHasLeftTheFront() throws Exception {
        final CountDownLatch loaded = new CountDownLatch(1);
        // Loads the bundled data; onInitDone releases the latch, and progress reports are ignored.
        new Initiator(mApp).check(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                loaded.countDown();
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        assertTrue(AppSteps.idleUntil(() -> loaded.getCount() == 0));
        // The bundled tree names the tab_mall node "商城", which is the value version 2 will
        // replace.
        assertEquals("商城", new ResourceObject("tab_mall").getResData().getName());

        // version 2 of the tree, as the resource download leaves it on the card
        File pack = new File(mApp.getFilesDir(), "json_v2.txt");
        // Only the quoted name changes, so version 2 is the bundled tree with one node renamed. It
        // is read and written as UTF-8 so the Chinese text survives.
        String tree = UtilsAssets.getString(mApp, "bizres/json.txt", "UTF-8").replace("\"商城\"", "\"新商城\"");
        FileOutputStream out = new FileOutputStream(pack);
        out.write(tree.getBytes("UTF-8"));
        out.close();
        // The same broadcast the resource download sends: the file's path plus its version number,
        // 2.
        mApp.sendBroadcast(new Intent("cyridex.net.zenvotro.action.ACTION_RES_DOWNLOADED")
                .putExtra("path", pack.getAbsolutePath()).putExtra("ver", 2));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts a notification instead of applying the update, and the next line
        // confirms the name is still the old one.
        assertTrue(AppSteps.idleUntil(() -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty()));
        assertEquals("商城", new ResourceObject("tab_mall").getResData().getName());

        // a tap on the notification sends its broadcast, which takes the user home; the app is still in front, so
        // the update waits for its alarm
        while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
            // services started so far
        }
        // Sending the notification's PendingIntent has the same effect as the user tapping it.
        Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        // Runs the main looper for one second of scheduler time so that the broadcast is handled
        // and its alarm gets scheduled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Picks the first scheduled alarm whose saved intent carries UPDATE_ACTION, or null if
        // there is none.
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getScheduledAlarms().stream().filter(alarm -> ActionConstant
                .UPDATE_ACTION.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst()
                .orElse(null);
        assertNotNull(retry);
        // While the app is in front, no UpdateService is started; the update waits for the alarm.
        assertNull(Shadows.shadowOf(mApp).peekNextStartedService());
        // the app has left the front when the alarm fires
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                mApp.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the app's own process as out of the front, and setProcesses
        // makes the ActivityManager report only that process.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        alarms.fireAlarm(retry);
        assertTrue(AppSteps.idleUntil(() -> Shadows.shadowOf(mApp).peekNextStartedService() != null));
        Intent update = nextService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // the host runs the service it was asked to start
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        // The service applies version 2 asynchronously, so the test waits until the node reads the
        // new name.
        assertTrue(AppSteps.idleUntil(() -> "新商城".equals(new ResourceObject("tab_mall").getResData().getName())));
    }

    @Test
    public void aDownloadedEncryptedWebPackIsDecryptedAndUnpacked() throws Exception {
        // the server serves its web pack encrypted: "ZVCF", then DES with the first 8 of the group's MD5 hex
        byte[] pack = sServer.mContent.mFiles.get("event.zip");
        // The key is the first 8 characters of the hex hash, encoded as UTF-8, which gives 8
        // bytes: the length a DES key takes.
        byte[] sealed = UtilsDES.encrypt(pack, UtilsCrypto.hashString("cyridex").substring(0, 8).getBytes("UTF-8"));
        // The served file is a 4-byte "ZVCF" header followed by the ciphertext, so a 1024-byte
        // ciphertext is served as 1028 bytes.
        byte[] served = new byte[4 + sealed.length];
        System.arraycopy("ZVCF".getBytes("UTF-8"), 0, served, 0, 4);
        System.arraycopy(sealed, 0, served, 4, sealed.length);
        // Replaces the server's copy, so the app downloads the sealed form of event.zip.
        sServer.mContent.mFiles.put("event.zip", served);
        final String[] done = new String[1];
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other packs in the list also report completion; only the event.zip download is
                // kept.
                if (intent.getStringExtra("path").endsWith("event.zip")) {
                    done[0] = intent.getStringExtra("path");
                }
            }
        }, new IntentFilter("cyridex.net.zenvotro.action.ACTION_DOWNLOAD_DONE"));

        // a member's download list, as the content centre asks for it: its packs download, then come here to unpack
        AppSteps.register(mApp, sServer);
        // Fetches the member's download list from the server and starts downloading its packs. The
        // receiver then decrypts and unpacks each one.
        WinProtocol302Helper.getWin302HelperManager().refreshDownloadList();
        assertTrue(AppSteps.idleUntil(() -> done[0] != null));
        // Maps the downloaded file's path to the directory it was unpacked into.
        String dir = WebContentFileManager.getInstance(mApp).getFileDstPath(done[0]);
        String page = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8");
        // The page text is used as the failure message, so a failed check shows what was actually
        // unpacked.
        assertTrue(page, page.contains("本月会员活动一览"));
        // Reads res_unzip_dir from the download row whose res_url ends in /event.zip. It must
        // match the directory the page was read from.
        Cursor row = DownloadDBOperator.getDownloadDBOperator(mApp).getDownloadByTags(new String[]{"res_unzip_dir"},
                null, true, "res_url LIKE ?", new String[]{"%/event.zip"}, null);
        assertTrue(row.moveToFirst());
        assertEquals(dir, row.getString(0));
        row.close();
    }
}
