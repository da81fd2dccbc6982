package net.zenvotro.wincrm.frame.common.fcactivity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows are built by generateView when the list has none to reuse, then bound by
 * fillValues on every show.
 */
public abstract class SwipeAdapter extends BaseAdapter {

    /**
     * The id of the row's swipe layout; 0 when the row does not swipe.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
