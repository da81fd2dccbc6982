/*
 * Lays out image tiles in rows of a caller-chosen column count inside layoutByBrand, then fetches
 * all their images in one batch on a background thread. creator sets the container and column
 * count and must come before startViewCreator. Each tile's ResizeableImageView is kept in
 * mImageViews and tagged with its Data399Item. onLoadImageComplete uses those tags to send each
 * finished bitmap to every tile whose URL has the same file name.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeGrid extends HomeTypeBase {
	private LinearLayout mLayoutByBrand;
	private ViewGroup.MarginLayoutParams mLp;
	protected List<ResizeableImageView> mImageViews ;

	/**
	 * Defaults to 2, but creator overwrites it. It must be positive: zero would throw
	 * ArithmeticException at the first i % mTabColNum.
	 */
	private int mTabColNum = 2;

	public HomeTypeGrid(ResourceDownloaderBaseActivity activity) {
		super(activity);
	}

	public View creator(View v, int number){
		mLayoutByBrand = (LinearLayout)v.findViewById(R.id.layoutByBrand);
		mTabColNum = number;
		// A fresh list on each creator call; showBrandCategoryItem appends to it without clearing,
		// so a second build keeps the earlier tiles in the list.
		mImageViews = new ArrayList<ResizeableImageView>();
		return v;
	}


	public void startViewCreator(List<Data399Item> data399Items) {
		if (!UtilsCollections.isEmpty(data399Items)) {
			showBrandCategoryItem(data399Items);
		}
	}

	private void showBrandCategoryItem(List<Data399Item> data399Items) {

		mLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// URLs are collected in item order for the single batch request after the loop.
		final ArrayList<String> urls =  new ArrayList<String>();
		mLayoutByBrand.removeAllViews();

		for (int i = 0; i < data399Items.size(); i++) {

			// With 3 columns, rows start at items 0, 3 and 6. Each row's weight sum equals the
			// column count, so weight-1 tiles split it evenly.
			if(i % mTabColNum == 0){
				LinearLayout	ll = new LinearLayout(mActivity);
				LinearLayout.LayoutParams llParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(llParm);
				ll.setWeightSum(mTabColNum);
				mLayoutByBrand.addView(ll);
			}

			View vv = View.inflate(mActivity, R.layout.wincrm_item_gride_class_layout, null);

			ResizeableImageView brand = (ResizeableImageView) vv.findViewById(R.id.grideTypeIV);
			ImageView imageView = brand.getImageView();
			// The carousel background drawable serves as the loading placeholder until the bitmap
			// is set.
			brand.setImgLoading(initView());
			mImageViews.add(brand);
			Data399Item tag = data399Items.get(i);
			vv.setTag(tag);

			vv.setOnClickListener(this);

			String url = tag.url;
			urls.add(url);

			// onLoadImageComplete reads the tag on the image widget, not the one on vv.
			brand.setTag(tag);

			ViewGroup.LayoutParams param = imageView.getLayoutParams();
			// The square image side is the screen width divided by the column count, for example
			// 1080 / 3 = 360 px.
			param.width = mScreenWidth/mTabColNum;
			param.height = mScreenWidth/mTabColNum;
			imageView.setLayoutParams(param);
			vv.setLayoutParams(mLp);
			// Row index: with 3 columns, item 7 lands in row 7 / 3 = 2.
			final int tIndex = i / mTabColNum;
			if (mLayoutByBrand.getChildAt(tIndex) != null) {
				((ViewGroup) mLayoutByBrand.getChildAt(tIndex)).addView(vv);
			}

		}

		// The batch request runs on a new thread so the UI thread is not held during
		// loadImageByUrl; null size and options are passed for every URL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mResourceImageLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
			}
		}).start();
	}

	private int initView() {
		return R.drawable.wincrm_bg_retail_home_carousel;
	}

	@Override
	public void onLoadImageComplete(int resultcode, String imageUri,
									Bitmap loadedImage) {
		// Every tile whose tagged URL has the same file name as imageUri gets the bitmap, so
		// repeated images all update.
		if(loadedImage != null && !mImageViews.isEmpty()){
			String iName = FileHelper.getNameFromUri(imageUri);
			for (ResizeableImageView iv : mImageViews) {
				String r =((Data399Item)iv.getTag()).url;
				String viName = FileHelper.getNameFromUri(r);
				if(TextUtils.equals(iName, viName)){
					iv.setImageBitmap(loadedImage);
				}
			}
		}

	}
}
