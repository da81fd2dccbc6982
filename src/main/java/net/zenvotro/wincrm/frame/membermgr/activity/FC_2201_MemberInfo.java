/*
 * Collects a baby's name, birthday and sex, attaches them as a one-element "customerBabyInfo"
 * array to the first object of the current user's customer JSON, and sends that through
 * WinUserManager.updateUserInfo. onCreate wires the birthday field to pickBirthday and the submit
 * button to submit, which validates the fields, shows a progress dialog and starts the request.
 * The reply is handled in a ForeTask: a zero error code writes a local child list and calls
 * onSaved, and any other code toasts a message.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完善宝宝信息：姓名、生日、性别随客户信息上传(412, customerBabyInfo)，成功后存为本地的宝宝信息。
 * 带 init_login 时(登录后首次进入)接着进入主页，否则返回 RESULT_OK。
 */
public class FC_2201_MemberInfo extends WinStatBaseActivity {

    private static final String TAG = FC_2201_MemberInfo.class.getSimpleName();

    private EditText mNameView;
    private TextView mBirthdayView;
    private RadioGroup mSexGroup;

    private WinUserManager mUserMgr;
    private ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate from the "init_login" extra; onSaved uses it to choose between moving
     * on to the main tabs and returning to the caller.
     */
    private boolean mInitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2201_memberinfo);
        mUserMgr = WinUserManager.getUserManager(this);
        mInitLogin = getIntent().getBooleanExtra("init_login", false);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.member_baby_info_title));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2201_MemberInfo.this);
            }
        });

        mNameView = (EditText) findViewById(R.id.baby_name);
        mSexGroup = (RadioGroup) findViewById(R.id.baby_sex);
        mBirthdayView = (TextView) findViewById(R.id.baby_birthday);
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
        findViewById(R.id.baby_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        setPageInfo("FC_2201", null, getIntent().getStringExtra("pfc"));
        setPageDesp(getString(R.string.member_baby_info_title));
    }

    /**
     * The picker starts at today's date. The chosen date is written as zero-padded year-month-day,
     * adding one to the picker's zero-based month, so month 2 and day 7 end in "-03-07" and a
     * three-digit year is padded to four digits.
     */
    private void pickBirthday() {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                mBirthdayView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The name is trimmed and must not be empty, and the birthday text must not be empty. In this
     * class that text is only filled in by pickBirthday. Either failure shows a toast and returns
     * before any dialog or request.
     */
    private void submit() {
        final String name = mNameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WinToast.show(this, R.string.member_baby_name_empty);
            return;
        }
        final String birthday = mBirthdayView.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            WinToast.show(this, R.string.member_baby_birthday_empty);
            return;
        }
        // The sex that is sent and stored is the visible label of the checked radio button, not an
        // id, so changing the button texts changes the values the server receives.
        final String sex = ((RadioButton) findViewById(mSexGroup.getCheckedRadioButtonId())).getText().toString();

        final WinUserInfo user = mUserMgr.getUserInfo();
        // toJSON returns an array whose object at index 0 is the customer. JSONObject.put replaces
        // any customerBabyInfo that object already had, so the request carries only this one baby.
        JSONArray customer = WinUserInfo.toJSON(user);
        try {
            JSONObject baby = new JSONObject().put("name", name).put("birthday", birthday).put("sex", sex);
            customer.getJSONObject(0).put("customerBabyInfo", new JSONArray().put(baby));
        } catch (Exception e) {
            WinLog.e(e);
        }

        // The dialog is indeterminate and not cancelable (last argument false), so back cannot
        // dismiss it while the request runs. It is dismissed only in the reply handler.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.member_baby_info_saving), true, false);
        mUserMgr.updateUserInfo(customer, null, null, new IRequestListener() {
            @Override
            public void onUserRequestResult(final Response response, final String msg, Object result) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        mProgressDialog.dismiss();
                        if (response.mError == 0) {
                            // The local record is built from the values just submitted, not from
                            // the reply. It holds this single baby with a null id under the same
                            // user's id and password.
                            UserInfoWithChilds childs = new UserInfoWithChilds(user.getId(), user.getPassword());
                            childs.addChildInfo(childs.createChildInfo(null, name, birthday, sex));
                            UserMgrUtils.storeParentInfoWithChildDirect(FC_2201_MemberInfo.this, childs.toJsonString());
                            onSaved();
                        } else {
                            // A non-empty msg from the listener is shown as it is; otherwise the
                            // error code is mapped to text.
                            WinToast.show(FC_2201_MemberInfo.this,
                                    TextUtils.isEmpty(msg) ? ErrorInfoConstants.getErrMsg(response.mError) : msg);
                        }
                    }
                }.start();
            }
        });
    }

    private void onSaved() {
        WinLog.t(TAG, "baby info saved");
        if (mInitLogin) {
            NaviEngine.doJumpForwardFinish(this, ResourceObjBase.getMainTabIntent(this));
        } else {
            setResult(RESULT_OK);
            NaviEngine.doJumpBack(this);
        }
    }
}
