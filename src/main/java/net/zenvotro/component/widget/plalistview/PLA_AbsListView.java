/*
 * Adapts GridView's click and scroll callbacks to the PLA_AdapterView and PLA_AbsListView listener
 * types, so callers get this view as the parent instead of a plain AdapterView or AbsListView.
 */
package net.zenvotro.component.widget.plalistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A scrolling list of adapter items in columns (a GridView underneath) that reports item clicks
 * and scrolling with itself as the view.
 */
public abstract class PLA_AbsListView extends GridView implements PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any click listener set before; position and id are GridView's own and pass through
     * unchanged.
     */
    public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(PLA_AbsListView.this, view, position, id);
            }
        });
    }

    /**
     * The view argument of GridView's callback is dropped and this view is passed instead; the
     * three counts reach the listener unchanged, and any earlier scroll listener is replaced.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
