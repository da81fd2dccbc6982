/*
 * Shows the outcome of one scanned promotion code and records it in ScanDBOperator. onCreate reads
 * the "status" extra set by SalesPromotionScanAcvivity: a valid code keeps the code and
 * AcvtDetails for later, while an invalid one shows an error at once and goes back after two
 * seconds. For valid codes the work continues in onResourceDownloadSuccess, a hook overridden from
 * ResourceDownloaderBaseActivity. It rejects codes already recorded, otherwise reports the point
 * with WinProtocol429, stores a record and loads the product image, and updateCurrentView then
 * displays that image and schedules the return. RESULT_OK is set in onCreate, so the scan screen
 * restarts scanning when this screen returns.
 */
package net.zenvotro.winscanner.application.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.zenvotro.component.common.PointsUploader;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.common.db.ScanDBOperator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.AcvtDetails;
import net.zenvotro.component.protocol.datamodle.M429ResponseItem;
import net.zenvotro.component.protocol.datamodle.M429Result;
import net.zenvotro.component.protocol.datamodle.M429UserPoint;
import net.zenvotro.component.protocol.p4xx.WinProtocol429;
import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase.onResultCallback;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winscanner.R;

public class ScanPromotionResultActivity extends ResourceDownloaderBaseActivity{

    private ImageView mScanResultIV;
    private ImageView mProductIV;

    private TextView mProductNameTV;
    private TextView mProductModeTV;
    private TextView mScanErrorTV;

    private LinearLayout mStatusLL;

    private Activity mActivity;
    /**
     * Scanned code; assigned only when status is VALID_CODE and left null otherwise.
     */
    private String mCode;

    private AcvtDetails mAcvtDetails;

    private ScanDBOperator mDbOperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_sales_scan_result_layout);

        mScanResultIV = (ImageView) findViewById(R.id.product_briefIV);
        mProductIV = (ImageView) findViewById(R.id.productIV);
        mProductNameTV = (TextView) findViewById(R.id.productNameTV);
        mProductModeTV = (TextView) findViewById(R.id.productModeTV);
        mScanErrorTV = (TextView) findViewById(R.id.scanErrorTV);
        mStatusLL = (LinearLayout) findViewById(R.id.statusLL);

        mActivity = this;
        mDbOperator = ScanDBOperator.getInstance(mActivity);

        Intent indent = getIntent();
        int mCodeType = 0;
        if (indent != null) {
            // A missing "status" extra counts as NOT_TSKF_CODE, so such a launch shows the error
            // screen.
            mCodeType = indent.getIntExtra("status", TSKFCodeUtils.NOT_TSKF_CODE);
            switch (mCodeType) {
                case TSKFCodeUtils.VALID_CODE:
                    mCode = indent.getStringExtra("code");
                    Bundle bundle = indent.getBundleExtra("bundledata");
                    if (bundle != null) {
                        mAcvtDetails = (AcvtDetails) bundle.getSerializable("acvt");
                    }
                    break;
                case TSKFCodeUtils.NOT_ACVT_CODE:
                case TSKFCodeUtils.NOT_TSKF_CODE:
                    // Both rejection kinds show the same message; an already recorded code gets
                    // acvt_product_errors3 instead, from onScanSuccess or
                    // onResourceDownloadSuccess.
                    onScanFail(R.string.acvt_product_errors1);
                    break;
                default:
                    break;
            }
        }
        // Set before any outcome is known, so the caller's SHOW_REQ_CODE branch sees RESULT_OK on
        // return and reopens the scanner.
        setResult(Activity.RESULT_OK);
    }

    private void onScanFail(int id) {
        // Clears the base class flag mNeedLoadResource, then swaps the status area for the failure
        // image and message and schedules the delayed return.
        mNeedLoadResource = false;
        mStatusLL.setVisibility(View.GONE);
        mScanResultIV.setImageResource(R.drawable.winscanner_img_fhealty_contract_fail);
        mScanErrorTV.setVisibility(View.VISIBLE);
        mScanErrorTV.setText(id);

        backToScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTitle();
    }

    private void initTitle() {
        mTitleBarView = ((TitleBarView) findViewById(R.id.title_bar));
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
        mTitleBarView.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NaviEngine.doJumpBack(ScanPromotionResultActivity.this);
            }
        });
    }

    /**
     * Reports one point for the code with WinProtocol429 and stores a local record whatever the
     * reply: with the server item's status on success, or with "-1" plus a queued PointsUploader
     * task on failure. Because a record is kept either way, a second scan of the same code is
     * rejected with acvt_product_errors3, and the scan screen's counts include it.
     */
    private void onScanSuccess(final String code) {
        if (!mDbOperator.hasRecord(code)) {
            final WinProtocol429 proto = new WinProtocol429();
            final M429UserPoint point = new M429UserPoint("1", code, "", mAcvtDetails.getActivitiesid());
            proto.addPoint(point);
            proto.setCallback(new onResultCallback() {

                @Override
                public void onProtocolResult(int status, Response rsp, String msg) {
                    M429Result result = proto.getResult();
                    M429ResponseItem item = result.firstItem();
                    // Success needs both the result's success flag and a first item; a reply
                    // without an item is handled as a failure.
                    if (item != null && result.success) {
                        String statusCode = item.status;
                        mDbOperator.addRecord(mAcvtDetails.getActivitiesid(),
                                mAcvtDetails.getSku(), code, statusCode);
                    } else {
                        mDbOperator.addRecord(mAcvtDetails.getActivitiesid(),
                                mAcvtDetails.getSku(), code, "-1");
                        PointsUploader.addUploadTask(point);
                    }
                }
            });
            proto.sendRequest(true);
        } else {
            onScanFail(R.string.acvt_product_errors3);
        }
    }

    /**
     * Holds the activity through a WeakReference so the delayed post does not keep it reachable;
     * if it has been collected by then, run does nothing.
     */
    static class Jumpback implements Runnable {
        private WeakReference<ScanPromotionResultActivity> mRef;

        public Jumpback(ScanPromotionResultActivity ref) {
            mRef = new WeakReference<ScanPromotionResultActivity>(ref);
        }

        @Override
        public void run() {
            ScanPromotionResultActivity acvt = mRef.get();
            if (acvt != null) {
                acvt.jumpback();
            }
        }
    }

    private void backToScan() {

        Jumpback jumpbackRunnable = new Jumpback(this);
        // Goes back 2000 ms later, leaving the result on screen for that long.
        UtilsTask.getMainHandler().postDelayed(jumpbackRunnable, 2000);
    }

    private void jumpback() {
        NaviEngine.doJumpBack(mActivity);
    }

    @Override
    public void updateCurrentView() {
        hideProgressDialog();
        // Shows the product bitmap requested by loadImage in onResourceDownloadSuccess, then
        // schedules the return to the scan screen.
        mProductIV.setImageBitmap(getLoadedBitmap(mResObj, getLoadImageType()));
        backToScan();
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // With no resource object nothing changes and no return is scheduled, so the screen stays
        // until the user leaves it.
        if (mResObj != null) {
            mScanResultIV.setImageResource(R.drawable.winscanner_icon_data_select);
            // Checked here as well as in onScanSuccess, so a duplicate skips the upload and the
            // product details entirely.
            if (mDbOperator.hasRecord(mCode)) {
                onScanFail(R.string.acvt_product_errors3);
                return;
            }
            onScanSuccess(mCode);
            // The image type is set before loadImage, and updateCurrentView reads it back through
            // getLoadImageType when fetching the bitmap.
            setLoadImageType(ResourceImageType.res);
            String name = mResObj.getResData().getDesc();
            String spec = mResObj.getResData().getSpec();
            mProductNameTV.setText(name);
            mProductModeTV.setText(spec);
            showProgressDialog();
            loadImage();
        }
    }
}
