/*
 * Scans a QR business card and offers to save it as a device contact. startScan launches a QR-only
 * scanner and resets the screen. onActivityResult leaves the screen on cancel, and otherwise
 * passes the text to onScanSucc, which accepts only "MECARD:" strings and parses their fields into
 * mName, mPhone, mTitle and mEmail for display. The save button writes those fields to contacts on
 * an AsyncTask. The error tips view doubles as a rescan button whose behaviour depends on
 * mTipsAction.
 */
package net.zenvotro.winscanner.application.scan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincontact.ContactAttribute;
import net.zenvotro.component.libadapter.wincontact.ContactInfo;
import net.zenvotro.component.libadapter.wincontact.ContactMimeType;
import net.zenvotro.component.libadapter.wincontact.WinContactHelper;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winscanner.R;

public class FC_X006ScanQRCard extends ResourceDownloaderBaseActivity implements View.OnClickListener {

    private static final String TAG = FC_X006ScanQRCard.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the scanner's result.
     */
    private static final int REQUEST_CODE = 100600;
    /**
     * Failure kinds passed to onScanFail; each selects its own message, and both set the rescan
     * action.
     */
    private static final int ERR_BY_SCAN = 1;
    private static final int ERR_UNKNOW_CODE = 2;

    /**
     * Values of mTipsAction, which decides what a tap on the tips view does.
     */
    private static final int TIPS_ACTION_NONE = 0;
    private static final int TIPS_ACTION_RESCAN = 1;
    private TextView mErrTipsView;
    private View mContactView;
    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mTitleView;
    private TextView mEmailView;

    /**
     * Parsed card fields. They stay null until a scan supplies them, are reset by startScan and
     * are read by saveContact on a background thread.
     */
    private String mName;
    private String mPhone;
    private String mTitle;
    private String mEmail;
    private int mTipsAction = TIPS_ACTION_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_scan_fc_x006_layout);
        mErrTipsView = findViewById(R.id.acvt_scan_x006_err_tips);
        mErrTipsView.setOnClickListener(this);
        mContactView = findViewById(R.id.acvt_scan_x006_contact);
        // The views must be bound before startScan, because startScan hides them.
        initContactView();
        startScan();
    }

    private void initContactView() {
        mNameView = findViewById(R.id.acvt_scan_x006_contact_name);
        mPhoneView = findViewById(R.id.acvt_scan_x006_contact_phone);
        mTitleView = findViewById(R.id.acvt_scan_x006_contact_title);
        mEmailView = findViewById(R.id.acvt_scan_x006_contact_email);
        findViewById(R.id.acvt_scan_x006_contact_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acvt_scan_x006_err_tips) {
            // With TIPS_ACTION_NONE, set while an info tip is shown, a tap does nothing.
            if (mTipsAction == TIPS_ACTION_RESCAN) {
                startScan();
            }
        } else if (id == R.id.acvt_scan_x006_contact_save) {
            saveContact();
        }
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Hides any progress dialog once the resource download finishes.
        hideProgressDialog();
    }

    private void startScan() {
        WinStatUtils.AddClickEvent(this, "FC_X006-Scan", getString(R.string.scan_qrcard));
        ScannerParam sp = new ScannerParam();
        sp.scanQR = true;
        // scan1Dim is false, so the one-dimensional branch below is skipped and only QR_CODE_TYPES
        // are requested.
        sp.scan1Dim = false;
        sp.tipMsg = "";
        sp.showLightButton = false;
        sp.titleBar = mTitleBarView != null ? mTitleBarView.getCenterTitle() : super.mTitle;
        sp.finishWhenSuccess = true;
        sp.formats = new ArrayList<>();
        if (sp.scan1Dim) {
            if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isAiyingshi()) {
                sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES_SIMPLE);
            } else {
                sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES);
            }
        }
        if (sp.scanQR) {
            sp.formats.addAll(WinScannerHelper.QR_CODE_TYPES);
        }

        // When the intent is null no scanner opens, yet the views below are still hidden and the
        // fields cleared.
        Intent intent = WinScannerHelper.getIntent(this, sp, 2);
        if (null != intent) {
            NaviEngine.doJumpForwardWithResult(this, intent, REQUEST_CODE);
        }

        mErrTipsView.setVisibility(View.GONE);
        mContactView.setVisibility(View.GONE);
        // Clearing here means a new card never inherits fields from the previous one when it lacks
        // those keys.
        clear();
    }

    private void clear() {
        mName = null;
        mPhone = null;
        mTitle = null;
        mEmail = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String resultString = WinScannerHelper.getScanResult(data);
                if (TextUtils.isEmpty(resultString)) {
                    onScanFail(ERR_BY_SCAN);
                } else {
                    onScanSucc(resultString);
                }
            } else {
                // Any result other than OK, such as a cancelled scan, leaves this screen through
                // doJumpBack.
                NaviEngine.doJumpBack(this);
            }
        }
    }

    private void onScanSucc(String value) {
        // The prefix check is case-sensitive, so "mecard:" is rejected as an unknown code.
        if (value.startsWith("MECARD:")) {
            // On the success path showContactInfo hides this tip again, and on the failure path
            // onScanFail replaces its text.
            mErrTipsView.setText(R.string.scan_qrcard_get_info);
            mErrTipsView.setVisibility(View.VISIBLE);
            mTipsAction = TIPS_ACTION_NONE;
            showContactInfo(value);
        } else {
            onScanFail(ERR_UNKNOW_CODE);
        }
    }

    private void showContactInfo(String value) {
        String temp = value.substring("MECARD:".length());
        // split drops trailing empty strings, for example "N:Li;TEL:123;;" gives ["N:Li",
        // "TEL:123"].
        String[] segs = temp.split(";");
        // This fails only when the rest is made of semicolons alone, such as ";;", which splits to
        // an empty array. An empty rest splits to [""], which passes.
        if (segs.length >= 1) {
            for (String v : segs) {
                // The order of keys does not matter. Unknown keys are ignored, a repeated key
                // keeps its last value, and absent keys stay null.
                if (v.startsWith("N:")) {
                    mName = v.substring("N:".length());
                } else if (v.startsWith("TIL:")) {
                    mTitle = v.substring("TIL:".length());
                } else if (v.startsWith("EMAIL:")) {
                    mEmail = v.substring("EMAIL:".length());
                } else if (v.startsWith("TEL:")) {
                    mPhone = v.substring("TEL:".length());
                }
            }
            // Null fields are shown as empty text rather than left stale.
            mNameView.setText(null == mName ? "" : mName);
            mPhoneView.setText(null == mPhone ? "" : mPhone);
            mTitleView.setText(null == mTitle ? "" : mTitle);
            mEmailView.setText(null == mEmail ? "" : mEmail);

            mContactView.setVisibility(View.VISIBLE);
            mErrTipsView.setVisibility(View.GONE);
        } else {
            onScanFail(ERR_UNKNOW_CODE);
        }
    }

    /**
     * True only when all four fields are empty.
     */
    private boolean isEmptyContact() {
        return TextUtils.isEmpty(mName)
                && TextUtils.isEmpty(mEmail)
                && TextUtils.isEmpty(mPhone)
                && TextUtils.isEmpty(mTitle);
    }

    private void saveContact() {
        // A blank card is silently ignored, with no dialog or message.
        if (!isEmptyContact()) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(FC_X006ScanQRCard.this, "");
                }

                @Override
                protected Boolean doInBackground(Void... v) {
                    // The contact is built from the fields on the background thread; the name is
                    // stored as the nickname.
                    ContactInfo contact = new ContactInfo();
                    contact.setTitle(mTitle);
                    contact.setNickName(mName);
                    // Phone and email attributes are added only when non-empty, so a card without
                    // them creates no blank entries.
                    if (!TextUtils.isEmpty(mPhone)) {
                        ContactAttribute phone = new ContactAttribute();
                        phone.setAttriType(ContactMimeType.PHONE);
                        phone.setValue(mPhone);
                        contact.addAttri(phone);
                    }
                    if (!TextUtils.isEmpty(mEmail)) {
                        ContactAttribute email = new ContactAttribute();
                        email.setAttriType(ContactMimeType.EMAIL);
                        email.setValue(mEmail);
                        contact.addAttri(email);
                    }
                    return WinContactHelper.saveContact(FC_X006ScanQRCard.this, contact);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    hideProgressDialog();
                    // The boolean returned by WinContactHelper.saveContact picks the success or
                    // failure toast.
                    if (result) {
                        WinToast.show(FC_X006ScanQRCard.this, R.string.save_contact_succ);
                    } else {
                        WinToast.show(FC_X006ScanQRCard.this, R.string.save_contact_fail);
                    }
                }
            }.execute();


        }
    }

    private void onScanFail(int type) {
        // A type matching neither case leaves the previous text and action, but the tips view is
        // still shown.
        switch (type) {
            case ERR_BY_SCAN:
                mErrTipsView.setText(R.string.scan_qrcard_err);
                mTipsAction = TIPS_ACTION_RESCAN;
                break;
            case ERR_UNKNOW_CODE:
                mErrTipsView.setText(R.string.scan_qrcard_err_unknow_code);
                mTipsAction = TIPS_ACTION_RESCAN;
                break;
        }
        mErrTipsView.setVisibility(View.VISIBLE);
        mContactView.setVisibility(View.GONE);
    }
}
