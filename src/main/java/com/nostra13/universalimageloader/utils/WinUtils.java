/*
 * Builds image-loader URI strings for drawable resources and file paths, and measures images
 * without loading their pixels. The three getImageSize overloads decode only bounds, either from a
 * resource id or from a stream opened through FileHelper. They either return the raw size or scale
 * the height to a requested width, keeping the aspect ratio.
 */
package com.nostra13.universalimageloader.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.InputStream;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsClose;

public class WinUtils {
    
    public static String getResourcesUri(int rid) {
        return "drawable://" + rid;
    }
    
    @SuppressLint("DefaultLocale")
    public static String getFileUri(String file) {
        String ret = null;
        if (file.contains("assets://")) {
            ret = file;
        } else if (file.toLowerCase().startsWith("http://") || file.toLowerCase().startsWith("https://")) {
            ret = file;
        } else {
            File realFile = new File(file);
            ret = "file://" + realFile.getAbsolutePath();
        }
        return ret;
    }
    
    // get resources image size
    public static ImageSize getImageSize(Resources res, int desiredWidth, int rid) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, rid, options);
        int h = desiredWidth;
        // While outWidth is still 0 the height stays desiredWidth, giving a square; otherwise
        // integer scaling applies, for example a 400x300 image at desiredWidth 200 gives 300 * 200
        // / 400 = 150.
        if (options.outWidth != 0) {
            h = options.outHeight * desiredWidth / options.outWidth;
        }
        ImageSize size = new ImageSize(desiredWidth, h);
        return size;
    }
    
    /**
     * get image size scaled to the desired width
     */
    public static ImageSize getImageSize(Resources res, int desiredWidth, String imgPath) {
        int h = desiredWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = FileHelper.getFileInputStream(WinBase.getApplication(), imgPath);
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels; the recycle branch only covers a bitmap returned anyway.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        UtilsClose.close(is);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        if (options.outWidth != 0) {
            h = options.outHeight * desiredWidth / options.outWidth;
        }
        ImageSize size = new ImageSize(desiredWidth, h);
        return size;
    }
    
    /**
     * get original image size
     */
    public static ImageSize getImageSize(Resources res, String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = FileHelper.getFileInputStream(WinBase.getApplication(), imgPath);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        UtilsClose.close(is);
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        int widht = options.outWidth;
        int height = options.outHeight;
        ImageSize size = new ImageSize(widht, height);
        return size;
    }
}
