/*
 * A BaseAdapter over its own copy of a list of resource nodes. Each bind asks the two loader
 * callbacks for bitmaps, so a host shows a newly arrived image by calling notifyDataSetChanged. A
 * row hides its icon while that image is missing, hides its description when empty, and clears its
 * background when no background image is given.
 */
package net.zenvotro.wincrm.frame.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.wincrm.R;

/**
 * Rows of resource nodes: the node's loaded image, name and description over its own background
 * image. The images come from the host, which refreshes the list as they arrive.
 */
public class FV_1P00_ListView_Adapter extends BaseAdapter {

    /** Gives the loaded item image of a node, null while it loads. */
    public interface BitmapLoader {
        Bitmap getLoadedBitmap(ResourceObject resObj);
    }

    /** Gives the loaded background image of a node, null while it loads or when it has none. */
    public interface BgImageLoader {
        Bitmap getBgImage(ResourceObject resObj);
    }

    private final LayoutInflater mInflater;
    private final BitmapLoader mBitmapLoader;
    private final BgImageLoader mBgImageLoader;
    private final int mLayoutId;
    /**
     * Filled by setDatas; later changes to the caller's list do not show here.
     */
    private final List<ResourceObject> mDatas = new ArrayList<ResourceObject>();

    public FV_1P00_ListView_Adapter(Context context, BitmapLoader bitmapLoader, BgImageLoader bgImageLoader) {
        this(context, bitmapLoader, bgImageLoader, R.layout.wincrm_item_cmmn_1p00_layout);
    }

    /**
     * Package-private, letting classes in this package use another row layout; that layout must
     * contain the icon, name and description ids.
     */
    FV_1P00_ListView_Adapter(Context context, BitmapLoader bitmapLoader, BgImageLoader bgImageLoader, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mBitmapLoader = bitmapLoader;
        mBgImageLoader = bgImageLoader;
        mLayoutId = layoutId;
    }

    /**
     * Replaces the contents; null leaves the list empty.
     */
    public void setDatas(List<ResourceObject> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ResourceObject getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself, so ids change whenever setDatas changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every part below is set on each bind, including resets; skipping
        // one would show the previous row's image or background.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
        }
        ResourceObject res = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_1p00_icon);
        Bitmap bitmap = mBitmapLoader.getLoadedBitmap(res);
        icon.setImageBitmap(bitmap);
        // A null bitmap clears the image and collapses the icon.
        icon.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.item_1p00_name)).setText(res.getResData().getName());
        TextView desc = (TextView) convertView.findViewById(R.id.item_1p00_desc);
        desc.setText(res.getResData().getDesc());
        // An empty or null description hides the field.
        desc.setVisibility(TextUtils.isEmpty(res.getResData().getDesc()) ? View.GONE : View.VISIBLE);
        Bitmap bg = mBgImageLoader.getBgImage(res);
        if (bg == null) {
            // Resource 0 removes a background left by a recycled row.
            convertView.setBackgroundResource(0);
        } else {
            // Wrapped with the view's resources so the bitmap is scaled for the screen density.
            convertView.setBackgroundDrawable(new BitmapDrawable(convertView.getResources(), bg));
        }
        return convertView;
    }
}
