/*
 * Adds one child to the logged-in member. onCreate reuses the layout of FC_2201_MemberInfo with a
 * different title and wires a date picker and the submit button. save validates the fields, puts a
 * one-child "customerBabyInfo" array on the first object of the user's customer JSON and calls
 * updateUserInfo. On a zero error code, storeChilds rebuilds the stored child list from the reply
 * content, then ACTION_CHILDINFO_CHANGED is broadcast and RESULT_OK returned. Any other code is
 * toasted as mapped error text.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserInfoWithChilds;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a child (name, birthday, sex) to the member with protocol 412 ("customerBabyInfo"). The
 * children of the reply become the stored child list, and ACTION_CHILDINFO_CHANGED is sent.
 */
public class FC_AYS_AddChildActivity extends BaseWinstatActivity {

    private EditText mNameView;
    private TextView mBirthdayView;
    private RadioGroup mSexGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as FC_2201_MemberInfo, so it must provide the baby_name,
        // baby_sex, baby_birthday and baby_submit ids that this class looks up.
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2201_memberinfo);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.fc_personal_info_add_baby));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_AYS_AddChildActivity.this);
            }
        });

        mNameView = (EditText) findViewById(R.id.baby_name);
        mSexGroup = (RadioGroup) findViewById(R.id.baby_sex);
        mBirthdayView = (TextView) findViewById(R.id.baby_birthday);
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today. The chosen date becomes zero-padded year-month-day
                // with the zero-based month plus one, so month 11 and day 3 end in "-12-03".
                Calendar c = Calendar.getInstance();
                WinDialogHelper.showDataDialog(FC_AYS_AddChildActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                mBirthdayView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            }
        });
        findViewById(R.id.baby_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The name is trimmed and must not be empty, and the birthday text must not be empty. Either
     * failure shows a toast and stops before the JSON is built or any request is sent.
     */
    private void save() {
        String name = mNameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WinToast.show(this, R.string.member_baby_name_empty);
            return;
        }
        String birthday = mBirthdayView.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            WinToast.show(this, R.string.member_baby_birthday_empty);
            return;
        }
        // The sex sent is the label text of the checked radio button.
        String sex = ((RadioButton) findViewById(mSexGroup.getCheckedRadioButtonId())).getText().toString();

        JSONArray customer = WinUserInfo.toJSON(WinUserManager.getUserManager(this).getUserInfo());
        try {
            JSONObject child = new JSONObject().put("name", name).put("birthday", birthday).put("sex", sex);
            // JSONObject.put replaces any customerBabyInfo already in the user JSON, so the
            // request carries only the new child.
            customer.getJSONObject(0).put("customerBabyInfo", new JSONArray().put(child));
        } catch (JSONException e) {
            WinLog.e(e);
            // This returns before showProgressDialog, so a JSON error sends nothing and leaves no
            // dialog open.
            return;
        }
        showProgressDialog();
        WinUserManager.getUserManager(this).updateUserInfo(customer, null, null, new IRequestListener() {
            @Override
            public void onUserRequestResult(final Response response, String msg, Object obj) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        hideProgressDialog();
                        if (response.mError == 0) {
                            // The list is stored before the broadcast, so it is already written
                            // when ACTION_CHILDINFO_CHANGED goes out.
                            storeChilds(response.mContent);
                            sendBroadcast(new Intent(WinUserManager.ACTION_CHILDINFO_CHANGED));
                            setResult(RESULT_OK);
                            NaviEngine.doJumpBack(FC_AYS_AddChildActivity.this);
                        } else {
                            // Only the text mapped from the error code is shown; the listener's
                            // msg is not used here.
                            WinToast.show(FC_AYS_AddChildActivity.this,
                                    ErrorInfoConstants.getErrMsg(response.mError));
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Stores the children of the 412 reply (customer[0].customerBabyInfo) as the member's child list.
     */
    private void storeChilds(String content) {
        WinUserInfo user = WinUserManager.getUserManager(this).getUserInfo();
        // The list is keyed by the current user's id and password, the same pair
        // FC_2201_MemberInfo uses for its stored child list.
        UserInfoWithChilds childs = new UserInfoWithChilds(user.getId(), user.getPassword());
        try {
            // The reply is read as {"customer":[{"customerBabyInfo":[...]}]}. Each entry gives
            // itemId, name, birthday and sex, and optString turns a missing field into an empty
            // string.
            JSONArray items = new JSONObject(content).getJSONArray("customer").getJSONObject(0)
                    .getJSONArray("customerBabyInfo");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                childs.addChildInfo(childs.createChildInfo(item.optString("itemId"), item.optString("name"),
                        item.optString("birthday"), item.optString("sex")));
            }
        } catch (JSONException e) {
            WinLog.e(e);
        }
        // This runs even after a parse error. If the reply lacks the expected path, an empty list
        // is stored; if a later entry is not an object, the entries read before it are stored.
        UserMgrUtils.storeParentInfoWithChildDirect(this, childs.toJsonString());
    }
}
