/*
 * Saves an expected birth date for the logged-in member. onCreate takes the page title and the
 * starting date text from intent extras and opens a date picker when the date field is tapped.
 * save adds the field's text as "preBirth" to the first object of the user's customer JSON and
 * sends it with updateUserInfo. The reply is handled in a ForeTask: a zero error code returns
 * RESULT_OK and goes back, and any other code toasts the mapped error and keeps the page open.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import net.zenvotro.component.common.BaseWinstatActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.IRequestListener;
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

/**
 * Sets the expected birth date ("preBirth", yyyy-MM-dd) with protocol 412. Extras: "title" for the
 * title bar, "birthday" the current date if any. Returns RESULT_OK once saved.
 */
public class FC_AYS_SetBabyInfoActivity extends BaseWinstatActivity {

    private TextView mDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_ays_prebirth_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_AYS_SetBabyInfoActivity.this);
            }
        });

        mDateView = (TextView) findViewById(R.id.ays_prebirth_date);
        // Without the "birthday" extra the field starts empty, and save refuses to send until a
        // date is picked.
        mDateView.setText(getIntent().getStringExtra("birthday"));
        mDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always starts at today, not at the date already shown. The zero-based
                // month gets one added, so month 4 and day 9 end in "-05-09", and a three-digit
                // year is padded to four digits.
                Calendar c = Calendar.getInstance();
                WinDialogHelper.showDataDialog(FC_AYS_SetBabyInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                mDateView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            }
        });
        findViewById(R.id.ays_prebirth_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The text is sent without further checks. It is either the "birthday" extra unchanged or
        // a value written by the picker.
        String date = mDateView.getText().toString();
        if (TextUtils.isEmpty(date)) {
            WinToast.show(this, R.string.mmbr_ays_prebirth_empty);
            return;
        }
        JSONArray customer = WinUserInfo.toJSON(WinUserManager.getUserManager(this).getUserInfo());
        try {
            // Only "preBirth" is added; every other field is whatever toJSON produced for the
            // current user.
            customer.getJSONObject(0).put("preBirth", date);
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
                            setResult(RESULT_OK);
                            NaviEngine.doJumpBack(FC_AYS_SetBabyInfoActivity.this);
                        } else {
                            // Only the text mapped from the error code is shown; the listener's
                            // msg is not used here.
                            WinToast.show(FC_AYS_SetBabyInfoActivity.this,
                                    ErrorInfoConstants.getErrMsg(response.mError));
                        }
                    }
                }.start();
            }
        });
    }
}
