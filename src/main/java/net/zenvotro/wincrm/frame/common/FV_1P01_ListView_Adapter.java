/*
 * Backs a list with its own copy of resource nodes, one text row per node showing its data's name
 * and description. The host passes a new list to setDatas, and the list view then pulls rows
 * through getCount, getItem and getView.
 */
package net.zenvotro.wincrm.frame.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.wincrm.R;

/**
 * Text rows of resource nodes: name and description, no images.
 */
public class FV_1P01_ListView_Adapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<ResourceObject> mDatas = new ArrayList<ResourceObject>();

    public FV_1P01_ListView_Adapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given nodes instead of keeping the caller's list, so later changes to that list
     * reach the rows only on the next setDatas call; null clears the rows.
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
        // The id is just the row's position, so it does not follow a node when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled row already has both text views, and both texts
        // are overwritten below in either case.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wincrm_item_cmmn_1p01_layout, parent, false);
        }
        ResourceObject res = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_1p00_name)).setText(res.getResData().getName());
        ((TextView) convertView.findViewById(R.id.item_1p00_desc)).setText(res.getResData().getDesc());
        return convertView;
    }
}
