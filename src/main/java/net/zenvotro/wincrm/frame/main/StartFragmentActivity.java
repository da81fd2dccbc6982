/*
 * Full-screen start activity that shows a queue of start-page fragments one after another in a
 * single container. onCreate either runs do4Stand at once or waits for the OK of a demo warning
 * dialog, and do4Stand fills mFragmentList with the loading page and, depending on bundled assets
 * and the stored app version, an MP4 loading page and a welcome page. The first LoadingFragment is
 * committed directly. Each page later reports through onFragmentFinished, which runs the finish
 * action registered in mFinishOp for that class, drops it from the list and shows the new head, or
 * calls startPageFinished when nothing is left.
 */
package net.zenvotro.wincrm.frame.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsStringUrl;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.fragment.LoadingFragment;
import net.zenvotro.wincrm.frame.main.fragment.LoadingMP4Fragment;
import net.zenvotro.wincrm.frame.main.fragment.WelcomeFragment;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;
import net.zenvotro.wincrm.frame.main.support.StartFragmentActivityInitiator;

public class StartFragmentActivity extends StartFragmentActivityInitiator implements FragmentFinished
{
    private static final String TAG = StartFragmentActivity.class.getSimpleName();
    /**
     * Delay handed to the first LoadingFragment as "offset"; the long value is used only when the
     * welcome page is queued, and both become 100 for the two retail project types.
     */
    private int LOADING_MS_SHORT = 1000;
    private int LOADING_MS_LONG = 3000;
    /**
     * Start pages still to be shown, in order; the head is the page currently in the container,
     * and onBackPressed inspects it.
     */
    private ELinkedList<Class<? extends Fragment>> mFragmentList = new ELinkedList<Class<? extends Fragment>>();
    /**
     * Work to run when a page of the given class finishes; only the welcome page registers one
     * here.
     */
    private Map<Class<? extends Fragment>, Runnable> mFinishOp = new HashMap<Class<? extends Fragment>, Runnable>();

    static class Test
    {
        public static final boolean IGNOREMP4 = false;
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, otherwise
        // Android rejects the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.wincrm_acvt_cmmn_start_fragmentactivity_layout);

        if (Project.isWinretaildealer() || Project.isWinretailsaler())
        {
            LOADING_MS_SHORT = LOADING_MS_LONG = 100;
        }

        // A src_name of "demo" (compared trimmed and case-insensitively) delays page setup until
        // the warning dialog is confirmed.
        if ("demo".equalsIgnoreCase(getString(R.string.src_name).trim()))
        {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.titleTxt = getString(R.string.warning);
            wdp.msgTxt = getString(R.string.cmmn_is_demo_app);
            wdp.onOK = new Runnable()
            {
                @Override
                public void run()
                {
                    do4Stand();
                }
            };

            WinDialogHelper.showMessageDialog(mActivity, wdp);
        }
        else
        {
            do4Stand();
        }

        // A "treecode" parameter in the launch URI is stored in WinCRMConstant.mJumpTreeCodeOnce,
        // the same field the adverts fill when tapped; this runs even while the demo dialog is
        // still open.
        String dataFromUrl = getIntent().getDataString();
        if (dataFromUrl != null)
        {
            Map<String,String> map = UtilsStringUrl.getParamsMapFromUri(dataFromUrl);
            if (map != null)
            {
                WinCRMConstant.mJumpTreeCodeOnce = map.get("treecode");
            }
        }
    }

    /**
     * Builds the page queue, commits the first loading page, starts the initiator and records how
     * the app was opened; appendLast ignores classes already queued.
     */
    private void do4Stand()
    {
        mFragmentList.appendLast(LoadingFragment.class);
        try
        {
            String[] paths = getResources().getAssets().list(
                    "loadingmp4");
            // The MP4 loading page is queued only when the "loadingmp4" assets folder lists at
            // least one entry; a listing failure is logged and the page skipped.
            if (paths != null && paths.length > 0)
            {
                mFragmentList.appendLast(LoadingMP4Fragment.class);
            }
        }
        catch (IOException e)
        {
            WinLog.e(e);
        }

        // ignore welcome if assets is empty
        // show welcome if app version upgrade
        try
        {
            String[] paths = getResources().getAssets().list("welcome");
            if (paths != null && paths.length > 0)
            {
                final String appVersion = UtilsApplication.getApplicationVersion(this);
                String preAppVer = UtilsSharedPreference.getStringValue(getApplicationContext(), "wincrm_pre_appver");

                // Example: stored version "2.0" and current "2.1" queue the welcome page. The new
                // version is saved only by the finish action, so leaving before the welcome page
                // ends shows it again on the next launch.
                if (preAppVer == null || !appVersion.equals(preAppVer))
                {
                    mFragmentList.appendLast(WelcomeFragment.class);
                    mFinishOp.put(WelcomeFragment.class, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UtilsSharedPreference.setStringValue(
                                    getApplicationContext(),
                                    "wincrm_pre_appver",
                                    appVersion);
                        }
                    })
                    ;
                }
            }
        }
        catch (IOException e)
        {
            WinLog.e(e);
        }

        LoadingFragment lf = new LoadingFragment();
        Bundle b = new Bundle();
        // Example: with the welcome page queued the offset is 3000 ms, otherwise 1000 ms, and 100
        // ms for either retail type.
        b.putLong("offset", mFragmentList.contains(WelcomeFragment.class) ? LOADING_MS_LONG:LOADING_MS_SHORT);
        // True when at least one more page follows the loading page.
        b.putBoolean("setbackground", mFragmentList.size() > 1);
        lf.setArguments(b);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds when the container is empty and replaces otherwise, so only one start page sits in
        // the container.
        if (getSupportFragmentManager().findFragmentById(R.id.startfragmentactivity_container) == null)
        {
            ft.add(R.id.startfragmentactivity_container, lf);
        }
        else
        {
            ft.replace(R.id.startfragmentactivity_container, lf);
        }
        // Commits even if the activity state has already been saved, where commit() would throw.
        ft.commitAllowingStateLoss();

        startInitiator();
        setPageId("FC_start");

        // A "key_msg" extra marks a launch from a notification and is sent as the event detail.
        String msg = getIntent().getStringExtra("key_msg");
        if (msg != null)
        {
            WinStatUtils.AddClickEvent(this,"OPEN_FROM_NOTIFICATION",msg);
        }
        else
        {
            WinStatUtils.AddClickEvent(this,"OPEN_FROM_DESKTOP",null);
        }
    }

    /**
     * Runs the finish action of the finished fragment, then shows the next
     * fragment of the list, or ends the start pages when the list is empty.
     * @param cls
     * @param objects
     */
    @Override
    public void onFragmentFinished(Class<?> cls, Object... objects)
    {
        // The finish action runs before the class is removed, so the welcome page's version is
        // saved before the next page appears.
        Runnable r = mFinishOp.get(cls);
        if (r != null)
        {
            r.run();
        }

        mFragmentList.remove(cls);
        if (!mFragmentList.isEmpty())
        {
            replace(R.id.startfragmentactivity_container, mFragmentList.getFirst(), null);
        }
        else
        {
            startPageFinished();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while the MP4 loading page is at the head; in every other case the
        // default handling applies.
        if (!mFragmentList.isEmpty())
        {
            if (!mFragmentList.getFirst().getName().equals(LoadingMP4Fragment.class.getName()))
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    // Caution: this linked is not synchronized
    static class ELinkedList<E> extends LinkedList<E>
    {
        private static final long serialVersionUID = 6825355960379150955L;

        public void appendLast(E object)
        {
            if (!this.contains(object) && object != null)
            {
                super.addLast(object);
            }
        }
    }
}
