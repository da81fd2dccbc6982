/*
 * mMatrix maps drawable pixels to the view. reset() rebuilds it whenever the drawable or the view
 * size changes, the two detectors post-multiply zooms and moves onto it, and fixTranslation()
 * clamps the result after each change. mScale follows the zoom so that pinching stays bounded, and
 * canScrollHorizontally() reads the mapped image bounds.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image in the middle, zooms it with two fingers (up to MAX_SCALE)
 * and moves the zoomed image with one. A tap is a click. While the zoomed image can still move
 * sideways, a parent ViewPager leaves the drag to it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix mMatrix;
    /** Zoom over the fitted size, 1 when not zoomed. */
    private float mScale;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to 1..MAX_SCALE and applies only the ratio to the matrix: at
                // mScale 3.5 and a factor of 1.5 the zoom becomes 4, and the matrix is scaled by 4
                // / 3.5 ≈ 1.14 around the fingers' focus.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float f = scale / mScale;
                mScale = scale;
                mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated here. An image that is not zoomed is put back in the middle by
                // fixTranslation().
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before layout the width is 0, so the matrix stays identity; onSizeChanged() fits the
        // image once the view has a size.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The tap-and-pan detector is fed only while no pinch is in progress, so zooming does not
        // also move the image or click.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageRect();
        // The 1 px margin keeps rounding in the mapped bounds from reporting a scroll when the
        // image is already at an edge.
        return r != null && (direction < 0 ? r.left < -1 : r.right > getWidth() + 1);
    }

    /** Fits the image in the middle, unzoomed. */
    private void reset() {
        mMatrix = new Matrix();
        mScale = 1f;
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null || mMatrix == null) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        return r;
    }

    /** Centres a side smaller than the view and keeps a larger one from leaving a gap. */
    private void fixTranslation() {
        RectF r = imageRect();
        if (r == null) {
            return;
        }
        mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Example for a view 400 wide: an image 300 wide starting at 20 is shifted by 30, so it sits
     * at 50..350. One 800 wide starting at 10 is shifted by -10. One spanning -500 to 300 is
     * shifted by 100, so its right edge meets the view's.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
