/*
 * Adds pull-to-refresh and load-more to a ListView by growing a header and a footer while the
 * finger moves. The header's visible part is the height of mHeaderContainer, and the footer's pull
 * is its bottom padding; setAdapter adds the footer once, before the first adapter. onTouchEvent
 * follows the finger's raw Y, feeds each move into the header or the footer, and on release starts
 * refreshing, starts loading or snaps both back.
 */
package net.zenvotro.component.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.component.widget.R;

/**
 * A list with pull-down refresh and load-more. The refresh header is always the list's first row
 * (position 0), so data rows start at position 1; the load-more footer is the last row. Pulling the
 * header down further than its height and letting go calls onRefresh; a tap on the footer, or
 * pulling the list up by more than the footer's height, calls onLoadMore. stopRefresh and
 * stopLoadMore end those states.
 */
public class XListView4Chat extends ListView {

    /** Finger travel per pixel of header or footer growth. */
    private static final float OFFSET_RATIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private FrameLayout mHeaderContainer;
    /**
     * Full header height; it is also the pull past which a release refreshes or loads, and the
     * footer's minimum height.
     */
    private int mHeaderHeight;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LinearLayout mFooter;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mFooterAdded;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Raw Y of the previous touch event, -1 between gestures; onTouchEvent takes the current Y on
     * finding -1, so the first event after a reset moves nothing.
     */
    private float mLastY = -1;

    public XListView4Chat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.widget_xlist_header_height);

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        content.addView(mHeaderProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.widget_xlist_header_normal);
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setVisibility(GONE);
        texts.addView(mHeaderTime);
        content.addView(texts);
        // The container is as high as the visible part of the header; the content sits at its
        // bottom and is cut off at the top.
        mHeaderContainer = new FrameLayout(context);
        // With a fixed height and bottom gravity, the content keeps its full size inside a shorter
        // container, so a pull reveals it from the bottom up.
        mHeaderContainer.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
        LinearLayout header = new LinearLayout(context);
        // Height 0 hides the header until a pull sets it; setHeaderVisibleHeight changes only this
        // height.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added in the constructor and not selectable, so it is row 0 before any adapter is set.
        addHeaderView(header, null, false);

        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(mHeaderHeight);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(GONE);
        mFooterContent.addView(mFooterProgress);
        mFooterHint = new TextView(context);
        mFooterHint.setText(R.string.widget_xlist_footer_normal);
        mFooterContent.addView(mFooterHint);
        mFooterContent.setVisibility(GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooter = new LinearLayout(context);
        mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added just before the first adapter and never again when setAdapter runs
        // later.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Also collapses a header that shows a refresh in progress; mRefreshing is left as it is.
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // The outer mFooter row stays in the list; only its content is hidden.
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /** The time shown under the header text, e.g. of the last refresh. */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.widget_xlist_time, time));
        mHeaderTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint.setText(R.string.widget_xlist_header_normal);
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.widget_xlist_footer_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int shown = mHeaderContainer.getLayoutParams().height;
                // The header pull applies only at the top of the list; once the header shows,
                // moving up shrinks it, e.g. 60 high with dy -36 gives 60 - 20 = 40.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
                    // Finger travel is divided by OFFSET_RATIO, e.g. 90 px down adds 50 px;
                    // clamped at 0 so the height never goes negative.
                    setHeaderVisibleHeight(Math.max(0, shown + (int) (dy / OFFSET_RATIO)));
                    mHeaderHint.setText(mHeaderContainer.getLayoutParams().height > mHeaderHeight
                            ? R.string.widget_xlist_header_ready : R.string.widget_xlist_header_normal);
                    // Keeps the list pinned to the header row while it grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooter.getPaddingBottom() > 0 || dy < 0)) {
                    // dy is negative when the finger moves up, so subtracting it grows the bottom
                    // padding.
                    int bottom = Math.max(0, mFooter.getPaddingBottom() - (int) (dy / OFFSET_RATIO));
                    mFooter.setPadding(0, 0, 0, bottom);
                    mFooterHint.setText(bottom > mHeaderHeight
                            ? R.string.widget_xlist_footer_ready : R.string.widget_xlist_footer_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A release beyond full height holds the header at exactly mHeaderHeight, with
                // progress showing, until stopRefresh.
                if (mEnablePullRefresh && !mRefreshing && mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
                    mRefreshing = true;
                    mHeaderProgress.setVisibility(VISIBLE);
                    mHeaderHint.setText(R.string.widget_xlist_header_loading);
                    setHeaderVisibleHeight(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderVisibleHeight(0);
                }
                // A footer pulled past mHeaderHeight starts loading; startLoadMore ignores this
                // while loading or when load-more is off.
                if (mFooter.getPaddingBottom() > mHeaderHeight) {
                    startLoadMore();
                }
                // The footer padding snaps back on every release, whether loading started or not.
                mFooter.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
        // The event is always passed on, so the list still scrolls and handles clicks during a
        // pull.
        return super.onTouchEvent(ev);
    }

    private void setHeaderVisibleHeight(int height) {
        // The cast holds because the constructor added the container to a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Guards both the footer tap and the release path against a second load, or a load while
        // load-more is off.
        if (mLoading || !mEnablePullLoad) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.widget_xlist_footer_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
