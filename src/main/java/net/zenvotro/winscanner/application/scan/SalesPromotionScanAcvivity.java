/*
 * Shows the scan landing screen for one sales promotion, whose AcvtDetails arrives in the
 * launching Intent as bundle "bundledata", key "acvt". onCreate binds the views, reads the
 * promotion, loads its header image when it has one and wires the title bar and two buttons.
 * onResume refreshes today's and total scan counts from ScanDBOperator for the promotion's id. The
 * scan button opens the scanner for a result, and a successful read is classified by TSKFCodeUtils
 * and handed to ScanPromotionResultActivity, also started for a result. A RESULT_OK return from
 * that screen clicks the scan button again, so the user goes straight into the next scan, while
 * the input button opens SalesPromotionInputQRcode with the same promotion bundle.
 */
package net.zenvotro.winscanner.application.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.db.ScanDBOperator;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.AcvtDetails;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.image.ResourceImageLoader.ImageLoaderCallback;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winscanner.R;

public class SalesPromotionScanAcvivity extends WinStatBaseActivity{
    /**
     * Request code for the scanner screen; onActivityResult uses it to tell a scanner return from
     * a result-screen return.
     */
    private static final int SCAN_REQ_CODE = 100;
    /**
     * Request code for ScanPromotionResultActivity; a RESULT_OK return under this code restarts
     * scanning.
     */
    private static final int SHOW_REQ_CODE = 101;
    private ImageView mHeader;
    private ImageView mScan;
    private ImageView mInput;

    private TextView mScanRecode;

    /**
     * Same object as this, assigned in initViewData; the listeners, the image loader and the
     * database lookup use it as context, so it must be set before any of them run.
     */
    private Activity mActivity;
    private String mActivitiesname;

    /**
     * Header image URL from the promotion; loadBgImage is only started when it is non-null.
     */
    private String mTopImage;

    /**
     * Created on the first loadBgImage call and reused after that, with mProImageLoaderCallback
     * attached once at creation.
     */
    private ResourceImageLoader mProImageLoader;

    private WinCrmProgressDialog mProgressDialog;
    /**
     * SKU prefix string handed to TSKFCodeUtils.isCodeValid; it may hold several prefixes
     * separated by ';'.
     */
    private String mSku;

    private AcvtDetails mAcvtDetails;

    private ScanDBOperator mDbOperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_sales_scan_layout);

        // initViewData has to come first because it sets mActivity, mAcvtDetails and
        // mActivitiesname, which initTitleBar, the listeners and the database lookup below read.
        initViewData();
        initTitleBar();
        addclickListener();

        // Android calls onResume only after onCreate returns, so refreshNumbers, the first reader
        // of this field, always finds it set.
        mDbOperator = ScanDBOperator.getInstance(mActivity);
    }

    /**
     * Counts stored scan records for the promotion's id, once over all time and once for today,
     * and formats them into the label with today's count as the first argument and the total as
     * the second.
     */
    private void refreshNumbers() {
        int scantotalnum = mDbOperator.getAllRecordNum(mAcvtDetails.getActivitiesid());
        int todayScan = mDbOperator.getTodayRecordNum(mAcvtDetails.getActivitiesid());
        String result = String.format(getString(R.string.scan_qrcard_product),
                todayScan, scantotalnum);
        mScanRecode.setText(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume makes records added by the result screen show up as soon as the
        // user comes back here.
        refreshNumbers();
    }

    private void initViewData() {
        mScanRecode = (TextView) findViewById(R.id.scanRecodeTV);
        mHeader = (ImageView) findViewById(R.id.titleIV);
        mScan = (ImageView) findViewById(R.id.scanIV);
        mInput = (ImageView) findViewById(R.id.inputIV);
        mActivity = this;
        Intent indent = getIntent();
        // The launching Intent must carry a "bundledata" bundle holding an AcvtDetails under
        // "acvt"; without the bundle this line throws a NullPointerException, and without the
        // entry the next line does.
        mAcvtDetails = (AcvtDetails) indent.getBundleExtra("bundledata").get("acvt");

        mActivitiesname = mAcvtDetails.getActivitiesname();
        mTopImage = mAcvtDetails.getActivitiesscanimg();
        mSku = mAcvtDetails.getSku();

        if (mTopImage != null) {
            loadBgImage();
        }
    }

    private void initTitleBar() {
        TitleBarView titleBar = ((TitleBarView) findViewById(R.id.title_bar));
        titleBar.setTitle(mActivitiesname);
        titleBar.setVisibility(View.VISIBLE);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NaviEngine.doJumpBack(SalesPromotionScanAcvivity.this);
            }
        };
        titleBar.setBackListener(listener);

        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setRightBackground(R.drawable.winscanner_selector_btn_cyfs);
        titleBar.setRightBtnTitle(getString(R.string.winscanner_join_ways));
        titleBar.setRightBtnListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The right title button navigates by a fixed tree code through NaviTreecodeJump.
                new NaviTreecodeJump(mActivity).doJump("gskedp_canyufangshiliebiao");
            }
        });
    }

    private void addclickListener() {
        mScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Scanner setup: QR and one-dimensional codes, a tip text, no light button, the
                // promotion name as title, and the scanner closes itself after a successful read.
                ScannerParam sp = new ScannerParam();
                sp.scanQR = true;
                sp.scan1Dim = true;
                sp.tipMsg = mActivity.getResources().getString(R.string.mmbr_loreal_ba_bind_member_scan_tips);
                sp.showLightButton = false;
                sp.titleBar = mActivitiesname;
                sp.finishWhenSuccess = true;
                sp.formats = new ArrayList<>();
                if (sp.scan1Dim) {
                    // Three project flavours get the shorter one-dimensional format list; every
                    // other build gets the full list.
                    if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isAiyingshi()) {
                        sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES_SIMPLE);
                    } else {
                        sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES);
                    }
                }
                // QR formats are appended after the one-dimensional ones, so formats ends up
                // holding both groups.
                if (sp.scanQR) {
                    sp.formats.addAll(WinScannerHelper.QR_CODE_TYPES);
                }
                Intent intent = WinScannerHelper.getIntent(mActivity, sp, 2);
                // When getIntent returns null the click does nothing.
                if (intent != null) {
                    NaviEngine.doJumpForwardWithResult(mActivity, intent, SCAN_REQ_CODE);
                }
            }
        });

        mInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity, SalesPromotionInputQRcode.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("acvt", mAcvtDetails);
                intent.putExtra("bundledata", bundle);
                NaviEngine.doJumpForward(mActivity, intent);
            }
        });
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQ_CODE) {
            // The statistic event is recorded for every scanner return, cancelled ones included.
            WinStatUtils.AddClickEvent(SalesPromotionScanAcvivity.this, "FC_ScanResult", getString(R.string.scan_fc));
            if (resultCode == Activity.RESULT_OK) {
                UtilsTask.fore(new Runnable() {

                    @Override
                    public void run() {
                        // data is a final parameter so this Runnable, posted through
                        // UtilsTask.fore, can still read it when it runs.
                        final String code = WinScannerHelper.getScanResult(data);
                        WinToast.show(SalesPromotionScanAcvivity.this,R.string.scan_success);
                        final Intent intent = new Intent(SalesPromotionScanAcvivity.this,
                                ScanPromotionResultActivity.class);
                        Bundle bundle = new Bundle();
                        // Example: sku "6901" and code "69012345678901234567" give VALID_CODE and
                        // put "6901234", the first 7 digits, into the bundle as "treecode"; a
                        // 19-digit code gives NOT_TSKF_CODE and no treecode. VALID_CODE implies
                        // exactly 20 digits, so the substring cannot run past the end.
                        int ret = TSKFCodeUtils.isCodeValid(mSku, code);
                        switch (ret) {
                            case TSKFCodeUtils.VALID_CODE:
                                bundle.putString("treecode", code.substring(0, 7));
                                break;
                            case TSKFCodeUtils.NOT_ACVT_CODE:
                            case TSKFCodeUtils.NOT_TSKF_CODE:
                                break;
                            default:
                                break;
                        }

                        // status, code and acvt are sent in every case; the result screen reads
                        // status first and only reads code and acvt when it is VALID_CODE.
                        intent.putExtra("status", ret);
                        intent.putExtra("code", code);
                        bundle.putSerializable("acvt", mAcvtDetails);
                        intent.putExtra("bundledata", bundle);
                        NaviEngine.doJumpForwardWithResult(SalesPromotionScanAcvivity.this, intent, SHOW_REQ_CODE);
                    }
                });

            } else {
                onScanFailed();
            }
        } else if (requestCode == SHOW_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // ScanPromotionResultActivity sets RESULT_OK unconditionally in its onCreate, so
                // coming back from it reopens the scanner through the scan button's listener; any
                // other result leaves the user on this screen.
                mScan.performClick();
            }
        }
    }

    private void onScanFailed() {
    }

    /**
     * Shows the loading dialog and requests the single header URL at the screen's width; the
     * dialog is closed again in mProImageLoaderCallback when the image load completes.
     */
    private void loadBgImage() {
        UtilsTask.fore(new Runnable() {

            @Override
            public void run() {
                showProgress();
                ArrayList<String> mUrls = new ArrayList<String>();
                mUrls.add(mTopImage);
                if (mProImageLoader == null) {
                    mProImageLoader = new ResourceImageLoader(mActivity);
                    mProImageLoader.setImageLoaderCallback(mProImageLoaderCallback);
                }
                mProImageLoader.loadImageByUrl(mUrls,
                        new ImageSize(UtilsScreen.getScreenWidth(mActivity), 0), null);
            }
        });
    }

    private ImageLoaderCallback mProImageLoaderCallback = new ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            // The dialog is hidden whatever the result, but the header bitmap is replaced only on
            // success, so a failed load leaves the header view as it was.
            hideProgress();
            if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
                mHeader.setImageBitmap(loadedImage);
            }
        }
    };

    private void showProgress() {
        // Any dialog still showing is closed before a new one is created, so repeated calls do not
        // stack dialogs.
        hideProgress();
        mProgressDialog = new WinCrmProgressDialog(mActivity, null, getString(R.string.tag_loading));
        mProgressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when no dialog has been created yet or the current one is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }
}
