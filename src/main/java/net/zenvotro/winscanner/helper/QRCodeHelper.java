/*
 * Encodes a string into a QR code bitmap and decodes a QR code back out of a bitmap, both through
 * ZXing. createQRBitmap picks a charset hint, encodes to a BitMatrix and paints each module into
 * an ARGB pixel array that becomes the bitmap. scanQRCodeImage copies a bitmap's pixels into a
 * luminance source, binarizes it and runs the QR reader with a UTF-8 hint. Each method returns
 * null instead of a result when its input is unusable or one of its caught ZXing exceptions
 * occurs.
 */
package net.zenvotro.winscanner.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 二维码帮助类
 */
public class QRCodeHelper extends WinUnProguard {
    private static final String TAG = QRCodeHelper.class.getSimpleName();

    /**
     * Gives "UTF-8" once any character exceeds 0xFF (outside Latin-1), else null so the encoder
     * uses its default; "café" yields null.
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

    public static Bitmap createQRBitmap(String qrCode, int width, int height, int color, int bgColor) {
        Bitmap qrBitmap = null;
        // 设置默认颜色
        color = (color == 0 ? 0xFF000000 : color);
        bgColor = (bgColor == 0 ? 0xFFFFFFFF : bgColor);
        // Empty text or a zero dimension logs and returns null without encoding.
        if (TextUtils.isEmpty(qrCode) || width == 0 || height == 0) {
            WinLog.t("can't generate QRCode image due to: " + qrCode + " " + "w:" + width + " h:" + height);
            return qrBitmap;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            String encoding = guessAppropriateEncoding(qrCode);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            BitMatrix result = writer.encode(qrCode, BarcodeFormat.QR_CODE, width, height, hints);
            if (result != null) {
                // The matrix's own dimensions size the array and bitmap, filled row by row at
                // offset y * width.
                int[] pixels = new int[result.getWidth() * result.getHeight()];
                for (int y = 0; y < result.getHeight(); y++) {
                    int offset = y * result.getWidth();
                    for (int x = 0; x < result.getWidth(); x++) {
                        pixels[offset + x] = result.get(x, y) ? color : bgColor;
                    }
                }
                qrBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                qrBitmap.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            }
        } catch (WriterException e) {
            WinLog.e(TAG, "exception now", e.getMessage());
        }

        return qrBitmap;
    }

    /**
     * 扫二维码图片
     */
    public static String scanQRCodeImage(Bitmap bmp) {
        String content = null;
        // A null or recycled bitmap cannot be read, so it is skipped and null is returned.
        if (bmp != null && !bmp.isRecycled()) {
            Map<DecodeHintType, String> map = new HashMap<DecodeHintType, String>();
            String encoding = "UTF-8";
            map.put(DecodeHintType.CHARACTER_SET, encoding);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int[] pixels = new int[w * h];
            // Copies the whole bitmap row-major with stride w, matching what RGBLuminanceSource
            // expects.
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                // decode throws NotFoundException when no QR code is located, ChecksumException
                // when error correction fails and FormatException when the data is malformed; each
                // catch logs and leaves content null.
                Result r = reader.decode(bitmap, map);
                content = r.getText();
            } catch (NotFoundException e) {
                WinLog.e(TAG, "failed to decode imag", e.getMessage());
            } catch (ChecksumException e) {
                WinLog.e(TAG, "failed to decode imag", e.getMessage());
            } catch (FormatException e) {
                WinLog.e(TAG, "failed to decode imag", e.getMessage());
            }
        } else {
            WinLog.t("can't scan the bmp");
        }
        return content;
    }
}
