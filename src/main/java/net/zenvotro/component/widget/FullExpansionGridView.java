package net.zenvotro.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as high as all its rows inside a scrolling parent (which leaves its height open),
 * or anywhere once setHaveScrollbar(false) is called.
 */
public class FullExpansionGridView extends GridView {

    private boolean mHaveScrollbar = true;

    public FullExpansionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: no scrolling of its own, the grid shows every row. */
    public void setHaveScrollbar(boolean haveScrollbar) {
        mHaveScrollbar = haveScrollbar;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mHaveScrollbar || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
