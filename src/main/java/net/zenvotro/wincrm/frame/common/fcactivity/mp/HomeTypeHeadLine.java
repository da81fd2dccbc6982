/*
 * Shows a rotating one-line headline ticker: a TextSwitcher cycles through item remarks every five
 * seconds, and each line gets a small icon loaded from its item's URL. creator inflates the
 * headline layout into layoutByBrand and starts the ticker; an empty list hides the tip row
 * instead. The ticker runs on a Handler and queues its own next tick, so setCarousel and
 * stopCarousel resume and halt it. onViewDestroy clears pending callbacks and releases the
 * loaders. mTipIndex is the shared position used by the first display and by every tick.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.mall.MallBaseViewPagerAdapter;

public class HomeTypeHeadLine extends HomeTypeBase {
	/**滚动提示*/
	private static final long TIP_SWITCH_DELAY = 5 * 1000;
	private LinearLayout mLayoutByBrand;

	private int mTipIndex = 0;
	protected List<ResizeableImageView> mImageViews;

	private List<Data399Item> mHeadLines;
	/**滚动提示*/
	private TextSwitcher mTipSwitcher;
	private Handler mHandler;
	private ImageAdapter mAdapter;

	private LinearLayout mTipLayout;
	
	/**
	 * The largest intrinsic drawable height found among mImageViews. It stays 0 until something is
	 * measured, and while it is 0 onLoadImageComplete schedules a measurement.
	 */
	private int mCarouselHeight;

	public HomeTypeHeadLine(ResourceDownloaderBaseActivity activity) {
		super(activity);
	}

	/**
	 * Order matters here: the Handler and the switcher must exist before startViewCreator, which
	 * reads both and may post the first tick.
	 */
	public View creator(List<Data399Item> headLines, View view){
		mLayoutByBrand = (LinearLayout)view.findViewById(R.id.layoutByBrand);
		View v = View.inflate(mActivity, R.layout.wincrm_acvt_home_headline_layout, null);

		mTipLayout = (LinearLayout) v.findViewById(R.id.tip_layout);
		mTipSwitcher = (TextSwitcher) v.findViewById(R.id.tip_switcher);
		mHandler = new Handler();
		mAdapter = new ImageAdapter(mResourceImageLoader);
		mImageViews =  new ArrayList<ResizeableImageView>();
		// The inflated headline view is appended alongside any children the container already has.
		mLayoutByBrand.addView(v);
		startViewCreator(headLines);
		return v;
	}

	private void startViewCreator (List<Data399Item> headLines) {
		// Stored even when empty, so setTipCarousel and the ticker always see the current list.
		mHeadLines = headLines;
		if (!UtilsCollections.isEmpty(headLines)) {
			showTextCarousel(headLines);
			setTipCarousel();
		} else {
			// A null or empty list hides the tip row and queues no tick; setTipCarousel checks the
			// list as well.
			mTipLayout.setVisibility(View.GONE);
		}
	}


	// 提示滚动消息
	private void showTextCarousel(List<Data399Item> data399Items) {

		if (!UtilsCollections.isEmpty(data399Items)) {
			mHeadLines = data399Items;
			// The factory must be set before setText, because the switcher builds its two
			// TextViews from it.
			mTipSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				public View makeView() {
					TextView tv = new TextView(mActivity);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					return tv;
				}
			});

			// The first line uses the current mTipIndex, 0 on a first build. The shown view is
			// tagged with its item, which the click handler receives.
			mTipSwitcher.setText(mHeadLines.get(mTipIndex).remark);
			mTipSwitcher.getCurrentView().setTag(data399Items.get(mTipIndex));
			mTipSwitcher.getCurrentView().setOnClickListener(this);
			// The icon is requested at a thirtieth of the screen width, for example 36 px on a
			// 1080 px screen, and the listener below attaches it.
			mImageLoader.loadImage(data399Items.get(mTipIndex).url,
				new ImageSize(mScreenWidth / 30, mScreenWidth / 30),
				mImageLoadingListener);
			// The animations are set after the first setText, so the first line appears without
			// sliding in.
			mTipSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				mActivity, R.anim.component_in_to_top));
			mTipSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				mActivity, R.anim.component_out_to_top));
		}
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		// 图片加载失败
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		// 图片加载完成
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only the line on screen gets the icon. A load that finishes after the ticker has
			// moved on has a URI that no longer equals the current tag's URL exactly, so it is
			// dropped.
			View tipView = mTipSwitcher.getCurrentView();

			if (!TextUtils.isEmpty(imageUri) && tipView != null) {
				if (imageUri.equals(((Data399Item) tipView.getTag()).url)) {
					Drawable dd = new BitmapDrawable(mActivity.getResources(),
							loadedImage);
					// setCompoundDrawables draws nothing without bounds, so the drawable's own
					// minimum size is used.
					dd.setBounds(0, 0, dd.getMinimumWidth(),
							dd.getMinimumHeight());
					((TextView) tipView).setCompoundDrawables(dd, null, null,
							null);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};


	/**启动轮播*/
	public void setCarousel() {
		setTipCarousel();
	}

	/**停止轮播*/
	public void stopCarousel() {
		stopTipCarousel();
	}

	/**提示消息轮播*/
	private void setTipCarousel() {
		// Removing first keeps at most one tick pending, so calling setCarousel repeatedly does
		// not speed up the rotation.
		if (mHandler != null && !UtilsCollections.isEmpty(mHeadLines)) {
			mHandler.removeCallbacks(mTipCarouselRunn);
			mHandler.postDelayed(mTipCarouselRunn, TIP_SWITCH_DELAY);
		}
	}

	private Runnable mTipCarouselRunn = new Runnable() {

		@Override
		public void run() {
			// Advances and wraps around: with 3 headlines the index runs 1, 2, 0, 1.
			mTipIndex++;

			if (mHeadLines != null && mTipIndex >= mHeadLines.size()) {
				mTipIndex = 0;
			}
			// With a single headline the tick stops here without queuing another, so that line
			// stays on screen and the loop ends.
			if (mHeadLines != null && mHeadLines.size() > 1) {
				// The next tick is queued before the text changes, so the next switch falls five
				// seconds after this one.
				setTipCarousel();
				mTipSwitcher.setText(mHeadLines.get(mTipIndex).remark);
				mTipSwitcher.getCurrentView().setTag(mHeadLines.get(mTipIndex));
				mTipSwitcher.getCurrentView().setOnClickListener(HomeTypeHeadLine.this);
				((TextView) mTipSwitcher.getCurrentView()).setCompoundDrawables(
					null, null, null, null);
				mImageLoader.loadImage(mHeadLines.get(mTipIndex).url,
					new ImageSize(mScreenWidth / 30, mScreenWidth / 30),
					mImageLoadingListener);
			}
		}
	};

	/**停止提示消息轮播*/
	private void stopTipCarousel() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTipCarouselRunn);
		}
	}

	/**
	 * Also clears every pending message on the UI handler from UtilsThread, including
	 * getImgHeightRunnable retries and anything else posted there.
	 */
	public void onViewDestroy() {
		if (mAdapter != null) {
			mAdapter.onDestory();
		}
		mResourceImageLoader.release();

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		UtilsThread.getUIHandler().removeCallbacksAndMessages(null);
	}

	@Override
	public void onLoadImageComplete(int resultcode, String imageUri,
			Bitmap loadedImage) {
		// Stops at the first entry whose URL file name matches. The first bitmap that arrives
		// while mCarouselHeight is unset posts a height measurement to the UI thread.
		if(loadedImage != null && !mImageViews.isEmpty()){
			String iName = FileHelper.getNameFromUri(imageUri);
			for (ResizeableImageView iv : mImageViews) {
				String r =((Data399Item)iv.getTag()).url;
				String viName = FileHelper.getNameFromUri(r);
				if(TextUtils.equals(iName, viName)){
					iv.setImageBitmap(loadedImage);
					if (mCarouselHeight <= 0) {
						UtilsThread.getUIHandler().post(getImgHeightRunnable);
					}
					break;
				}
			}
		}
	}
	
	/**图片加载后高度设为组件高度*/
	private Runnable getImgHeightRunnable = new Runnable() {

		@Override
		public void run() {
			// Takes the tallest intrinsic height among the drawables that are set: drawables of
			// 300 and 420 px give 420.
			int height = 0;
			for (ResizeableImageView view : mImageViews) {
				
				Drawable drawable = view.getDrawable();
				
				if (null != drawable) {
					int intrinsicHeight = drawable.getIntrinsicHeight();
					height = Math.max(height, intrinsicHeight);
				}
				
			}
			
			if (height > 0) {
				mCarouselHeight = height;
			}
			
			// If nothing could be measured yet, the measurement runs again one second later.
			if (height <= 0) {
				UtilsThread.getUIHandler().postDelayed(getImgHeightRunnable, 1000);
			}
		} 
		
	};
	
	/**
	 * Gives the pager the image URL for a position from the Data399Item tag of the mImageViews
	 * entry at that index; an untagged entry gives null.
	 */
	private class ImageAdapter extends MallBaseViewPagerAdapter{

		public ImageAdapter(ResourceImageLoader imageLoader) {
			super(imageLoader);
		}

		@Override
		public String getImageUrl(int position) {
			String url = null;
			ResizeableImageView riv = mImageViews.get(position);
			if (riv.getTag() != null) {
				url = ((Data399Item)riv.getTag()).url;
			}
			return url;
		}
	}

}
