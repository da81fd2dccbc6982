/*
 * Shows content items as cover images in an adapter view that subclasses supply. Each cover is
 * loaded asynchronously through the image loader. Every row tags its image view with the cover URL
 * and its progress bar with "load:" plus the URL, so the load callback can find the matching views
 * and fill them. Bitmaps that have loaded are kept in mBitmaps so rebinding a row shows them at
 * once, and they are recycled in onDestroy. Order, filter and title come from the page resource
 * only.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.util.WeakHashMap;

import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;

/**
 * Classname:ContentMgrHoriListActivity<br>
 * </br> Description: 内容中心基类 <br>
 * </br>
 * 
 */
public abstract class ContentMgrHoriListActivity extends ContentMgrCore {

    /**
     * Keys are cover URLs and values are the loaded bitmaps. The map is set to null in onDestroy,
     * and the load listener checks for that.
     */
    private WeakHashMap<String, Bitmap> mBitmaps = new WeakHashMap<String, Bitmap>();

    /**
     * Rows reuse their ViewHolder through the view tag, so each row looks up its views only once.
     */
    protected BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.wincrm_item_cont_4260_layout, parent,
                        false);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.fc_4260_iv);
                holder.loadv = (ProgressBar) convertView.findViewById(R.id.fc_4260_loading);
                convertView.setTag(holder);
            }
            IconTextBrand item = mFileList.get(position);
            bindView(item, holder);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mFileList.get(position);
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }
    };

    private ImageLoadingListener mLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
            // A load that finishes after onDestroy finds the map null and is ignored.
            if (mBitmaps == null) {
                return;
            }
            // Finds the views by tag instead of through the row. If the row has since been rebound
            // to another URL, its tags have changed and it is not updated.
            View pv = getContentView().findViewWithTag("load:" + uri);
            if (pv != null) {
                pv.setVisibility(View.GONE);
            }
            ImageView iv = (ImageView) getContentView().findViewWithTag(uri);
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            }
            // Caches the bitmap so that a later bindView for the same URL skips the loader.
            mBitmaps.put(uri, bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}
    };

    @Override
    protected boolean needListAllFiles() {
        return false;
    }
    
    @Override
    protected void refineFilter() {
        
    }

    @Override
    protected void refineTitle() {
        
    }

    @Override
    protected String getDefaultOrder() {
        return mResObj.getResData().getSapCode();
    }

    @Override
    protected String getVoteOrder() {
        return mResObj.getResData().getOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles every cached bitmap before the map is dropped, so they must not be drawn after
        // destruction.
        for (Bitmap b : mBitmaps.values()) {
            b.recycle();
        }
        mBitmaps.clear();
        mBitmaps = null;
    }

    protected abstract AdapterView<?> getContentView();

    static class ViewHolder {
        public ImageView iv;
        public ProgressBar loadv;
    }

    /**
     * Sets the content view's height to the measured height of one row, or to 0 when there are no
     * files. The layout params object is changed in place.
     */
    protected void resetListViewHeight() {
        ViewGroup.LayoutParams lp = getContentView().getLayoutParams();
        if (mFileList.size() == 0) {
            lp.height = 0;
        } else {
            // Builds a new view for row 0 and measures it with unspecified specs, since a measure
            // spec of 0 means unspecified. That gives the row's natural height.
            View view = mAdapter.getView(0, null, getContentView());
            view.measure(0, 0);
            lp.height = view.getMeasuredHeight();
        }
    }

    /**
     * Items without a cover show their own icon and hide the progress bar. Items with a cover get
     * tagged by URL and are shown either from the cache or through a new load.
     */
    private void bindView(IconTextBrand item, ViewHolder holder) {
        String cover = item.getCovnerPath();
        if (!TextUtils.isEmpty(cover)) {
            String url = WinUtils.getFileUri(cover);
            // Both branches set the tags, so a recycled row never keeps a tag from an older URL.
            if (mBitmaps.containsKey(url)) {
                holder.loadv.setVisibility(View.GONE);
                holder.iv.setTag(url);
                holder.loadv.setTag("load:" + url);
                holder.iv.setImageBitmap(mBitmaps.get(url));
            } else {
                holder.loadv.setVisibility(View.VISIBLE);
                holder.iv.setTag(url);
                holder.loadv.setTag("load:" + url);
                // The target size comes from the image view's current width, which can be 0 before
                // layout. The image is decoded as RGB_565, downsampled by a power of two and
                // cached on disk.
                ImageSize imgSize = WinUtils.getImageSize(getResources(), holder.iv.getWidth(),
                        cover);
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
                mImageLoader.loadImage(url, imgSize, options, mLoadingListener);
            }
        } else {
            holder.loadv.setVisibility(View.GONE);
            holder.iv.setImageDrawable(item.getIcon());
        }
    }

}
