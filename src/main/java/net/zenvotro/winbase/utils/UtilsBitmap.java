/*
 * Bitmap helpers: decode a file with subsampling, encode to PNG bytes, clip to rounded corners,
 * and save as JPEG into a directory, logging rather than throwing save errors.
 */
package net.zenvotro.winbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 图片工具
 */
public class UtilsBitmap {

    /** 从文件解码; inSampleSize 为缩小倍数, 0 或 1 为原大小 */
    public static Bitmap createBitmap(String path, int inSampleSize) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // The decoder treats values of 1 or less as 1 and uses powers of 2, so 4 gives a quarter
        // of the width and height, one sixteenth of the pixels.
        ops.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, ops);
    }

    /** @return PNG 编码的字节 */
    public static byte[] getByteFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /** @return 圆角半径为短边一半的新图片(正方形图片即为圆形) */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For a 200x100 image r is 50, so the short ends become full semicircles.
        float r = Math.min(w, h) / 2f;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, w, h);
        canvas.drawRoundRect(new RectF(rect), r, r, paint);
        // The rounded rect drawn above acts as a mask: SRC_IN keeps source pixels only where it is
        // opaque, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** 以 JPEG 格式保存到 dir 下的 name; 目录不存在时先创建 */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        FileOutputStream out = null;
        try {
            new File(dir).mkdirs();
            out = new FileOutputStream(new File(dir, name));
            // JPEG stores no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(out);
        }
    }
}
