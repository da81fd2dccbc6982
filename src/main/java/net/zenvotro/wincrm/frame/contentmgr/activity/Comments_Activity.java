/*
 * Shows a comment form for one content, with the content's name from the intent, and sends the
 * typed text through the comment protocol under the signed-in user's id. Send does nothing when
 * the text is blank or no user is signed in. Otherwise a progress dialog shows until the server
 * replies, and a failure keeps the screen open with the message for the server's error code.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.Comment;
import net.zenvotro.component.protocol.p4xx.WinProtocol426;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;

/**
 * Writes a comment on a web content (extras "mContentId" and "sharecontent", its name) and sends
 * it with 426 (target type "0", vote type "0"); the screen closes with RESULT_OK once the server
 * took it.
 */
public class Comments_Activity extends BaseWinstatActivity {

    private String mContentId;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_cont_comments_layout);
        // Read once at creation, and every send refers to this content id.
        mContentId = getIntent().getStringExtra("mContentId");
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.comment));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(Comments_Activity.this);
            }
        });
        ((TextView) findViewById(R.id.comment_target)).setText(getIntent().getStringExtra("sharecontent"));
        mInput = (EditText) findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so a comment of only spaces counts as empty and is not sent.
        String comment = mInput.getText().toString().trim();
        WinUserInfo user = WinUserManager.getUserManager(this).getUserInfo();
        // Neither case tells the user anything, and the tap is simply ignored.
        if (TextUtils.isEmpty(comment) || user == null) {
            return;
        }
        WinProtocol426 p = new WinProtocol426(this, user.getId(), mContentId, "0", Comment.COMMENT, comment);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String msg) {
                // The callback is handled off the UI thread: the dialog is closed through the
                // UI-side hide helper, and the toast, result and finish are posted to the UI
                // handler.
                hideProgressDialogOnUi();
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.mError == 0) {
                            WinToast.show(Comments_Activity.this, R.string.mmbr_loreal_ba_oper_alert_sucess);
                            // RESULT_OK tells the screen that started this one that the server
                            // accepted the comment.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            WinToast.show(Comments_Activity.this, ErrorInfoConstants.getErrMsg(response.mError));
                        }
                    }
                });
            }
        });
        // The dialog is shown before the request goes out, so the callback's hide has a dialog to
        // close.
        showProgressDialog();
        p.sendRequest(true);
    }
}
