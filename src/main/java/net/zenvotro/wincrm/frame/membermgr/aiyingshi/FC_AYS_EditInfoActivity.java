/*
 * Edits the logged-in member's nickname. onCreate prefills the field when a user is present. save
 * trims the input, rejects an empty value, sets the name on the WinUserInfo object and sends
 * WinUserInfo.toJSON of that object through updateUserInfo. A zero error code returns RESULT_OK
 * and goes back; any other code toasts the mapped error and keeps the page open.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.wincrm.R;

/**
 * Edits the member's nickname and saves it with protocol 412; returns RESULT_OK once saved.
 */
public class FC_AYS_EditInfoActivity extends BaseWinstatActivity {

    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_ays_editinfo_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.fc_personal_info_change_nick_name));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_AYS_EditInfoActivity.this);
            }
        });

        mNickName = (EditText) findViewById(R.id.ays_edit_nickname);
        WinUserInfo user = WinUserManager.getUserManager(this).getUserInfo();
        // With no user the field starts empty, and save later stops without sending.
        if (user != null) {
            mNickName.setText(user.getNickName());
        }
        findViewById(R.id.ays_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String nickName = mNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            WinToast.show(this, R.string.mmbr_ays_nickname_empty);
            return;
        }
        WinUserInfo user = WinUserManager.getUserManager(this).getUserInfo();
        // Without a user nothing is sent and no message is shown.
        if (user == null) {
            return;
        }
        // The new name must be on the user object before toJSON is called, because the request is
        // built from that object alone.
        user.setNickName(nickName);
        showProgressDialog();
        WinUserManager.getUserManager(this).updateUserInfo(WinUserInfo.toJSON(user), null, null,
                new IRequestListener() {
                    @Override
                    public void onUserRequestResult(final Response response, String msg, Object obj) {
                        new ForeTask() {
                            @Override
                            public void onFore() {
                                hideProgressDialog();
                                if (response.mError == 0) {
                                    setResult(RESULT_OK);
                                    NaviEngine.doJumpBack(FC_AYS_EditInfoActivity.this);
                                } else {
                                    // Only the text mapped from the error code is shown; the
                                    // listener's msg is not used.
                                    WinToast.show(FC_AYS_EditInfoActivity.this,
                                            ErrorInfoConstants.getErrMsg(response.mError));
                                }
                            }
                        }.start();
                    }
                });
    }
}
