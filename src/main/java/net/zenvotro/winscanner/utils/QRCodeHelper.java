/*
 * Converts text to QR code bitmaps, and reads the text back from a QR image, with ZXing. Both
 * createQRBitmap overloads check their input, add a UTF-8 hint only when a character needs it,
 * encode to a BitMatrix and colour each cell into an ARGB bitmap. The second overload also accepts
 * extra encoder hints. scanQRCodeImage goes the other way, binarizing a bitmap's pixels and
 * running a QR reader; failures caught here are logged and turn into a null result.
 */
package net.zenvotro.winscanner.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.zenvotro.winbase.winlog.WinLog;

public class QRCodeHelper {

	private static final String TAG = QRCodeHelper.class.getSimpleName();

    /**
     * Any char above 0xFF, such as a CJK character, makes this return "UTF-8". Text made only of
     * chars up to 0xFF returns null, so no CHARACTER_SET hint is added.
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
     * to generate QR code bitmap
     */
    public static Bitmap createQRBitmap(String contents, int desiredWidth, int desiredHeight, int hightlightCode, int hightlightBk){
        Bitmap bitMap = null;
        if (hightlightCode == 0) {
            hightlightCode = Color.BLACK;
        }
        if (hightlightBk == 0) {
            hightlightBk = Color.WHITE;
        }   
      // Empty or null contents, or a zero width or height, skip encoding and return null after the
      // inputs are logged.
      if(!TextUtils.isEmpty(contents) && desiredWidth != 0 && desiredHeight != 0){
        MultiFormatWriter squarewriter = new MultiFormatWriter();
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            String encoding = guessAppropriateEncoding(contents);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
  
            // The QR writer may return a matrix larger than requested when the code needs more
            // modules than fit, so the bitmap is sized from the matrix, not from the desired
            // dimensions.
            BitMatrix result = squarewriter.encode(
                contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
            if (result != null) {
                int width = result.getWidth();
                int height = result.getHeight();
                int[] pixels = new int[width * height];
                // Cells are stored row by row, so cell (x, y) goes to index y * width + x; in a
                // 3-wide matrix, cell (2, 1) lands at index 5.
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = result.get(x, y) ? hightlightCode : hightlightBk;
                    }
                }
                
                bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitMap.setPixels(pixels, 0, result.getWidth(), 0, 0, width, height);
            } 
        } catch (WriterException e) {
            WinLog.e(TAG,"exception now",e.getMessage());
        } 
      } else {
          WinLog.t("can't generate QRCode image due to: " + contents + " w:" + desiredWidth + " h:" + desiredHeight);
          return bitMap;
      }
      
        return bitMap;
    }

    //可以设置更多的特性
    public static Bitmap createQRBitmap(String content, int desiredWidth, int desiredHeight, int hightlightCode, int hightlightBk, Hashtable<EncodeHintType, Object> hints){
        Bitmap bitMap = null;
        if (hightlightCode == 0) {
            hightlightCode = Color.BLACK;
        }
        if (hightlightBk == 0) {
            hightlightBk = Color.WHITE;
        }
      if(!TextUtils.isEmpty(content) && desiredWidth != 0 && desiredHeight != 0){
        MultiFormatWriter squarewriter = new MultiFormatWriter();
        try {
            if(hints == null) {
                hints = new Hashtable<EncodeHintType, Object>();
            }
            String encoding = guessAppropriateEncoding(content);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
  
            BitMatrix result = squarewriter.encode(
                content, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
            if (result != null) {
                int width = result.getWidth();
                int height = result.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = result.get(x, y) ? hightlightCode : hightlightBk;
                    }
                }
                
                bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitMap.setPixels(pixels, 0, result.getWidth(), 0, 0, width, height);
            } 
        } catch (WriterException e) {
            WinLog.e(e);
        }
      }else {
          WinLog.t("can't generate QRCode image due to: " + content + " w:" + desiredWidth + " h:" + desiredHeight);
          return bitMap;
      }
      
        return bitMap;
    }

    /**
     * Returns the decoded text, or null when the bitmap is null or recycled, no QR code is found,
     * its checksum fails or its format is invalid. Pixels are copied out as ARGB ints and turned
     * into luminance. HybridBinarizer binarizes them before QRCodeReader decodes the result, with
     * UTF-8 given as the charset hint.
     */
    public static String scanQRCodeImage(Bitmap scanBitmap){
        String scanRes = null;
        if(null != scanBitmap && !scanBitmap.isRecycled()){
            Map<DecodeHintType,String> hints=new HashMap<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

            int w=scanBitmap.getWidth();
            int h=scanBitmap.getHeight();
            int[] pixels=new int[w*h];

            scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0, w, h);
            RGBLuminanceSource rbgls=new RGBLuminanceSource(scanBitmap.getWidth(),scanBitmap.getHeight(), pixels);
            BinaryBitmap bmp=new BinaryBitmap(new HybridBinarizer(rbgls));
            QRCodeReader qrcodereader=new QRCodeReader();

            try {
                scanRes = qrcodereader.decode(bmp,hints).getText();

            } catch (NotFoundException e) {
                WinLog.e(TAG,"failed to decode imag",e.getMessage());
            } catch (ChecksumException e) {
                WinLog.e(TAG,"failed to decode imag",e.getMessage());
            } catch (FormatException e) {
                WinLog.e(TAG,"failed to decode imag",e.getMessage());
            }
        }else{
            WinLog.t("can't scan the bmp");
        }
        return scanRes;
    }
}
