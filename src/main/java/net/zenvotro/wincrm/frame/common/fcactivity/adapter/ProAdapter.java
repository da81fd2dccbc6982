/*
 * Binds a list of home items to banner rows, each row showing the item's remark and loading its
 * url into the picture with Universal Image Loader. The adapter holds the caller's list itself,
 * not a copy, and setDataSource swaps in another list and refreshes the rows.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.wincrm.R;

/**
 * Rows of recommended banners on the retail home page: the item's picture with its remark below.
 * An item's id is its index in the list.
 */
public class ProAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Data399Item> mDatas;
    private DisplayImageOptions mOptions;

    public ProAdapter(Activity activity, List<Data399Item> datas) {
        mInflater = LayoutInflater.from(activity);
        mDatas = datas;
        // The same banner drawable shows while a picture loads and when it fails. Loaded pictures
        // are cached in memory and on disk, so scrolling back does not fetch them again.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.wincrm_bg_retail_prod_banner)
                .showImageOnFail(R.drawable.wincrm_bg_retail_prod_banner).build();
    }

    public void setDataSource(List<Data399Item> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so nothing shows until data is set.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new row is inflated; a recycled row is rebound below with this item's remark
            // and picture.
            convertView = mInflater.inflate(R.layout.wincrm_item_promotion_brand_layout, parent, false);
        }
        Data399Item item = mDatas.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.item_brand_bg);
        TextView remark = (TextView) convertView.findViewById(R.id.item_brand_tv);
        remark.setText(item.remark);
        ImageLoader.getInstance().displayImage(item.url, picture, mOptions);
        return convertView;
    }
}
