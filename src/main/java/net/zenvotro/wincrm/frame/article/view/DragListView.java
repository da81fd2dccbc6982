/*
 * A ListView that draws its own pull header and reports two gestures to the listener set with
 * setDListViewListener. onTouchEvent grows the header by half the finger's travel while the list
 * is at its top, and a release past 60dp calls pull_down. The scroll callbacks record whether the
 * last row is shown and call upglide when scrolling stops there. Every touch still goes on to
 * ListView.
 */
package net.zenvotro.wincrm.frame.article.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.wincrm.R;

/**
 * A list that refreshes when pulled down from the top and asks for more when it comes to rest at
 * its last row. The pull header is list position 0, so item positions start at 1.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Told when the list is pulled down far enough (pull_down) or scrolled to its end (upglide).
     */
    public interface DragListViewListener {
        void upglide();

        void pull_down();
    }

    private DragListViewListener mListener;
    private TextView mHeader;
    private int mThreshold;
    /**
     * -1 means no pull is tracked; otherwise the Y where the pull began.
     */
    private float mDownY = -1;
    private boolean mAtEnd;

    public DragListView(Context context) {
        super(context);
        mThreshold = UtilsScreen.dip2px(context, 60);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.drag_list_pull);
        mHeader.setPadding(0, 0, 0, 0);
        mHeader.setHeight(0);
        // Not selectable, and at height 0 it takes no space until pulled.
        addHeaderView(mHeader, null, false);
        // The list is its own scroll listener; a later setOnScrollListener call would replace it
        // and stop upglide.
        super.setOnScrollListener(this);
    }

    public void setDListViewListener(DragListViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the header row is on screen.
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down starts a pull once the list reaches its top.
                if (mDownY < 0 && getFirstVisiblePosition() == 0) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0) {
                    // Example: 150 px of downward travel makes a 75 px header; at a density of 2
                    // the 60dp threshold is 120 px, so 240 px of travel is needed. Upward travel
                    // clamps to 0.
                    int pulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                    mHeader.setHeight(pulled);
                    mHeader.setText(pulled >= mThreshold ? R.string.drag_list_release : R.string.drag_list_pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the header but never refreshes.
                boolean refresh = mDownY >= 0 && (ev.getY() - mDownY) / 2 >= mThreshold;
                mDownY = -1;
                mHeader.setHeight(0);
                if (refresh && ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.pull_down();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest, so a fling ending at the bottom calls upglide
        // once.
        if (scrollState == SCROLL_STATE_IDLE && mAtEnd && mListener != null) {
            mListener.upglide();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the header alone does not count as rows
        mAtEnd = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
