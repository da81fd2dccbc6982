/*
 * Draws the scan overlay on top of the camera preview. The framing rectangle comes from the camera
 * manager and is centred in this view. The area around it is masked and its corners are marked
 * with L-shaped bars. The decoding thread adds result points through addPossibleResultPoint under
 * the view's lock. Each onDraw takes those points and shows them, together with the previous batch
 * at smaller size. It keeps reposting redraws of the frame area while any points remain.
 */
package net.zenvotro.winscanner.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview, centred on it: darkens everything outside the framing rectangle,
 * marks its corners and shows the points the decoder found. Draws nothing until the camera has
 * been opened.
 */
public final class ViewfinderView extends View {

    /**
     * Delay in milliseconds between the redraws that are posted while points are shown.
     */
    private static final long ANIMATION_DELAY = 80L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF21B14B;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /**
     * Once more points than this have piled up, the oldest are trimmed so the newest half remain.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager mCameraManager;
    /**
     * Points gathered since the last draw, swapped out under the lock; the list kept from the
     * previous draw is shown faded.
     */
    private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>(5);
    private List<ResultPoint> mLastPossibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the camera manager has a window size, which happens only after
        // the camera is opened.
        if (mCameraManager == null || mCameraManager.getWindowSize() == null) {
            return;
        }
        // The framing rectangle is centred on the preview, as this view is.
        Rect framing = mCameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view with a 600x600 framing rect gives left 240 and top 660, so
        // frame is (240, 660, 840, 1260).
        int left = (width - framing.width()) / 2;
        int top = (height - framing.height()) / 2;
        Rect frame = new Rect(left, top, left + framing.width(), top + framing.height());

        mPaint.setColor(MASK_COLOR);
        // The mask is drawn as four rectangles: a full-width strip above the frame, a strip on
        // each side of it, and a full-width strip below.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // Example: a 600x600 frame gives bars 75 long and 15 thick; a 7 px frame still gets 1 by 1
        // bars because of the max with 1.
        int len = Math.max(1, Math.min(frame.width(), frame.height()) / 8);
        int thick = Math.max(1, len / 5);
        mPaint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, mPaint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, mPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, mPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, mPaint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, mPaint);

        Rect previewFrame = mCameraManager.getFramingRectInPreview();
        // Without a preview rect, or with a zero side, the scale cannot be computed, so points are
        // skipped.
        if (previewFrame == null || previewFrame.width() == 0 || previewFrame.height() == 0) {
            return;
        }
        // The points are in the cropped preview's coordinates.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        List<ResultPoint> current;
        List<ResultPoint> last = mLastPossibleResultPoints;
        // The swap under the lock lets the decoding thread add to a fresh list while this one is
        // drawn. A batch is kept as the last one only if it is non-empty.
        synchronized (this) {
            current = mPossibleResultPoints;
            mPossibleResultPoints = new ArrayList<ResultPoint>(5);
            mLastPossibleResultPoints = current.isEmpty() ? null : current;
        }
        mPaint.setColor(POINT_COLOR);
        for (ResultPoint point : current) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0f, mPaint);
        }
        if (last != null) {
            // The previous frame's points fade out at half size and alpha.
            mPaint.setAlpha(POINT_COLOR >>> 25);
            for (ResultPoint point : last) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 3.0f, mPaint);
            }
        }
        // Redraws are reposted for the frame area only, and stop once there are neither current
        // nor previous points.
        if (!current.isEmpty() || last != null) {
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Clears the found points and redraws.
     */
    public void drawViewfinder() {
        synchronized (this) {
            mPossibleResultPoints.clear();
            mLastPossibleResultPoints = null;
        }
        invalidate();
    }

    /**
     * Called from the decoding thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            mPossibleResultPoints.add(point);
            if (mPossibleResultPoints.size() > MAX_RESULT_POINTS) {
                // Example: the 21st point makes the size 21, so the first 11 are removed and the
                // newest 10 remain.
                mPossibleResultPoints.subList(0, mPossibleResultPoints.size() - MAX_RESULT_POINTS / 2).clear();
            }
        }
        // postInvalidate is used instead of invalidate because this method is called from the
        // decoding thread, not the UI thread.
        postInvalidate();
    }
}
