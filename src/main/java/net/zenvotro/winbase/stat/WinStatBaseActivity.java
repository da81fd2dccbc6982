/*
 * Base activity that records one page-view stat event per visible period and guards the signed-in
 * session with an idle timer. Each resume and each touch replace the single pending
 * SESSION_TIMEOUT message on the static main-looper handler. When it fires, if the LOGOUT_SESSION
 * parameter is "1" and stored user info exists, a password dialog is shown, and a persisted flag
 * makes later resumes show it again until the password matches. Foreground state read at pause and
 * resume decides whether the addOnBackToTop callbacks run. The last destroyed activity stops the
 * timer and broadcasts ACTION_APPLICATION_QUIT.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinStatBaseActivity extends Activity {
    private static final String TAG = WinStatBaseActivity.class.getSimpleName();
    /**
     * This is built when the class loads, so WinBase.getApplication() must already return the
     * application by then.
     */
    public static final String ACTION_APPLICATION_QUIT = WinBase.getApplication().getPackageName() + ".APPLICATION_QUIT";
    /**
     * Message.what code that identifies the idle-timeout message on sSessionHandler.
     */
    private static final int SESSION_TIMEOUT = 34888;
    /**
     * Idle limit in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes.
     */
    private static long SESSION_TIME = 10*60*1000;
    private static final int MAX_RETRY = 5;
    /**
     * Wrong-password count shared by all dialogs. It goes back to 0 on a match, or once MAX_RETRY
     * presses are reached.
     */
    private static int sRetryTime = 0;
    /**
     * Boolean key in the default WinBaseShared file. Because it is on disk, it survives the
     * process, so the dialog returns on the next resume.
     */
    private static final String SHARED_SESSION_TIMEOUT = "shared_session_timeout";
    /**
     * Holds the latest session dialog so a new one can dismiss it first and only one stays open.
     */
    private static AlertDialog sAlertDialog;
    private WinStatEvent mEvent;
    private boolean mSetPageIdCalled = false;
    /**
     * The three flags start true, so the first onResume runs neither callback.
     */
    private boolean mAppIsRunningWhenPause = true;
    private boolean mAppIsRunningWhenResume = true;
    private boolean mAppIsRunningWhenResumePre = true;
    private Runnable mUserSwitched;
    private Runnable mCoverAppExited;

    /**
     * The handler is static, so one timer serves every instance of this class. It is tied to the
     * main looper, so dialogs are built on the UI thread.
     */
    private final static Handler sSessionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SESSION_TIMEOUT:
                    WinLog.t(getClass().getSimpleName(), "session time out");
                    String pri = WinBase.getApplication().getSharedPreferences("personalInfo", MODE_PRIVATE).getString("user_info", "");
                    if ("1".equals(WinProperty.getInstance().getParameter("LOGOUT_SESSION", "0"))
                            && !TextUtils.isEmpty(pri)) {
                        // The flag below is written even when the app is not in front, so in that
                        // case the dialog appears at the next onResume instead.
                        if (UtilsApplication.appIsRunning(WinBase.getApplication())) {
                            showSessionTODialog();
                        }
                        WinBaseShared.setShared(WinBase.getApplication(), SHARED_SESSION_TIMEOUT, true);
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }

    });

    /**
     * 重置session 过期标志
     */
    private static void resetSessionTimeoutFlag() {
        // The flag is cleared before the timer is rearmed, so onResume will restart the timer
        // instead of showing the dialog again.
        WinBaseShared.setShared(WinBase.getApplication(), SHARED_SESSION_TIMEOUT, false);
        // 重新配置session过期消息
        sSessionHandler.removeMessages(SESSION_TIMEOUT);
        sSessionHandler.sendMessageDelayed(sSessionHandler.obtainMessage(SESSION_TIMEOUT), SESSION_TIME);
    }

    private static void showSessionTODialog() {
        // Built on the application context, which has no activity window; this is why each dialog
        // below gets the TYPE_SYSTEM_ALERT window type before show.
        final EditText inputEditText = new EditText(WinBase.getApplication());
        inputEditText.setInputType(129);
        inputEditText.setTextSize(18);
        inputEditText.setFocusable(true);
        inputEditText.setHint(WinBaseRes.string.input_password());

        Builder alb = new Builder(WinBase.getApplication());
        alb.setCancelable(false);
        alb.setTitle(WinBaseRes.string.reminder_time_out());
        alb.setView(inputEditText);

        alb.setPositiveButton(WinBaseRes.string.activate_app(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Presses are counted before the check. With MAX_RETRY 5, the fifth wrong entry
                // leaves 5 - 5 = 0 tries and leads to the logout dialog, while the fourth leaves 1
                // and offers another try.
                sRetryTime++;
                String psc = inputEditText.getEditableText().toString().trim();
                String pri = WinBase.getApplication().getSharedPreferences("personalInfo", MODE_PRIVATE)
                        .getString("user_info", "");

                try {
                    // user_info must hold a JSON array whose first object has a password field. An
                    // empty or malformed string throws JSONException, which is only logged; the
                    // flag then stays set and the timer stays unarmed.
                    JSONArray jsa = new JSONArray(pri);
                    if (jsa != null && jsa.length() > 0) {
                        String psw = jsa.getJSONObject(0).optString("password");
                        if (!TextUtils.isEmpty(psw)) {
                            // The typed text is hashed by UtilsCrypto.hashString and compared with
                            // the stored value, ignoring letter case on both sides.
                            if (UtilsCrypto.hashString(psc).toLowerCase().equals(psw.toLowerCase())) {
                                sRetryTime = 0;
                                resetSessionTimeoutFlag();
                            }
                            else {
                                Builder alb = new Builder(WinBase.getApplication());
                                alb.setCancelable(false);
                                int i = MAX_RETRY - sRetryTime;
                                if (i > 0) {
                                    alb.setMessage(R.string.password_error_pls_input_repeat);
                                    alb.setPositiveButton(WinBaseRes.string.activate_app(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens a new password dialog, which replaces
                                            // sAlertDialog, rather than reusing the dismissed one.
                                            showSessionTODialog();
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Reset before logout so the next session starts with the full
                                    // MAX_RETRY tries.
                                    sRetryTime = 0;
                                    alb.setMessage(R.string.password_continually_wrong_input_five);

                                    alb.setPositiveButton(WinBaseRes.string.exsit_app(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction(WinBaseConstant.getLogoutAction());
                                            WinBase.getApplication().sendBroadcast(intent);
                                            // After the logout broadcast, the flag is cleared and
                                            // the timer rearmed, so no dialog waits on the next
                                            // resume.
                                            resetSessionTimeoutFlag();
                                        }
                                    });
                                }
                                AlertDialog d = alb.create();
                                d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                d.show();
                            }
                        }
                        else{
                            // An empty stored password, like an empty array below, unlocks without
                            // checking the input.
                            resetSessionTimeoutFlag();
                        }
                    }
                    else{
                        resetSessionTimeoutFlag();
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
                // Runs on every path, including the exception, so the input dialog always closes
                // after a press.
                dialog.dismiss();
            }
        });

        // Only one session dialog is kept open, so a repeated timeout or resume replaces it.
        if (sAlertDialog != null && sAlertDialog.isShowing()) {
            sAlertDialog.dismiss();
        }

        sAlertDialog = alb.create();
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
    }

    protected void addOnBackToTop(Runnable userSwitched, Runnable coverAppExited) {
        mUserSwitched = userSwitched;
        mCoverAppExited = coverAppExited;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEvent = new WinStatEvent(1);
        super.onCreate(savedInstanceState);
        // Registered with WinStatBaseActivityManager so onDestroy can count the activities still
        // alive.
        WinStatBaseActivityManager.addActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 重新开始session定时器
        sSessionHandler.removeMessages(SESSION_TIMEOUT);
        // Removing before sending keeps exactly one pending message, due SESSION_TIME after the
        // latest touch.
        sSessionHandler.sendMessageDelayed(sSessionHandler.obtainMessage(SESSION_TIMEOUT), SESSION_TIME);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 重新开始session定时器
        sSessionHandler.removeMessages(SESSION_TIMEOUT);
        // This only sees touches that no child consumed, and those have already rearmed the timer
        // in dispatchTouchEvent.
        sSessionHandler.sendMessageDelayed(sSessionHandler.obtainMessage(SESSION_TIMEOUT), SESSION_TIME);
        return super.onTouchEvent(event);
    }

    public void exitAPP() {
        WinStatBaseActivityManager.exitAPP();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A timeout that fired while the app was away shows the dialog now. The timer then stays
        // unarmed until the password matches.
        if (WinBaseShared.getBooleanShared(this.getApplicationContext(), SHARED_SESSION_TIMEOUT, false)) {
            showSessionTODialog();
        }
        else{
            sSessionHandler.removeMessages(SESSION_TIMEOUT);
            sSessionHandler.sendMessageDelayed(sSessionHandler.obtainMessage(SESSION_TIMEOUT), SESSION_TIME);
        }
        // The previous resume's state is kept before it is overwritten. If the app was not running
        // at pause, then running now and at the previous resume runs mUserSwitched, and not
        // running now runs mCoverAppExited. If the app was running at pause, neither runs.
        mAppIsRunningWhenResumePre = mAppIsRunningWhenResume;
        mAppIsRunningWhenResume = UtilsApplication.appIsRunning(this);
        mEvent.setEventStartTime(System.currentTimeMillis());
        if (!mAppIsRunningWhenPause) {
            if (mAppIsRunningWhenResume && mUserSwitched != null && mAppIsRunningWhenResumePre){
                mUserSwitched.run();
            }
            if (!mAppIsRunningWhenResume && mCoverAppExited != null) {
                mCoverAppExited.run();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppIsRunningWhenPause = UtilsApplication.appIsRunning(this);
        mEvent.setEventEndTime(System.currentTimeMillis());
        // Only pages given a non-empty id through setPageId are recorded.
        if (mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(this, mEvent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WinStatBaseActivityManager.removeActivity(this);
        int num = WinStatBaseActivityManager.getActivitiesNum();
        // When the manager reports no activities left, every pending message is dropped, so no
        // timeout fires after the last screen closes.
        if (sSessionHandler != null && num == 0) {
            sSessionHandler.removeCallbacksAndMessages(null);
        }
        // The quit broadcast goes out only when that count reaches 0.
        if (num == 0) {
            Intent intent = new Intent();
            intent.setAction(ACTION_APPLICATION_QUIT);
            sendBroadcast(intent);
        }
    }

    public void setPageId(String s) {
        // A null or empty id turns recording off, but it is still stored in the event.
        mSetPageIdCalled = !TextUtils.isEmpty(s);
        mEvent.setObjId(s);
    }

    protected void setPageExtras(JSONObject extras) {
        // extras must not be null; it is stored as its JSON text.
        mEvent.setExtras(extras.toString());
    }

    protected void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    protected void setPageTc(String tc) {
        mEvent.setTc(tc);
    }

    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);
    }

    protected void setPageInfo(String pageId, String tc, String ptc) {
        setPageId(pageId);
        setPageTc(tc);
        setPagePtc(ptc);
    }

    protected void setPageInfo(String pageId, String tc, String ptc, String desp) {
        setPageInfo(pageId, tc, ptc);
        setPageDesp(desp);
    }

    /***
     * 设置点击監听器.
     * @param viewid 要设置 点击监听器的 view ID.
     * @param listener 点击监听器
     */
    protected void setOnClickListener(int viewid, View.OnClickListener listener) {
        // The view must exist in the current layout; a missing id leaves v null.
        View v = findViewById(viewid);
        v.setOnClickListener(listener);
    }

    /***
     * 设置textview text.
     * @param textViewId ：要设置的textviewid
     * @param text ：要设置的字符串.
     */
    protected void setText(int textViewId, String text) {
        TextView tv = (TextView) findViewById(textViewId);
        tv.setText(text);
    }

    protected void setUserId(String uid) {
        mEvent.setUserId(uid);
    }
}
