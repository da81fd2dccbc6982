/*
 * Lets the user type a promotion QR code instead of scanning it. onCreate reads the AcvtDetails
 * passed in the intent and keeps its SKU. Tapping OK rejects empty input with a toast and checks
 * the code against that SKU with TSKFCodeUtils.isCodeValid. Only a result of 0 leads to
 * submitQnum, which opens ScanPromotionResultActivity with the status, the code, a treecode prefix
 * and the activity details.
 */
package net.zenvotro.winscanner.application.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.AcvtDetails;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winscanner.R;

public class SalesPromotionInputQRcode extends ResourceDownloaderBaseActivity {

    private Button mBottom;
    private EditText mInputQr;
    private String mSku;
    private AcvtDetails mAcvtDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_acvt_scan_input_layout);
        mBottom = (Button) findViewById(R.id.okBT);
        mInputQr = (EditText) findViewById(R.id.inputQrET);
        mBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验成功之后跳转
                String handNum = mInputQr.getText().toString().trim();
                if (TextUtils.isEmpty(handNum)) {
                    WinToast.show(SalesPromotionInputQRcode.this, R.string.scan_qrcard_notempty);
                } else {
                    // 0 means the code is valid. Any other value shows the wrong-code toast and
                    // leaves the typed text in place for editing.
                    switch (TSKFCodeUtils.isCodeValid(mSku, handNum)) {
                        case 0:
                            submitQnum(handNum);
                            // The field is cleared after submitting, so returning here starts with
                            // an empty input.
                            mInputQr.getEditableText().clear();
                            break;

                        default:
                            WinToast.show(SalesPromotionInputQRcode.this, R.string.scan_qrcard_wrong);
                            break;
                    }
                }
            }
        });
        // The launching intent must carry a bundle named bundledata holding an AcvtDetails under
        // acvt; otherwise this line throws during onCreate.
        mAcvtDetails = (AcvtDetails) getIntent().getBundleExtra("bundledata").get("acvt");
        mSku = mAcvtDetails.getSku();
        mNeedLoadResource = false;
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(getString(R.string.scan_qrcard_hand));
        mTitleBarView.setBackTitle(getString(R.string.back));
        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
        mTitleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(SalesPromotionInputQRcode.this);
            }
        });
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {

    }

    private void submitQnum(String sn2) {
        WinToast.show(this, R.string.scan_success);
        Intent intent = new Intent(SalesPromotionInputQRcode.this, ScanPromotionResultActivity.class);
        Bundle bundle = new Bundle();//传递参数
        // The check is repeated here, so the status passed on comes from this call. treecode is
        // set only for 0 and needs at least seven characters: ABCDEFG123 gives ABCDEFG.
        int ret = TSKFCodeUtils.isCodeValid(mSku, sn2);
        switch (ret) {
            case 0: {
                //扫描成功
                bundle.putString("treecode", sn2.substring(0, 7));
                break;
            }
            default:
                break;
        }
        intent.putExtra("status", ret);
        intent.putExtra("code", sn2);
        bundle.putSerializable("acvt", mAcvtDetails);
        intent.putExtra("bundledata", bundle);
        NaviEngine.doJumpForward(this, intent);
    }


}
