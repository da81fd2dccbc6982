/*
 * Stacks the image views prepared by CitedImageBaseView in one vertical LinearLayout, each at full
 * width. When the node's download finishes, the layout is rebuilt on the UI thread from
 * mImageViews; as each bitmap arrives it goes into every view whose tag names the same file.
 * setCurrent scrolls one child's image into view, and getLayoutView hands the layout to the host.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.file.FileHelper;

/**
 * The images of a node's children stacked one under the other at screen width (FV_1000 as a
 * cited header); a tap opens the child.
 */
public class CitedFV1000View extends CitedImageBaseView {

    private LinearLayout mLayoutView;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        // Made in onCreate, so onCreate must come before the other calls that use mLayoutView.
        mLayoutView = new LinearLayout(activity);
        mLayoutView.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
        // The base handling runs first; the rebuild is then posted and reads mImageViews as it
        // stands when it runs.
        super.onResourceDownloadFinish(errcode, result);
        // the loader may report off the UI thread
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Emptied first, so a second finish does not add the rows twice.
                mLayoutView.removeAllViews();
                if (mImageViews == null) {
                    return;
                }
                for (ResizeableImageView view : mImageViews) {
                    // A view can have only one parent; adding it while still attached elsewhere
                    // throws IllegalStateException.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    mLayoutView.addView(view, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        super.onLoadImageComplete(resultcode, imageUri, loadedImage);
        if (loadedImage != null && mImageViews != null) {
            // Matches by file name rather than by full URI; every view with that name gets the
            // bitmap.
            String name = FileHelper.getNameFromUri(imageUri);
            for (ResizeableImageView view : mImageViews) {
                // Relies on each view's tag holding its image URI.
                if (FileHelper.getNameFromUri(view.getTag().toString()).equals(name)) {
                    view.setImageBitmap(loadedImage);
                }
            }
        }
    }

    /**
     * Brings the image of that child into view.
     */
    @Override
    public void setCurrent(int index) {
        // Out-of-range indexes are ignored; index i is the i-th view of mImageViews as laid out.
        if (index >= 0 && index < mLayoutView.getChildCount()) {
            View child = mLayoutView.getChildAt(index);
            // The rectangle covers the whole child in its own coordinates; the ancestors, such as
            // an enclosing scroll view, scroll to show it.
            child.requestRectangleOnScreen(new Rect(0, 0, child.getWidth(), child.getHeight()));
        }
    }

    @Override
    public View getLayoutView() {
        return mLayoutView;
    }
}
