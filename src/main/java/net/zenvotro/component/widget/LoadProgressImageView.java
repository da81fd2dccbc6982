package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a progress circle until displayImage is called, then the image at full width, or a
 * failure note when there is no image.
 */
public class LoadProgressImageView extends FrameLayout {

    private ProgressBar mProgress;
    private ImageView mImageView;
    private TextView mFailView;

    public LoadProgressImageView(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFailView = new TextView(context);
        mFailView.setText(R.string.widget_image_load_fail);
        mFailView.setVisibility(GONE);
        addView(mFailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Ends the loading state: shows bitmap, or the failure note when it is null. */
    public void displayImage(Bitmap bitmap) {
        mProgress.setVisibility(GONE);
        mImageView.setImageBitmap(bitmap);
        mFailView.setVisibility(bitmap == null ? VISIBLE : GONE);
    }
}
