package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image view that takes the size given to setSize, or else (unless its height is fixed) keeps
 * the image's proportions at the width it is given. Until an image is set it shows the loading
 * image. Optional effects: a grey fill while loading, a darker image while touched, and a click
 * check that ignores touches that moved.
 */
public class ResizeableImageView extends ImageView {

    private static final int TOUCHED_COLOR = 0x55000000;
    private static final int LOADING_COLOR = 0xFFE0E0E0;

    /** Remembers the one view that shows the touched effect, so it can be reset from outside. */
    public interface ResizeableImageViewTouched {
        void saveTouchedView(ResizeableImageView v);

        ResizeableImageView getSavedTouchedView();
    }

    private int mWidth;
    private int mHeight;
    private Object mObj;
    private Integer mLoadingResId;
    private boolean mLoadingEffect;
    private ResizeableImageViewTouched mTouched;
    private boolean mCheckClickValid;
    private boolean mClickValid = true;
    private float mDownX;
    private float mDownY;

    public ResizeableImageView(Context context) {
        this(context, null);
    }

    public ResizeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view that shows the image: this view. */
    public ImageView getImageView() {
        return this;
    }

    /** Fixes the displayed size in pixels. */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    public void setObj(Object obj) {
        mObj = obj;
    }

    public Object getObj() {
        return mObj;
    }

    /** The drawable shown until an image is set; null shows nothing. */
    public void setImgLoading(Integer resId) {
        mLoadingResId = resId;
        if (getDrawable() == null && resId != null) {
            setImageResource(resId);
        }
    }

    /** Fills the view with grey while it has no image. */
    public void enableLoadingEffect() {
        mLoadingEffect = true;
    }

    /** Darkens the image while touched; touched is told which view holds the effect. Null: off. */
    public void enableViewTouchedEffect(ResizeableImageViewTouched touched) {
        mTouched = touched;
    }

    /** From now on a touch that moves further than the touch slop is no click (isClickValid). */
    public void enableCheckClickValid() {
        mCheckClickValid = true;
    }

    public boolean isClickValid() {
        return mClickValid;
    }

    /** Removes the touched effect. */
    public void resumeFromClickEffect() {
        clearColorFilter();
    }

    /** Refreshes a reused view: drops the touched effect and shows the image again. */
    public void changeVisibility() {
        resumeFromClickEffect();
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mClickValid = true;
                if (mTouched != null) {
                    ResizeableImageView old = mTouched.getSavedTouchedView();
                    if (old != null && old != this) {
                        old.resumeFromClickEffect();
                    }
                    setColorFilter(TOUCHED_COLOR, PorterDuff.Mode.SRC_ATOP);
                    mTouched.saveTouchedView(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mCheckClickValid && (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop)) {
                    mClickValid = false;
                    resumeFromClickEffect();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resumeFromClickEffect();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        Drawable d = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLoadingEffect && getDrawable() == null) {
            canvas.drawColor(LOADING_COLOR);
        }
        super.onDraw(canvas);
    }
}
