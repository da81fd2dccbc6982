/*
 * Builds a brand strip of icon-and-title tiles, four to a row, inside the layoutByBrand container.
 * creator must run first to bind the container; startViewCreator then rebuilds all rows from the
 * item list, and skips a null or empty list. Each tile's icon is tagged with the file name taken
 * from its item URL. The shared image loader fetches each icon, and the listener below finds the
 * icon again by that name tag to set the bitmap. Clicks on a tile reach this object's click
 * listener with the tile's Data399Item as the view tag.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeBrand extends HomeTypeBase {
	/**
	 * Tiles per row, also used as each row's weight sum, so a tile with weight 1 takes a quarter
	 * of the row width.
	 */
	private static final int TAB_COLUMN_NUM = 4;
	// 品牌页面小图标
	private List<ResizeableImageView> mImageViews;
	private LinearLayout mLayoutByBrand;
	private ViewGroup.MarginLayoutParams mLp;

	public HomeTypeBrand(ResourceDownloaderBaseActivity activity) {
		super(activity);
	}

	/**
	 * Must run before startViewCreator, because showBrandCategoryItem adds to the container bound
	 * here; the passed view is returned as is.
	 */
	public View creator(View v){
		mLayoutByBrand = (LinearLayout)v.findViewById(R.id.layoutByBrand);
		mImageViews = new ArrayList<ResizeableImageView> ();
		return v;
	}


	public void startViewCreator(List<Data399Item> brandCategory) {
		if (!UtilsCollections.isEmpty(brandCategory)) {
			showBrandCategoryItem(brandCategory);
		}
	}


	private void showBrandCategoryItem(List<Data399Item> data399Items) {

		// Zero width with weight 1 makes the tiles split the row width equally against the row's
		// weight sum.
		mLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// Clearing first makes a repeated call rebuild the strip instead of appending a second
		// copy.
		mLayoutByBrand.removeAllViews();
		// Vertical padding scales with screen width: a 1080 px wide screen gives 21 px above and
		// below.
		mLayoutByBrand.setPadding(0, mScreenWidth/50, 0, mScreenWidth/50);

		for (int i = 0; i < data399Items.size(); i++) {

			// A new horizontal row starts at items 0, 4, 8 and so on, so 6 items give two rows,
			// the second holding two tiles.
			if(i % TAB_COLUMN_NUM == 0){
				LinearLayout	ll = new LinearLayout(mActivity);
				LinearLayout.LayoutParams llParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setPadding(0, 10, 0, 5);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(llParm);
				ll.setWeightSum(TAB_COLUMN_NUM);
				mLayoutByBrand.addView(ll);
			}

			View vv = View.inflate(mActivity, R.layout.wincrm_item_brand_class_layout, null);
			// The item itself is the tag the click handler receives.
			vv.setTag(data399Items.get(i));
			vv.setOnClickListener(this);

			ImageView brand_tab_icon = (ImageView) vv.findViewById(R.id.brand_tab_icon);	
			TextView brand_tab_name = (TextView) vv.findViewById(R.id.brand_tab_name);

			// This file-name tag is the key the loading listener passes to findViewWithTag. Two
			// URLs ending in the same file name share a key, and only the first icon found gets
			// the bitmap.
			brand_tab_icon.setTag(FileHelper.getNameFromUri(data399Items.get(i).url));

			ViewGroup.LayoutParams brand_param = brand_tab_icon.getLayoutParams();
			// The icon is a square one eighth of the screen width, for example 135 px on a 1080 px
			// screen.
			brand_param.width = mScreenWidth/8;
			brand_param.height = mScreenWidth/8;
			brand_tab_icon.setLayoutParams(brand_param);

			brand_tab_name.setText(data399Items.get(i).title);
			brand_tab_name.setTextColor(Color.GRAY);

			// The decode size requested is a quarter of the screen width, twice the icon's display
			// size.
			ImageSize is = new ImageSize(mScreenWidth / 4, mScreenWidth / 4);
			mImageLoader.loadImage(data399Items.get(i).url, is, mImageLoadingListener);
			vv.setLayoutParams(mLp);
			// Row index for this tile: item 5 goes to row 5 / 4 = 1, the row created when i was 4.
			final int tIndex = i / TAB_COLUMN_NUM;
			
			// The row for tIndex was added when its first item was reached, so this lookup finds
			// it.
			if (mLayoutByBrand.getChildAt(tIndex) != null) {
				((ViewGroup) mLayoutByBrand.getChildAt(tIndex)).addView(vv);
			}

		}
	}

	/**
	 * Only completion is handled; on start, failure or cancel the icon keeps whatever the layout
	 * shows.
	 */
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
			// Maps the loaded URI back to its icon by file name, the same key set in
			// showBrandCategoryItem; a null bitmap or an empty URI is dropped.
			if(loadedImage != null && !TextUtils.isEmpty(imageUri)){
				String tag = FileHelper.getNameFromUri(imageUri);
				View tmp = mLayoutByBrand.findViewWithTag(tag);
				// Null when no icon in the current strip carries this name, for example after a
				// rebuild.
				if(tmp != null){
					ImageView iv = (ImageView)tmp;
					iv.setImageBitmap(loadedImage);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Runs its loop only when mImageViews has entries. Every entry whose tagged item URL has the
	 * same file name as imageUri gets the bitmap, so duplicates all update.
	 */
	@Override
	public void onLoadImageComplete(int resultcode, String imageUri,
									Bitmap loadedImage) {
		if(loadedImage != null && !mImageViews.isEmpty()){
			String iName = FileHelper.getNameFromUri(imageUri);
			for (ResizeableImageView iv : mImageViews) {
				// Each entry in the list is expected to carry a Data399Item tag.
				String r =((Data399Item)iv.getTag()).url;
				String viName = FileHelper.getNameFromUri(r);
				if(TextUtils.equals(iName, viName)){
					iv.setImageBitmap(loadedImage);
				}
			}
		}

	}
}
