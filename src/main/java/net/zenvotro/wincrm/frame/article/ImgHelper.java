package net.zenvotro.wincrm.frame.article;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.zenvotro.wincrm.R;

/**
 * Shows article and content images through the shared ImageLoader, cached in memory and on disk.
 */
public class ImgHelper {

    /** Shown while an image loads. */
    public static final int IMG_DRAWABLE_LOADING_RESID = R.drawable.wincrm_ic_article_img_loading;

    /** Shown when an image has no URL or fails to load. */
    public static final int IMG_DRAWABLE_FAIL_DEFAULT_RESID = R.drawable.wincrm_ic_article_img_fail;

    /**
     * Shows the image with the loading and failure pictures.
     */
    public static void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, IMG_DRAWABLE_LOADING_RESID, IMG_DRAWABLE_FAIL_DEFAULT_RESID);
    }

    /**
     * @param loadingResId shown while loading, 0 for none
     * @param failResId    shown for an empty URL or a failed load, 0 for none
     */
    public static void displayImage(String url, ImageView imageView, int loadingResId, int failResId) {
        if (TextUtils.isEmpty(url)) {
            if (failResId != 0) {
                imageView.setImageResource(failResId);
            }
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingResId)
                .showImageForEmptyUri(failResId).showImageOnFail(failResId).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
