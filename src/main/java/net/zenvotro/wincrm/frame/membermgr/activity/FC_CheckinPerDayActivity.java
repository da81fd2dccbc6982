/*
 * Checks a logged-in member in for the day with WinProtocol126, built from the current user's id.
 * The check-in button calls checkin, which disables the button and sends the request. The protocol
 * callback passes the Response to onCheckinResult through a ForeTask. A zero error code is parsed
 * as M126Result and fills the result text; any other code re-enables the button and shows the
 * mapped error in a message dialog.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.M126Result;
import net.zenvotro.component.protocol.p1xx.WinProtocol126;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily check-in of a logged-in member: shows the rule passed as extra "rule" and checks in with
 * protocol 126. The server refuses a second check-in on one day; its message is shown.
 */
public class FC_CheckinPerDayActivity extends WinStatBaseActivity {

    private static final String TAG = FC_CheckinPerDayActivity.class.getSimpleName();

    private Button mCheckin;

    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_checkin_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.mmbr_checkin_title));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_CheckinPerDayActivity.this);
            }
        });

        ((TextView) findViewById(R.id.checkin_rule)).setText(getIntent().getStringExtra("rule"));
        mResult = (TextView) findViewById(R.id.checkin_result);
        mCheckin = (Button) findViewById(R.id.checkin_btn);
        mCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkin();
            }
        });
    }

    private void checkin() {
        // The button is disabled before sending, so repeated taps cannot start a second request.
        // Only the error branch of onCheckinResult enables it again, so after a success it stays
        // off.
        mCheckin.setEnabled(false);
        // getUserInfo() is dereferenced directly, so this page expects a logged-in user.
        WinProtocol126 protocol = new WinProtocol126(this,
                WinUserManager.getUserManager(this).getUserInfo().getId());
        protocol.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String msg) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        onCheckinResult(response);
                    }
                }.start();
            }
        });
        protocol.sendRequest(true);
    }

    private void onCheckinResult(Response response) {
        // The reply can arrive after the page has started closing; in that case its views are left
        // untouched.
        if (isFinishing()) {
            return;
        }
        if (response.mError == 0) {
            try {
                // mContent is the JSON text of the reply. The result string's format receives
                // cicount first and score second, so the resource's placeholders must follow that
                // order.
                M126Result result = M126Result.parseData(new JSONObject(response.mContent));
                mResult.setText(getString(R.string.mmbr_checkin_done, result.cicount, result.score));
            } catch (JSONException e) {
                WinLog.e(e);
            }
        } else {
            mCheckin.setEnabled(true);
            WinLog.t(TAG, "check-in refused: " + response.mError);
            // The dialog text is mapped from the error code alone; the callback's own msg is not
            // passed to this page.
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = ErrorInfoConstants.getErrMsg(response.mError);
            WinDialogHelper.showMessageDialog(this, wdp);
        }
    }
}
