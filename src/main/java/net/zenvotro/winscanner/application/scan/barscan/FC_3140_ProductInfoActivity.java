/*
 * Shows one product's name, price, descriptions, usage guide and image, with a buy button that
 * opens the product's shop link. Product data comes either from a serializable "ItemData" intent
 * extra read in onCreate or, when that is absent, from mResObj in onResourceDownloadSuccess; both
 * paths end in showProduct. The image is loaded either through the shared ImageLoader, via a
 * message to InnerHandler whose ImageLoaderListener receives the bitmap, or through the inherited
 * resource image loader, whose bitmap updateCurrentView reads. Every displayed bitmap passes
 * through imageShader, which adds a fading reflection and scales the result to the screen.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.datamodle.P439ProductInfo;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winscanner.R;

public class FC_3140_ProductInfoActivity extends ResourceDownloaderBaseActivity {

	/* instance variables */
	private Context mContext;
	private ImageView imageView;
	private TextView productName;
	private TextView productPrice;
	private TextView productDescr; // 产品概述
	private TextView productDetailDescr; // 产品详细描述
	private TextView productUseMethod; // 产品使用说明
	private Button buyBtn;
	private ImageLoader imageLoader;
	private static final int LOADING_PRODUCT_IMAGE = 1;
	/**
	 * Product shown on the page; set in onCreate from the intent or in onResourceDownloadSuccess,
	 * and read by showProduct and the buy click handler.
	 */
	private P439ProductInfo ItemProduct; // data model
	/**
	 * Holds the activity only weakly, so a queued image-load message does not keep a finished
	 * activity in memory.
	 */
	private Handler mHandler = new InnerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android rejects window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setPageId("FC_3140");
		setContentView(R.layout.winscanner_acvt_prod_fcx002_info_layout);
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		imageView = (ImageView) findViewById(R.id.product_img);
		productName = (TextView) findViewById(R.id.product_name);
		productPrice = (TextView) findViewById(R.id.product_price);
		productDescr = (TextView) findViewById(R.id.product_descr);
		productDetailDescr = (TextView) findViewById(R.id.product_detail_descr);
		productUseMethod = (TextView) findViewById(R.id.product_use_method);
		mTitleBarView.setBackListener(backClick);
		buyBtn = (Button) findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(buyClick);

		Intent mIntent = getIntent();
		ItemProduct = (P439ProductInfo) mIntent.getExtras().getSerializable(
				"ItemData");
		// A non-null ItemData extra means the data is already in hand, so resource loading is
		// turned off and the product is shown at once; otherwise showProduct waits for
		// onResourceDownloadSuccess.
		if (ItemProduct != null) {
			mNeedLoadResource = false;
			showProduct();
		}
		mTitleBarView.setTitle(getString(R.string.winscanner_result));
	}

	@Override
	protected void initTitleBar(ResourceObjTitle tblResObj) {
		// 不使用resobj，使用传过来的数据，所以还是自定义显示返回按钮
		mTitleBarView.setBackBtnVisiable(View.VISIBLE);
	}

	// 展示商品数据
	private void showProduct() {

		// Fills every text view from ItemProduct and then starts the image load; setPageTc and
		// setPageDesp both receive the product name.
		setPageTc(ItemProduct.mResname);
		productName.setText(ItemProduct.mResname);
		// Price text is "RMB" plus mPrice, with "/" and mSpec appended when a spec exists: price
		// "99" and spec "500ml" give "RMB99/500ml", while an empty spec gives "RMB99".
		if (TextUtils.isEmpty(ItemProduct.mSpec)) {
			productPrice.setText("RMB" + ItemProduct.mPrice);
		} else {
			productPrice.setText("RMB"
					+ ItemProduct.mPrice + "/" + ItemProduct.mSpec);
		}

		productDescr.setText(ItemProduct.mResdesc);
		productDetailDescr.setText(ItemProduct.mResLongdesc);
		productUseMethod.setText(ItemProduct.mGuide);
		// Without a shop link there is nothing for buyClick to open, so the button is removed from
		// the layout.
		if(TextUtils.isEmpty(ItemProduct.mTmallurl)) {
			buyBtn.setVisibility(View.GONE);
		}
		// With no resource object, the URL from ItemProduct is handed to InnerHandler, which loads
		// it through the ImageLoader singleton assigned here; with one, the resource image loader
		// fetches the image at 120 by 350 dp, disk-cached and stretched to that size.
		if (this.mResObj == null) {
			this.imageLoader = ImageLoader.getInstance();
			Message msg = new Message();
			msg.what = LOADING_PRODUCT_IMAGE;
			msg.obj = ItemProduct.mResurl;
			this.mHandler.sendMessage(msg);
		} else {
			ImageSize imgSize = new ImageSize(UtilsScreen.dip2px(this, 120.0f), UtilsScreen.dip2px(this, 350.0f));
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
	        	.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        	.build();
			this.getResourceImageLoader().loadImageByType(mResObj, ResourceImageHelper.ResourceImageType.res, imgSize, options);
		}
		setPageDesp(ItemProduct.mResname);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 按钮响应事件
	private android.view.View.OnClickListener backClick = new View.OnClickListener() {
		public void onClick(View v) {
			NaviEngine.doJumpBack(FC_3140_ProductInfoActivity.this);
		}
	};

	// 我要购买
    private android.view.View.OnClickListener buyClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 统计点击事件
			WinStatUtils.AddClickEvent(mContext, "FC_3140_BUY", ItemProduct.mResname);
			// The click is recorded under FC_3140_BUY with the product name before the shop URL is
			// opened in a web content page.
			WinCordovaHelper.startWebContentActivity(FC_3140_ProductInfoActivity.this,ItemProduct.mTmallurl,ItemProduct.mResname);
		}
	};

	// 处理商品图片
	private android.graphics.Bitmap imageShader(Bitmap originalImage,
			int screenWidth, int screenHeight) {

		// This will not scale but will flip on the Y axis
		int width = originalImage.getWidth();
		// Builds a bitmap of the image with its mirrored lower half below it, so the result is
		// height plus height/2 tall, then scales it against a fifth of the screen width and 70
		// percent of the screen height.
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// The negative Y scale flips the source vertically; createBitmap applies it to the lower
		// half starting at row height/2, so a 400x600 image gives a 400x300 upside-down strip.
		matrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom half of the image
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		// Create a new bitmap with same width but taller to fit reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 2)
				+ height, Bitmap.Config.ARGB_8888);

		// Create a new Canvas with the bitmap that's big enough for
		// the image plus gap plus reflection
		Canvas canvas = new Canvas(bitmapWithReflection);
		// Draw in the original image
		canvas.drawBitmap(originalImage, 0, 0, null);

		// Draw in the gap
		Paint deafaultPaint = new Paint();
		canvas.drawRect(0, height, width, height, deafaultPaint);
		// Draw in the reflection
		canvas.drawBitmap(reflectionImage, 0, height, null);
		// Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 at the top of the reflection to 0 at its bottom; with
		// DST_IN the rectangle keeps the reflection's pixels only in proportion to that alpha, so
		// it fades out downward while the original above stays untouched.
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0, bitmapWithReflection.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		// Set the paint to use this shader (linear gradient)
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(),
				paint);
		canvas.save();

		// Worked example on a 1080x1920 screen: the limits are 216 by 1344. A 400x600 image
		// becomes 400x900 with its reflection; only the width exceeds its limit, so sx is 0.54, sy
		// stays 0 and the scale is 0.54, giving 216x486.
		int viewWidth = screenWidth / 5;
		int viewHeight = (int) (screenHeight * 0.7f);

		int bitmapWidth = bitmapWithReflection.getWidth();
		int bitmapHeight = bitmapWithReflection.getHeight();

		// 计算缩放比例
		float sx = 0;
		float sy = 0;
		// A ratio stays 0 when that side already fits; when the height exceeds its limit the two
		// ratios are averaged, so a 1000x1500 result on that screen gives sx 0.216, sy 0.896 and a
		// scale of 0.556.
		if (bitmapWidth > viewWidth) {
			sx = (float) viewWidth / (float) bitmapWidth;
		}
		if (bitmapHeight > viewHeight) {
			sy = (float) viewHeight / (float) bitmapHeight;
		}
		float bitmapScale = 0;
		if (sy == 0) {
			bitmapScale = sx;
		} else {
			bitmapScale = (sx + sy) / 2;
		}
		// A nonzero scale under 0.5 becomes 0.6, so any factor applied is at least 0.5; the scale
		// is 0 only when both sides fit, and then the reflected bitmap is returned unscaled.
		if (bitmapScale != 0f && bitmapScale < 0.5) {
			bitmapScale = 0.6f;
		}
		if (bitmapScale != 0f) {
			Matrix matrixSize = new Matrix();
			matrixSize.postScale(bitmapScale, bitmapScale); // 长和宽放大缩小的比例
			// The final true argument turns on filtering, giving smoother edges when the bitmap is
			// resized.
			Bitmap newBitmap = Bitmap.createBitmap(bitmapWithReflection, 0, 0,
					bitmapWithReflection.getWidth(),
					bitmapWithReflection.getHeight(), matrixSize, true);
			return newBitmap;
		}

		return bitmapWithReflection;
	}

	/**
	 * 使用资源显示UI
	 */
	@Override
	public void updateCurrentView() {
		// Reads the bitmap the resource image loader holds for the resource URL and shows it
		// through imageShader; nothing happens while mResObj is null.
		if (null != mResObj){
			Bitmap bitmap = this.getResourceImageLoader().getLoadedImage(mResObj.getResData().getResUrl());
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			bitmap = imageShader(bitmap, screenWidth,screenHeight);
			imageView.setImageBitmap(bitmap);
		} 
    }

	@Override
	protected void onResourceDownloadSuccess() {
		// Rebuilds ItemProduct entirely from the downloaded resource data before showProduct; the
		// price from the resource data is turned into text with String.valueOf, since mPrice is a
		// String.
		hideProgressDialog();
		// 设置UI展示
		ItemProduct = new P439ProductInfo();
		ItemProduct.mTreenCode = mResObj.getTreeCode();
		ItemProduct.mResname = mResObj.getResData().getName();
		ItemProduct.mResdesc = mResObj.getResData().getDesc();
		ItemProduct.mResurl = mResObj.getResData().getResUrl();
		ItemProduct.mResSuburl = mResObj.getResData().getResSubUrl();
		ItemProduct.mCategory = mResObj.getResData().getCategory();
		ItemProduct.mSerial = mResObj.getResData().getSerial();
		ItemProduct.mSerialDesc = mResObj.getResData().getSerialDesc();
		ItemProduct.mProdcode = mResObj.getResData().getProductCode();
		ItemProduct.mSapcode = mResObj.getResData().getSapCode();
		ItemProduct.mGuideurl = mResObj.getResData().getGuideUrl();
		ItemProduct.mSpec = mResObj.getResData().getSpec();
		ItemProduct.mPrice = String.valueOf(mResObj.getResData().getPrice());
		ItemProduct.mGuide = mResObj.getResData().getGuide();
		ItemProduct.mMix = mResObj.getResData().getMix();
		ItemProduct.mResLongdesc = mResObj.getResData().getLongDesc();
		ItemProduct.mTmallurl = mResObj.getResData().getTmallUrl();
		showProduct();
	}

	/**
	 * Receives the result of an ImageLoader load started by InnerHandler; like InnerHandler it
	 * holds the activity weakly and does nothing once the activity has been collected.
	 */
	private static class ImageLoaderListener implements ImageLoadingListener {

		private final WeakReference<FC_3140_ProductInfoActivity> mRefAcvt;

		public ImageLoaderListener(FC_3140_ProductInfoActivity acvt) {
			this.mRefAcvt = new WeakReference<FC_3140_ProductInfoActivity>(acvt);
		}

		public void onLoadingStarted(String imageUri, View view) {

		}

		public void onLoadingFailed(String imageUri, View view, FailReason reason) {
			FC_3140_ProductInfoActivity acvt = this.mRefAcvt.get();
			if (acvt != null) {
				// A failure shows a toast of the download error text, a colon and the FailReason.
				WinToast.show(acvt, acvt.getString(R.string.res_download_err_message) + ":" + reason.toString());
			}
		}

		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			FC_3140_ProductInfoActivity acvt = this.mRefAcvt.get();
			if (acvt != null) {
				int screenWidth = acvt.getResources().getDisplayMetrics().widthPixels;
				int screenHeight = acvt.getResources().getDisplayMetrics().heightPixels;
				// A loaded bitmap is given its reflection and scaled with the current screen size
				// before being shown.
				bitmap = acvt.imageShader(bitmap, screenWidth, screenHeight);
				acvt.imageView.setImageBitmap(bitmap);
			}
		}
	}

	private static class InnerHandler extends Handler {
		private final WeakReference<FC_3140_ProductInfoActivity> mRefAcvt;

		public InnerHandler(FC_3140_ProductInfoActivity acvt) {
			this.mRefAcvt = new WeakReference<FC_3140_ProductInfoActivity>(acvt);
		}

		@Override
		public void handleMessage(Message msg) {
			FC_3140_ProductInfoActivity acvt = this.mRefAcvt.get();
			if (acvt != null) {
				switch (msg.what) {
					case LOADING_PRODUCT_IMAGE:
						String resUrl = (String) msg.obj;
						// An empty or null URL skips the load and leaves the image view as it was;
						// otherwise the load uses the same 120 by 350 dp size and options as the
						// resource path in showProduct.
						if (!TextUtils.isEmpty(resUrl)) {
							ImageLoaderListener imageLoaderListener = new ImageLoaderListener(acvt);
				        	ImageSize imgSize = new ImageSize(UtilsScreen.dip2px(acvt, 120.0f), UtilsScreen.dip2px(acvt, 350.0f));
				        	DisplayImageOptions options = new DisplayImageOptions.Builder()
				        	.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				        	.build();
							acvt.imageLoader.loadImage(resUrl, imgSize, options, imageLoaderListener);
						}

						break;
					default:
						break;
				}
			}
		}
	}
}
