/*
 * Lets the user look up a product by barcode, either by scanning with the camera or by typing the
 * code and pressing the query button. onCreate wires the layout's scan bar, text field and button
 * to a shared click listener and a text watcher. A scan comes back through onActivityResult, which
 * after a short delay either handles two fixed codes in demo mode or checks the network and calls
 * queryProduct. queryProduct sends a product request whose callback opens the product info screen
 * or the not-found screen. Once the base class has downloaded page resources, a ViewCreator
 * decides whether images load, and a loaded bitmap fills the top image.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.P439ProductInfo;
import net.zenvotro.component.protocol.p4xx.WinProtocol439;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.R;

public class FV1000ScanView extends ResourceDownloaderBaseFVViewv {

    private static final String TAG = FV1000ScanView.class.getSimpleName();

    /**
     * Request code used when the scanner screen is started; onActivityResult only handles a result
     * that comes back with this code.
     */
    private static final int BARCODE_REQUEST = 3;

    private View mTotalView;

    private ImageView mTopImage;

    private View mScanBar;

    private EditText mBarcodeInputEdx;

    private Button mBarcodeQueryBtn;

    /**
     * Created only in onResourceDownloadSuccess, so it stays null until a download succeeds, which
     * is why onDestroy checks it before use.
     */
    private ViewCreator mViewCreateor;

    /**
     * Shared by the scan bar and the query button, and tells them apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.scan_bar) {
                WinStatUtils.AddClickEvent(
                        mActivity, 
                        "FC_X002_SCAN", 
                        WinCRMConstant.getFCDescription("FC_X002_SCAN"));
                // 调用摄像头进行扫描
                ScannerParam sp = new ScannerParam();
                // With scanQR false, only the one-dimensional formats chosen below end up in
                // formats, and the QR branch further down adds nothing.
                sp.scanQR = false;
                sp.scan1Dim = true;
                sp.tipMsg = "";
                sp.showLightButton =false;
                sp.titleBar = mActivity.getString(R.string.winscanner_tip_msg1);
                sp.finishWhenSuccess = true;
                sp.formats = new ArrayList<>();
                if (sp.scan1Dim) {
                    // These project flavours get the shorter 1D format list; every other build
                    // gets the full list.
                    if (Project.isWinretailsaler() || Project.isWinretaildealer() || Project.isAiyingshi()) {
                        sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES_SIMPLE);
                    }else {
                        sp.formats.addAll(WinScannerHelper.ONE_D_CODE_TYPES);
                    }
                }
                if(sp.scanQR) {
                    sp.formats.addAll(WinScannerHelper.QR_CODE_TYPES);
                }
                // A null intent means the scanner could not be set up, so no screen opens and
                // nothing comes back to onActivityResult.
                Intent intent = WinScannerHelper.getIntent2015(mActivity, sp);
                if (intent != null) {
                    NaviEngine.doJumpForwardWithResult(mActivity, intent, BARCODE_REQUEST);
                }
            }else if(id == R.id.query_btn) {
                WinStatUtils.AddClickEvent(
                        mActivity,
                        "FC_X002_QUERY", 
                        WinCRMConstant.getFCDescription("FC_X002_QUERY"));
                // The network is checked before the field is read, so an offline tap only shows a
                // toast and sends nothing.
                if (!UtilsNetwork.isNetworkConnected(mActivity)) {
                    WinToast.show(mActivity, mActivity.getString(R.string.winscanner_nw_error));
                }else {
                    // The text is trimmed, so input made only of spaces enables the button yet
                    // yields an empty code, and queryProduct then does nothing.
                    String code = mBarcodeInputEdx.getEditableText().toString().trim();
                    queryProduct(code);
                } 
            }
        }
    }; 

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        WinLog.t("onCreate.");

        // The inflated view is kept in mTotalView and handed to the host through getLayoutView.
        mTotalView = mInflater.inflate(R.layout.winscanner_acvt_prod_fcx002fv001_scan_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        mTopImage = (ImageView) mTotalView.findViewById(R.id.top_image);
        mScanBar = mTotalView.findViewById(R.id.scan_bar);
        mScanBar.setOnClickListener(mOnClickListener);
        mBarcodeInputEdx = (EditText) mTotalView.findViewById(R.id.bar_code_edit);
        // 添加输入修改监听
        mBarcodeInputEdx.addTextChangedListener(mTextWatcher);
        mBarcodeQueryBtn = (Button) mTotalView.findViewById(R.id.query_btn);
        mBarcodeQueryBtn.setOnClickListener(mOnClickListener);;
    }
    //输入的条形码修改内容监听
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 修改输入完毕，需要更改条形码查询按钮的可点击状态
            String text = s.toString();
            // The button is enabled for any non-empty text and disabled once the field is cleared;
            // its state before the first edit comes from the layout.
            if (TextUtils.isEmpty(text)) {
                mBarcodeQueryBtn.setEnabled(false);
            }else {
                mBarcodeQueryBtn.setEnabled(true);
            }
        }
    };
    
    
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewCreateor != null) {
            mViewCreateor.onDestroyViewCreator();
        }
        // Drops the delayed runnable posted in onActivityResult, so a pending scan result cannot
        // open a screen after this view is destroyed.
        if (mHandler != null) {
        	mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {

    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回结果
		if (BARCODE_REQUEST == requestCode && Activity.RESULT_OK == resultCode) { 
			 // The barcode is read at once and captured as final so the delayed runnable can use
			 // it.
			 final String barcode = WinScannerHelper.getScanResult(data);
			 // 延迟连接请求
			 mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 请求条形码扫描请求
                    if (Project.isDihonDemo()) {
                     	   // In demo mode only these two fixed codes open ResultActivity with a
                     	   // matching product name; any other code leads nowhere and no network
                     	   // request is made.
                     	   if ("6921882121383".equals(barcode)) {
                               Intent intent = new Intent(mActivity,ResultActivity.class);
                               intent.putExtra("name", mActivity.getString(R.string.result_produce1));
                               NaviEngine.doJumpForward(mActivity, intent);
                     	   } else if ("6921882197289".equals(barcode)) {
                               Intent intent = new Intent(mActivity,ResultActivity.class);
                               intent.putExtra("name", mActivity.getString(R.string.result_produce2));
                               NaviEngine.doJumpForward(mActivity, intent);
                     	   }
                     }else {
                         // Outside demo mode a missing network goes straight to the not-found
                         // screen with the network error text and the scanned code.
                         if (!UtilsNetwork.isNetworkConnected(mActivity)) {
                         	startProductNotfoundActivity(mActivity.getString(R.string.winscanner_nw_error), barcode);
                         }else {
                             queryProduct(barcode);
                         }
                     }
                }
			 }, 500);
		}else { 
			WinLog.t("scan failed." );
		}
	}

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap bitmap) {
        super.onLoadImageComplete(resultcode, imageUri, bitmap);
        // A null bitmap, as from a failed load, leaves the current top image in place.
        if (bitmap != null) {
            mTopImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // The ViewCreator is built from the downloaded resource object and the screen width, and
        // it supplies the image load type and width.
        mViewCreateor = new ViewCreator(mResObj, UtilsScreen.getScreenWidth(mActivity));
        
        // Load type and width are set before loadAllChildsImage so the image loads use them; with
        // no image type there is nothing to load, so the progress dialog is closed here.
        if (mViewCreateor.getLoadImageType() != ResourceImageHelper.ResourceImageType.notype) {
            setLoadImageType(mViewCreateor.getLoadImageType());
            setImageWidth(mViewCreateor.getLoadImageWidth());
            loadAllChildsImage();
        } else {
            hideProgressDialog();
        }
    }
    
    /**
     * 根据条形码查询商品
     */
    private void queryProduct(String barcode) {
        // An empty or null barcode sends no request and shows no progress dialog.
        if (!TextUtils.isEmpty(barcode)) {
            // 网络
            showProgressDialog();
            final WinProtocol439 protocol439 = new WinProtocol439(mActivity, barcode);
            protocol439.setCallback(new WinProtocolBase.onResultCallback() {
                
                @Override
                public void onProtocolResult(int result, Response response,
                        String resultStr) {
                    // The dialog opened before the request is closed first, on every result path.
                    hideProgressDialog();
                    // mError 0 counts as success; any other error code shows the same not-found
                    // text as an empty result, not a network message.
                    if (response.mError == 0) { 
                        List<P439ProductInfo> prods = protocol439.getResourceObjects();
                        if (prods != null && prods.size() > 0) {
                            // Only the first product is shown, even when several match.
                            P439ProductInfo prod = prods.get(0);
                            // 启动
                            startProductInfoActivity(prod);
                        }else {
                            startProductNotfoundActivity(mActivity.getString(R.string.winscanner_notfound), barcode);
                        }
                    }else {
                        startProductNotfoundActivity(mActivity.getString(R.string.winscanner_notfound), barcode);
                    }
                }
            });
            // The callback is attached before the request is sent, so the result reaches it.
            protocol439.sendRequest(true);
        }
    }
    
    private void startProductInfoActivity(P439ProductInfo info) {
        Intent intent = new Intent(mActivity, FC_3140_ProductInfoActivity.class);
        // The product travels as the "ItemData" extra to the product info screen.
        intent.putExtra("ItemData", info);
        NaviEngine.doJumpForward(mActivity, intent);
    }
    
    private void startProductNotfoundActivity(String mgs, String barcode) {
        Intent netOffIntent = new Intent(mActivity, ProductInfoErrorActivity.class);
        // "msg" and "code" are the extra keys that ProductInfoErrorActivity reads back.
        netOffIntent.putExtra("msg", mgs);
        netOffIntent.putExtra("code", barcode);
        NaviEngine.doJumpForward(mActivity, netOffIntent);
    }
    
}
