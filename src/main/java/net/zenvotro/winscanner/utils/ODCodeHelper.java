/*
 * Renders text as a CODE_128 barcode image and can append a strip showing the text beneath it. The
 * five-argument createODBitmap encodes with ZXing and paints one ARGB pixel per matrix cell. The
 * six-argument form calls it, then draws the text with creatCodeBitmap and stacks both images with
 * mixtureBitmap. Encoding failures that are caught are logged and yield null.
 */
package net.zenvotro.winscanner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import net.zenvotro.winbase.winlog.WinLog;

public class ODCodeHelper {

	private static final String TAG = ODCodeHelper.class.getSimpleName();

    /**
     * Returns "UTF-8" as soon as any char lies above 0xFF, otherwise null so the writer keeps its
     * default; for example "café" gives null, while text containing a CJK character gives "UTF-8".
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
     * With showContent false this is just the plain barcode. Otherwise a null barcode is returned
     * at once, so the text strip is built only for a real barcode. The result puts the barcode
     * above the text, and both intermediate bitmaps are recycled by mixtureBitmap.
     */
    public static Bitmap createODBitmap(String content, int width, int height, int hightlightCode, int hightlightBk, boolean showContent) {
        if(!showContent){
            return ODCodeHelper.createODBitmap(content, width, height, hightlightCode, hightlightBk);
        }else{
            Bitmap bits = ODCodeHelper.createODBitmap(content, width, height, hightlightCode, hightlightBk);
            if (bits == null) {
                return null;
            }
            Bitmap scodebites= ODCodeHelper.creatCodeBitmap(content, width, hightlightCode);
            return ODCodeHelper.mixtureBitmap(bits,scodebites);
        }
    }
    
    /**
     * Generates a CODE_128 barcode bitmap; a color of 0 falls back to black code on white.
     */
    public static Bitmap createODBitmap(String content, int desiredWidth, int desiredHeight, int hightlightCode, int hightlightBk){
        Bitmap bitMap = null;
        // Zero means no colour was given, so black on white is used; fully transparent (0)
        // therefore cannot be chosen for either colour.
        if (hightlightCode == 0) {
            hightlightCode = Color.BLACK;
        }
        if (hightlightBk == 0) {
            hightlightBk = Color.WHITE;
        }   
      if(!TextUtils.isEmpty(content) && desiredWidth != 0 && desiredHeight != 0){
          //显示ODCODE
        MultiFormatWriter squarewriter = new MultiFormatWriter();
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            String encoding = guessAppropriateEncoding(content);
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
  
            BitMatrix result = squarewriter.encode(
                content, BarcodeFormat.CODE_128, desiredWidth, desiredHeight, hints);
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
            WinLog.e(TAG,"exception now",e.getMessage());
        } catch (IllegalArgumentException e) {
            WinLog.e(TAG,"exception now",e.getMessage());
        } 
      }else {
          WinLog.t("can't generate QRCode image due to: " + content + " w:" + desiredWidth + " h:" + desiredHeight);
          return bitMap;
      }
      
        return bitMap;
    }

    /**
     * Measures the text at a 24 px size, then makes a bitmap as wide as requested and three times
     * the text height. The text is centred horizontally, with its baseline at half the bitmap
     * height. For example, text 100 px wide and 20 px tall in a width of 300 gives a 300 x 60
     * bitmap, with the text drawn at x 100, y 30.
     */
    protected static Bitmap creatCodeBitmap(String contents, int width, int hightlightCode){

            Paint fontpaint=new Paint();
            fontpaint.setAntiAlias(true);
            float fontSize=24;
            fontpaint.setTextSize(fontSize);
            fontpaint.setColor(hightlightCode);
            Rect textbox=new Rect();
            fontpaint.getTextBounds(contents, 0, contents.length(), textbox);
            int padding=3;

            int x = (width - (textbox.right - textbox.left)) / 2;
            int y = (textbox.bottom - textbox.top) * padding/2 ;

        Bitmap scodeBitmap = Bitmap.createBitmap(width, (textbox.bottom - textbox.top) * padding, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scodeBitmap);
        canvas.drawText(contents, x, y, fontpaint);
        return scodeBitmap;
    }

    /**
     * Draws first at the top-left and second directly below it, on a canvas as wide as the wider
     * one and as tall as both together. Both inputs are recycled afterwards, so callers must not
     * use them again; a null input returns null without recycling either.
     */
    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second){
        if(first==null||second==null){
            return null;
        }
        int width=Math.max(first.getWidth() , second.getWidth());
        int height=first.getHeight() + second.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width ,height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 0, 0, null);
        cv.drawBitmap(second, 0, first.getHeight(), null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        first.recycle();
        second.recycle();

        return newBitmap;
    }
}
