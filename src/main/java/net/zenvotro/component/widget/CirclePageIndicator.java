package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot in the selected colour. It
 * listens to the pager itself and passes the events on to setOnPageChangeListener's listener. It
 * can also write the page number (from 1) into a text view and turn pages from two arrow images.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /** Selected dot drawn as a circle. */
    private static final int SELECTED_CIRCLE = 0;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mSelectedRadius;
    private float mGap;
    private int mSelectedType = SELECTED_CIRCLE;
    private boolean mShowDots = true;
    private boolean mShowPageNum = true;
    private TextView mBottomCurrentView;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(getResources().getColor(R.color.widget_indicator_fill));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(getResources().getColor(R.color.widget_indicator_stroke));
        mSelectedPaint.setColor(getResources().getColor(R.color.widget_indicator_selected));
        float density = getResources().getDisplayMetrics().density;
        mStrokePaint.setStrokeWidth(density);
        mRadius = 3 * density;
        mSelectedRadius = 4 * density;
        mGap = 8 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Redraws after the pager's page count changed. */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /** A tap on image shows the page before. */
    public void setLeftImageClick(ImageView image) {
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
    }

    /** A tap on image shows the page after. */
    public void setRightImageClick(ImageView image) {
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && mViewPager.getCurrentItem() < getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
    }

    /** Gets the current page number (from 1) on every page change while page numbers are shown. */
    public void setBottomCurrentView(TextView view) {
        mBottomCurrentView = view;
    }

    public void setShowPageNum(boolean show) {
        mShowPageNum = show;
    }

    /** Whether the dots are drawn. */
    public void setBottomViewVisiable(boolean visible) {
        mShowDots = visible;
        invalidate();
    }

    /** 0: the selected dot is a circle; any other value: a short bar. */
    public void setSelectedType(int type) {
        mSelectedType = type;
        invalidate();
    }

    /** Draws the selected dot as large as the others. */
    public void setSameRadius() {
        mSelectedRadius = mRadius;
        invalidate();
    }

    /** The outline colour of the dots not selected. */
    public void setIndicatorColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    /** The inside colour of the dots not selected. */
    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mGap
                + 2 * mSelectedRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mSelectedRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (!mShowDots || count == 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float x = (getWidth() - (count * 2 * mRadius + (count - 1) * mGap)) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            if (i != mCurrentPage) {
                canvas.drawCircle(x, y, mRadius, mFillPaint);
                canvas.drawCircle(x, y, mRadius, mStrokePaint);
            } else if (mSelectedType == SELECTED_CIRCLE) {
                canvas.drawCircle(x, y, mSelectedRadius, mSelectedPaint);
            } else {
                RectF r = new RectF(x - 2 * mRadius, y - mSelectedRadius, x + 2 * mRadius, y + mSelectedRadius);
                canvas.drawRoundRect(r, mSelectedRadius, mSelectedRadius, mSelectedPaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        if (mShowPageNum && mBottomCurrentView != null) {
            mBottomCurrentView.setText(String.valueOf(position + 1));
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
