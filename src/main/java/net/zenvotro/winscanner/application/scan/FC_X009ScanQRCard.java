/*
 * Runs a scan-to-earn-points flow. onCreate wires the two panel buttons and starts the QR scanner
 * at once. onActivityResult takes the decoded text: a cancelled scan goes back, empty text shows
 * the error panel, and any other text goes to showResult. showResult sends a WinProtocol429
 * request; its callback stores the added and total points and any coupon array in fields, then
 * calls showView, which switches panels on the UI thread and calls parseCoupon to fill the coupon
 * list. The error button restarts the scan; the success button jumps to the resource's sap code
 * and closes the screen.
 */
package net.zenvotro.winscanner.application.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.M429Result;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.protocol.p4xx.WinProtocol429;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsBase64;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FC_X009ScanQRCard extends ResourceDownloaderBaseActivity {

    private static final String TAG = FC_X009ScanQRCard.class.getSimpleName();
    /**
     * Ties the scanner launch in startScan to the branch in onActivityResult; results with other
     * request codes only reach the superclass.
     */
    private static final int REQUEST_CODE = 100600;
    private static boolean decrypt = false;

    private static final String COUPONNAME = "couponName";
    private static final String COUPONVALUE = "couponValue";
    private static final String COUPUNDETAIL = "couponDetail";

    /**
     * Point strings copied from the first result item in the protocol callback and shown by
     * showView when it renders SUC.
     */
    private String mTotalPoint;
    private String mAddPoint;
    private TextView mAddScoretv;
    private TextView mTotalScoretv;
    private Button mConfirmBtn;
    private Button mErrConfirmBtn;
    private LinearLayout mCouponList;
    /**
     * Coupon entries taken from the first item of the raw response. A JSON error sets it to null;
     * parseCoupon reads it.
     */
    private JSONArray mJa;
    private TextView tv_coupon_topTip;
    private TextView tv_coupon_bottomTip;

    /**
     * Payload and protocol object of the latest request. The callback reads proto.getResult(), so
     * proto must still hold the request that fired it.
     */
    private M429UserPoint point;
    private WinProtocol429 proto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_scan_fc_x009_layout);

        mAddScoretv = (TextView) findViewById(R.id.scan_x009_score);
        mTotalScoretv = (TextView) findViewById(R.id.scan_x009_totalscore);
        tv_coupon_topTip = ((TextView) findViewById(R.id.acvt_scan_x009_coupon_toptip));
        tv_coupon_bottomTip = ((TextView) findViewById(R.id.acvt_scan_x009_coupon_tip));
        mConfirmBtn = (Button) findViewById(R.id.acvt_scan_x009_success_confirmbtn);
        mErrConfirmBtn = (Button) findViewById(R.id.acvt_scan_x009_failed_confirmbtn);
        layout_scan_success = (RelativeLayout) findViewById(R.id.acvt_scan_x009_succcess_tips);
        layout_scan_failed = (RelativeLayout) findViewById(R.id.acvt_scan_x009_err_tips);

        mCouponList = (LinearLayout) findViewById(R.id.acvt_scan_x009_coupon_list);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                NaviTreecodeJump tj = new NaviTreecodeJump(FC_X009ScanQRCard.this);
                // The jump target comes from the downloaded resource data, so mResObj must be
                // loaded before the user taps confirm.
                tj.doJump(mResObj.getResData().getSapCode());
                FC_X009ScanQRCard.this.finish();
            }
        });
        mErrConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry starts a fresh scan, and startScan also hides both result panels.
                FC_X009ScanQRCard.this.startScan();
            }
        });

        // Scanning starts as soon as the screen is created, before the user sees any result panel.
        startScan();
    }

    @Override
    protected void initTitleBar(ResourceObjTitle resObjTitle) {
        super.initTitleBar(resObjTitle);
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
    }

    private RelativeLayout layout_scan_success;
    private RelativeLayout layout_scan_failed;

    /**
     * CLEAR hides both result panels, SUC shows the success panel with points and coupons, ERR
     * shows only the failure panel.
     */
    enum ShowView {
        CLEAR, SUC, ERR
    }

    private void showView(final ShowView sv) {
        // runOnUiThread lets callers on any thread use this. On the UI thread the Runnable runs at
        // once; otherwise it is queued and reads the point and coupon fields when it runs.
        FC_X009ScanQRCard.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (sv) {
                    case CLEAR:
                        layout_scan_failed.setVisibility(View.GONE);
                        layout_scan_success.setVisibility(View.GONE);
                        break;
                    case SUC:
                        layout_scan_failed.setVisibility(View.GONE);
                        layout_scan_success.setVisibility(View.VISIBLE);
                        mAddScoretv.setText(mAddPoint + "积分");
                        mTotalScoretv.setText(mTotalPoint + "积分");

                        // The coupon list and both tips appear only when parseCoupon added at
                        // least one row; a null or empty coupon array hides all three.
                        if (parseCoupon()) {
                            mCouponList.setVisibility(View.VISIBLE);
                            tv_coupon_topTip.setVisibility(View.VISIBLE);
                            tv_coupon_bottomTip.setVisibility(View.VISIBLE);
                        } else {
                            mCouponList.setVisibility(View.GONE);
                            tv_coupon_topTip.setVisibility(View.GONE);
                            tv_coupon_bottomTip.setVisibility(View.GONE);
                        }

                        break;
                    case ERR:
                        layout_scan_failed.setVisibility(View.VISIBLE);
                        layout_scan_success.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startScan() {
        WinStatUtils.AddClickEvent(FC_X009ScanQRCard.this, "FC_X009-Scan",
                getString(R.string.scan_qrcard));

        ScannerParam sp = new ScannerParam();
        // Only QR formats are requested. With scan1Dim false the one-dimensional branch below is
        // skipped, so formats holds just QR_CODE_TYPES.
        sp.scanQR = true;
        sp.scan1Dim = false;
        sp.tipMsg = "";
        sp.showLightButton = false;
        // The scanner title is the title bar's centre text when the bar exists, else the activity
        // title.
        sp.titleBar = mTitleBarView != null ? mTitleBarView.getCenterTitle() : mTitle;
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

        // If no intent comes back, no scanner is launched, but the panels are still cleared below.
        Intent intent = WinScannerHelper.getIntent(this, sp, 2);
        if (intent != null) {
            NaviEngine.doJumpForwardWithResult(FC_X009ScanQRCard.this, intent, REQUEST_CODE);
        }
        showView(ShowView.CLEAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String value = WinScannerHelper.getScanResult(data);
                // Empty scan text shows the error panel without sending any request.
                if (TextUtils.isEmpty(value)) {
                    showView(ShowView.ERR);
                } else {
                    showResult(value);
                }
            } else {
                // Any non-OK result, such as the user backing out of the scanner, leaves this
                // screen instead of showing the error panel.
                NaviEngine.doJumpBack(FC_X009ScanQRCard.this);
            }
        }
    }

    private void showResult(String value) {
        try {
            // The user id sent with the point is an empty string when no user info is available.
            WinUserInfo userInfo = WinUserManager.getUserManager(WinBase.getApplication())
                    .getUserInfo();

            if (decrypt) {
                String srcS = UtilsBase64.decodeToString(value.getBytes());
                point = new M429UserPoint("1", srcS, "", null != userInfo ? userInfo.getId() : "");
            } else {
                point = new M429UserPoint("1", value, "", null != userInfo ? userInfo.getId() : "");
            }

            proto = new WinProtocol429();
            proto.addPoint(point);

            proto.setCallback(new WinProtocolBase.onResultCallback() {

                @Override
                public void onProtocolResult(int op, Response response, String str) {
                    if (null != response) {
                        M429Result result = proto.getResult();
                        // A zero mError means the request itself succeeded. The result must also
                        // report success with at least one item, otherwise the error panel is
                        // shown.
                        int resCode = response.mError;

                        if (0 == resCode) {
                            if (result.success && result.items != null && result.items.size() > 0) {
                                mAddPoint = result.items.get(0).addPoint;
                                mTotalPoint = result.items.get(0).totalPoint;

                                try {
                                    // Coupons are read from the raw response content, from
                                    // couponDetail in items[0]. If the items or couponDetail key
                                    // is missing, mJa keeps its earlier value.
                                    JSONObject resjson = new JSONObject(response.mContent);

                                    if (resjson.has("items")) {
                                        JSONObject jo = (JSONObject) ((JSONArray) resjson
                                                .get("items")).get(0);
                                        if (jo.has(COUPUNDETAIL)) {
                                            mJa = jo.getJSONArray(COUPUNDETAIL);
                                        }
                                    }
                                } catch (JSONException e) {
                                    WinLog.e(e);
                                    // After a parse error the success panel still shows the
                                    // points, but without coupons.
                                    mJa = null;
                                }
                                FC_X009ScanQRCard.this.showView(ShowView.SUC);
                            } else {
                                FC_X009ScanQRCard.this.showView(ShowView.ERR);
                            }
                        } else {
                            String errorDesc = ErrorInfoConstants.getDescByErrorId(
                                    FC_X009ScanQRCard.this, resCode);
                            if (TextUtils.isEmpty(errorDesc)) {
                                errorDesc = str;
                            }

                            if (!TextUtils.isEmpty(errorDesc)) {
                                FC_X009ScanQRCard.this.showView(ShowView.ERR);
                            } else {
                                FC_X009ScanQRCard.this.showView(ShowView.ERR);
                            }
                        }
                    } else {
                        // A null response shows the error panel.
                        FC_X009ScanQRCard.this.showView(ShowView.ERR);
                    }
                }
            });
            proto.sendRequest(true);
        } catch (Exception e) {
            // Any exception while building or sending the request is logged and shows the error
            // panel instead of propagating.
            WinLog.e(e);
            showView(ShowView.ERR);
        }
    }

    /**
     * Inflates one row per entry whose name and value are both non-empty, adds it to mCouponList,
     * and returns whether any row was added. An entry missing either key throws JSONException,
     * which is logged and skipped. For example, three entries where one lacks couponValue give two
     * rows and true.
     */
    private boolean parseCoupon() {
        if (mJa != null) {
            int nums = 0;
            for (int i = 0; i < mJa.length(); i++) {
                try {
                    JSONObject jo = mJa.getJSONObject(i);
                    String name = jo.getString(COUPONNAME);
                    String value = jo.getString(COUPONVALUE);

                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        View v = LayoutInflater.from(this).inflate(
                                R.layout.winscanner_acvt_scan_fc_x009_couponitem_layout, null);
                        TextView tvname = (TextView) v.findViewById(R.id.acvt_scan_x009_couponitem_name);
                        TextView tvvalue = (TextView) v.findViewById(R.id.acvt_scan_x009_couponitem_value);

                        tvname.setText(name);
                        // The count is shown with an x prefix, so a value of 2 reads "x2".
                        tvvalue.setText("x" + value);

                        mCouponList.addView(v);

                        nums++;
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            if (nums > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
