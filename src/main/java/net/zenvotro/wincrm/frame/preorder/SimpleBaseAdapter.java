package net.zenvotro.wincrm.frame.preorder;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses make the row views.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    private List<T> mItems = new ArrayList<T>();

    /**
     * Shows items in place of the current rows; null shows none.
     */
    public void setItems(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
