/*
 * Lets a GridView show full-width header rows above the items of any ListAdapter. addHeaderView
 * wraps each header in a FullWidthLayout and stores it in mHeaders, and setAdapter wraps the
 * caller's adapter in HeaderAdapter. HeaderAdapter maps each grid position either to a cell of a
 * header row or to an adapter item, shifted by headers times columns. onMeasure keeps the
 * wrapper's column count in step with the grid and refreshes it when the count changes, since
 * every item position depends on it. Adding a header after setAdapter refreshes the grid at once.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header views above the items. Each header fills a whole row, so it takes one
 * position per column: with 2 columns and 1 header, item 0 of the adapter is at position 2.
 * Header positions give no item clicks.
 */
public class WinHeaderGridView extends GridView {

    /**
     * Header holders in display order; a holder's index is its header row, which
     * HeaderAdapter.getView finds as position / columns.
     */
    private ArrayList<View> mHeaders = new ArrayList<View>();
    /**
     * Null until setAdapter gets a non-null adapter; addHeaderView and onMeasure skip their
     * refresh while it is null.
     */
    private HeaderAdapter mHeaderAdapter;

    public WinHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The grid lays out the holder, not the caller's view, so the header is measured at the
        // grid's full inner width instead of one cell's width.
        FrameLayout holder = new FullWidthLayout(getContext());
        holder.addView(view);
        mHeaders.add(holder);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    /** Space left free at the left and right of the rows, headers included (the side paddings). */
    public void setChildMargin(int left, int right) {
        // Only left and right change; top and bottom paddings are kept. FullWidthLayout subtracts
        // these same paddings, so headers stay inside them.
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the wrapper too, so later header or column changes refresh
        // nothing.
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The real column count is known only after GridView has measured; with one header, going
        // from 2 to 3 columns moves item 0 from position 2 to 3, so the wrapper must recompute.
        if (mHeaderAdapter != null && mHeaderAdapter.mColumns != getColumns()) {
            mHeaderAdapter.mColumns = getColumns();
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private int getColumns() {
        // getNumColumns can be below 1 (AUTO_FIT is -1); clamping to 1 keeps the division and
        // modulo in HeaderAdapter.getView valid.
        return Math.max(1, getNumColumns());
    }

    /** Measures its header at the width of the grid inside its paddings. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's last measured width, e.g. 1080 with paddings of 16 and 16 gives
            // 1048; the height spec is passed through unchanged.
            int width = WinHeaderGridView.this.getMeasuredWidth() - WinHeaderGridView.this.getPaddingLeft()
                    - WinHeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** The header rows (header first, then empty cells of its height), then the items. */
    private class HeaderAdapter extends BaseAdapter {

        private ListAdapter mAdapter;
        /**
         * Set at creation and updated afterwards by WinHeaderGridView.onMeasure.
         */
        int mColumns = getColumns();
        /**
         * Observers on this wrapper; the wrapped adapter carries the one relaying observer only
         * while this is above zero.
         */
        private int mObservers;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Only the first observer attaches the relay, so one data change is not relayed twice.
            if (mObservers++ == 0) {
                mAdapter.registerDataSetObserver(mObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            // When the last observer leaves, the relay is detached from the wrapped adapter.
            if (--mObservers == 0) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
        }

        private int headerCells() {
            // Positions the headers take, e.g. 2 headers in 3 columns take positions 0 to 5.
            return mHeaders.size() * mColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling a header holder or filler as an
            // item's convertView.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header positions are disabled, which is what keeps header rows from giving item
            // clicks.
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, position 3 gives header row 1 and 3 % 3 == 0 returns the header
            // itself; positions 4 and 5 get fillers.
            View header = mHeaders.get(position / mColumns);
            if (position % mColumns == 0) {
                return header;
            }
            View empty = new View(getContext());
            empty.setVisibility(INVISIBLE);
            // Uses the header's last measured height, which is 0 before the header has been
            // measured.
            empty.setMinimumHeight(header.getMeasuredHeight());
            return empty;
        }
    }
}
