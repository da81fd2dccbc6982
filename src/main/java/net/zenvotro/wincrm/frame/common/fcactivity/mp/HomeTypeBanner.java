/*
 * Builds a banner row: creator finds the layoutByBrand container and at once adds one child row
 * per item. Each child row holds an inflated view with the item's image and remark. The item view
 * is tagged with its Data399Item and uses the click handling of HomeTypeBase. Its image is loaded
 * by the shared image loader with a banner placeholder. Each creator call appends new rows, since
 * no existing children are removed.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;

public class HomeTypeBanner extends HomeTypeBase {

    private LinearLayout mLayoutByBrand;
    private List<ResizeableImageView> mImageViews;
    /**
     * Items per row; with 1, item i goes to row i.
     */
    private static final int TAB_COLUMN_NUM = 1;
    private ViewGroup.MarginLayoutParams mLp;

    public HomeTypeBanner(ResourceDownloaderBaseActivity activity) {
        super(activity);
    }

    public View creator(View v, List<Data399Item> brandCategory) {
        mLayoutByBrand = (LinearLayout) v.findViewById(R.id.layoutByBrand);
        mImageViews = new ArrayList<ResizeableImageView>();
        startViewCreator(brandCategory);
        return v;
    }

    private void startViewCreator(List<Data399Item> brandCategory) {
        if (!UtilsCollections.isEmpty(brandCategory)) {
            showBrandCategoryItem(brandCategory);
        }
    }

    private void showBrandCategoryItem(List<Data399Item> data399Items) {
        // Width 0 with weight 1, inside a row whose weight sum is 1, makes each item span the full
        // row width. One params object is shared by every item view.
        mLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        for (int i = 0; i < data399Items.size(); i++) {
            LinearLayout ll = new LinearLayout(mActivity);
            ll.setWeightSum(1.0f);
            mLayoutByBrand.addView(ll);
            View vv = View.inflate(mActivity, R.layout.wincrm_item_promotion_brand_layout, null);
            vv.setTag(data399Items.get(i));
            vv.setOnClickListener(this);
            ImageView brand_tab_icon = (ImageView) vv.findViewById(R.id.item_brand_bg);
            TextView brand_tab_name = (TextView) vv.findViewById(R.id.item_brand_tv);
            brand_tab_icon.setTag(FileHelper.getNameFromUri(data399Items.get(i).url));
            brand_tab_name.setText(data399Items.get(i).remark);

            brand_tab_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Adjusting bounds lets the image view size itself to the bitmap's aspect ratio,
            // capped at the screen's width and height.
            brand_tab_icon.setAdjustViewBounds(true);
            brand_tab_icon.setMaxWidth(mScreenWidth);
            brand_tab_icon.setMaxHeight(mScreenHeight);

            mImageLoader.displayImage(data399Items.get(i).url, brand_tab_icon, getDisplayBannerImageOptions(R.drawable.wincrm_bg_retail_prod_banner));
            vv.setLayoutParams(mLp);
            // Integer division picks the target child; with one column, item 3 goes to child 3 of
            // the container.
            int tIndex = i / TAB_COLUMN_NUM;
            // Skips the add when the container has no child at that index.
            if (mLayoutByBrand.getChildAt(tIndex) != null) {
                ((ViewGroup) mLayoutByBrand.getChildAt(tIndex)).addView(vv);
            }
        }
    }

    @Override
    public void onLoadImageComplete(int resultCode, String imageUri, Bitmap loadedImage) {
        if (loadedImage == null || mImageViews.isEmpty()) {
            return;
        }
        String iName = FileHelper.getNameFromUri(imageUri);
        for (ResizeableImageView iv : mImageViews) {
            Data399Item data399Item = (Data399Item) iv.getTag();
            String url = data399Item.url;
            String viName = FileHelper.getNameFromUri(url);
            if (TextUtils.equals(iName, viName)) {
                iv.setImageBitmap(loadedImage);
            }
        }
    }
}
