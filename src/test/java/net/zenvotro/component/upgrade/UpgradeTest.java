/*
 * Drives app upgrades in Robolectric against a server started once for the class, whose releases
 * and files each test sets. The first test asks for an update from a page whose view is not
 * deployed, confirms the dialog, and checks that the downloaded package is opened for installing.
 * The second checks that a package bundled in the assets is copied out and offered for installing
 * when the main screen opens. The third checks that a release fetched by a sync is offered on the
 * next entry to the main screen. Process singletons are reset after each test.
 */
package net.zenvotro.component.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.FreshProcess;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.wincrm.AppSteps;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.document.DocumentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** An upgrade check against the server's 301, from the page of a view that is not deployed. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Shared by all tests; each test replaces the release list it relies on.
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

    /** The next test starts as a new process: its app builds the singletons anew. */
    @After
    public void newProcess() {
        // Without this reset, downloads or dialogs started by one test would carry into the next.
        FreshProcess.reset();
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app must be registered with the server before it can check for updates.
        AppSteps.register(app, sServer);
        // The server serves this file's bytes under the name the release refers to.
        sServer.mContent.mFiles.put("wincrm-2.0.apk", "wincrm 2.0".getBytes(StandardCharsets.UTF_8));
        // version 2.0 is released in place of 1.0
        sServer.mContent.mReleases.clear();
        sServer.mContent.mReleases.add(new JSONObject().put("packageName", app.getPackageName())
                .put("version", "2.0").put("tips", "新版本").put("file", "wincrm-2.0.apk"));

        // a page whose view is not deployed shows the blank view with its update button, as NaviEngine opens it
        Bundle page = new Bundle();
        // These keys match the bundledata that NaviEngine passes when it opens a page.
        page.putString("treecode", "tab_home");
        page.putString("fccode", "FC_X004");
        // An fv code with no deployed view makes the page show the blank view with its update
        // button.
        page.putString("fvcode", "FV_NOT_DEPLOYED");
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(app, DocumentActivity.class).putExtra("bundledata", page)).setup().get();
        activity.findViewById(R.id.update_btn).performClick();

        // The dialog appears asynchronously, so the test polls until it shows its right button.
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.win_dialog_right_btn) != null));
        // The right button accepts the offered update and starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.win_dialog_right_btn).performClick();

        // the download runs with its progress; when it is complete the package is opened for installing
        File apk = new File(DirConstants.DEFAULT_APP_DIR, "wincrm-2.0.apk");
        Intent[] open = new Intent[1];
        // The install intent may be started from either the activity or the application, so both
        // are polled. The assignment inside the condition keeps whichever one arrived.
        assertTrue(AppSteps.idleUntil(() -> (open[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                || (open[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
        // A VIEW intent on the file's path opens the package for installing.
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals(apk.getAbsolutePath(), open[0].getData().getPath());
        // The stored file must hold exactly the bytes the server serves.
        assertEquals("wincrm 2.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theBundledAppIsCopiedAndOfferedForInstallingWhenTheMainScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opening the main screen triggers the check for the bundled package.
        AppSteps.openMainTabs(app);

        // assets/apps/companion.apk is not installed: it is copied to the app folder and opened for installing
        File apk = new File(DirConstants.DEFAULT_APP_DIR, "companion.apk");
        Intent[] open = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any earlier non-VIEW intents
        // are skipped until a VIEW one arrives.
        assertTrue(AppSteps.idleUntil(() -> (open[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(open[0].getAction())));
        // This is the MIME type of an Android package, which the installer opens.
        assertEquals("application/vnd.android.package-archive", open[0].getType());
        assertEquals(apk.getAbsolutePath(), open[0].getData().getPath());
        // The copy's length must equal the asset's available byte count, which shows it was copied
        // whole.
        assertEquals(app.getAssets().open("apps/companion.apk").available(), apk.length());
    }

    @Test
    public void aNewerReleaseTheSyncFetchedIsOfferedOnTheNextMainScreenEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sServer.mContent.mReleases.clear();
        // Both releases point at the same file; only their version and tips differ.
        for (String version : new String[] {"1.0", "1.2"}) {
            sServer.mContent.mReleases.add(new JSONObject().put("packageName", app.getPackageName())
                    .put("version", version).put("tips", version + " 版更新说明").put("file", "wincrm-1.0.apk"));
        }
        AppSteps.openMainTabs(app);
        // the sign-up saves the account, which sends the sync broadcast; the host runs the service it starts
        AppSteps.signUp(app, sServer, "13900000301");
        // runSync stands for the host running the service that the broadcast starts.
        AppSteps.runSync(app);
        // The sync is done once exactly one info record of type 301 is stored.
        assertTrue(AppSteps.idleUntil(() -> BaseDBOperator.getInstance(app).getInfoRecord(null, "type=?",
                new String[] {"301"}, null, null, null).getCount() == 1));

        // Entering the main screen again is what offers the stored release.
        AppSteps.open(ResourceObjBase.getMainTabIntent(app));
        // Passes when a showing dialog holds the 1.2 tips text, so the higher of the two versions
        // is the one offered.
        assertTrue(AppSteps.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && AppSteps.find(dialog.getWindow().getDecorView(), "1.2 版更新说明") != null)));
    }
}
