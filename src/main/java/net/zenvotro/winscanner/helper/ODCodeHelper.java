/*
 * Turns a string into a CODE_128 barcode bitmap through ZXing, optionally with the same string
 * drawn as a text caption under the bars. The five-argument createODBitmap encodes the string into
 * a BitMatrix and paints each module in the foreground or background color. The six-argument
 * overload calls it, renders the caption with creatCodeBitmap, and hands both images to
 * mixtureBitmap, which stacks them into a new bitmap and recycles the two inputs. Empty input,
 * zero sizes and caught encoding errors yield null instead of a bitmap.
 */
package net.zenvotro.winscanner.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 提供即凭即用的码 操作
 */
public class ODCodeHelper extends WinUnProguard {
    private static final String TAG = ODCodeHelper.class.getSimpleName();

    /**
     * Returns "UTF-8" at the first character above 0xFF, meaning outside Latin-1, and null
     * otherwise, so no charset hint is set and the writer's default applies; "abc" and "é" (0xE9)
     * give null, while any CJK character gives UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * 生成条码
     */
    public static Bitmap createODBitmap(String mainCode, int width, int height, int color, int bgColor,
            boolean addCodeDesc) {
        Bitmap res = null;
        if (!addCodeDesc) {
            res = createODBitmap(mainCode, width, height, color, bgColor);
        } else {
            Bitmap mainBmp = createODBitmap(mainCode, width, height, color, bgColor);
            // The caption is only rendered when the barcode succeeded; if mainBmp is null,
            // mixtureBitmap receives null and returns null.
            Bitmap descBmp = mainBmp == null ? null : creatCodeBitmap(mainCode, width, color);
            res = mixtureBitmap(mainBmp, descBmp);
        }

        return res;
    }

    /**
     * 生成条码
     */
    public static Bitmap createODBitmap(String mainCode, int width, int height, int color, int bgColor) {
        Bitmap barcodeBitmap = null;
        // 设置默认颜色
        color = (color == 0 ? 0xFF000000 : color);
        bgColor = (bgColor == 0 ? 0xFFFFFFFF : bgColor);
        // Rejects empty content or a zero dimension before encoding and returns null.
        if (TextUtils.isEmpty(mainCode) || width == 0 || height == 0) {
            WinLog.t("can't generate QRCode image due to: " + mainCode + " " + "w:" + width + " h:" + height);
            return barcodeBitmap;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            String encoding = guessAppropriateEncoding(mainCode);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            BitMatrix result = writer.encode(mainCode, BarcodeFormat.CODE_128, width, height, hints);
            if (result != null) {
                // The bitmap is sized from the matrix rather than from the requested width and
                // height, and pixels are stored row-major with one ARGB int per module pixel.
                int[] pixels = new int[result.getWidth() * result.getHeight()];
                for (int y = 0; y < result.getHeight(); y++) {
                    int offset = y * result.getWidth();
                    for (int x = 0; x < result.getWidth(); x++) {
                        pixels[offset + x] = result.get(x, y) ? color : bgColor;
                    }
                }
                barcodeBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                barcodeBitmap.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            }
        } catch (WriterException e) {
            WinLog.e(TAG, "exception now", e.getMessage());
        } catch (IllegalArgumentException e) {
            WinLog.e(TAG, "exception now", e.getMessage());
        }

        return barcodeBitmap;
    }

    // 为码加说明信息
    protected static Bitmap creatCodeBitmap(String str, int witdh, int color) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(24);
        p.setColor(color);

        Rect normal = new Rect();
        p.getTextBounds(str, 0, str.length(), normal);
        // Centers the text horizontally; for witdh 300 and text bounds 100 wide, x is (300 - 100)
        // / 2 = 100.
        int x = (witdh - (normal.right - normal.left)) / 2;
        // The strip is three times the text bounds' height, with the baseline at half of it;
        // bounds 18 tall give a 54-pixel strip and a baseline at y = 27.
        int height = (normal.bottom - normal.top) * 3;
        int y = (height) / 2;

        Bitmap description = Bitmap.createBitmap(witdh, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(description);
        canvas.drawText(str, x, y, p);

        return description;
    }

    // 混合两个bmp
    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second) {
        Bitmap result = null;
        // If either bitmap is null, the result is null and neither input is recycled.
        if (first != null && second != null) {
            int width = Math.max(first.getWidth(), second.getWidth());
            int height = first.getHeight() + second.getHeight();

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(result);
            cv.drawBitmap(first, 0, 0, null);
            // The second bitmap is drawn directly below the first, starting at the first's height,
            // and the result is as wide as the wider of the two.
            cv.drawBitmap(second, 0, first.getHeight(), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();

            // Both inputs are recycled here, so callers must not draw or read them after this
            // call.
            first.recycle();
            second.recycle();
        }

        return result;
    }
}
