/*
 * Builds launch Intents for scanner activities and renders QR and one-dimensional barcode bitmaps,
 * reaching the scanner module only through class names and reflection. getIntent and getIntent2015
 * copy fields of a ScannerParam into extras under keys the scanner activities read, and
 * getScanResult reads the decoded text back from the result Intent. The bitmap methods call static
 * creators on helper classes found by name. Failures to load a class or method are logged and
 * yield null. The format constants are unmodifiable lists of format names built by the private
 * list helper.
 */
package net.zenvotro.component.libadapter.winscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.libadapter.winscannersdk.ScannerParam;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winlog.WinLog;

public class WinScannerHelper extends WinUnProguard{
    
    private static final String TAG = WinScannerHelper.class.getSimpleName();
    
    /** Unmodifiable set of all 1D product and industrial formats. */
    public static final Collection<String> ONE_D_CODE_TYPES = list(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13",
            "CODE_39", "CODE_93", "CODE_128",
            "ITF",
            "RSS_14", "RSS_EXPANDED");
    
    /** Unmodifiable set of the QR code format. */
    public static final Collection<String> QR_CODE_TYPES =
            Collections.singleton("QR_CODE");
    
    /** Unmodifiable set of 1D product and industrial formats. */
    public static final Collection<String> ONE_D_CODE_TYPES_SIMPLE = list(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13",
            "CODE_39", "CODE_93", "CODE_128",
            "ITF",
            "RSS_14", "RSS_EXPANDED");
    
    
    
    
    /**
     * 获取扫描器的Intent
     *@param mActivity
     *@param sp
     *@param clstype （0 - WinScannerForSample 1 - WinScannerForCustomize 2 - WinScannerActivity 3 - WinScannerActivityForAudiA3 4 - WinScannerActivityForward）
     *@return
     */
    public static Intent getIntent(Activity mActivity,ScannerParam sp,int clstype){
        // sp must be non-null; when neither QR nor 1D scanning is requested no Intent is built and
        // null is returned.
        if (!sp.scanQR && !sp.scan1Dim) {
            return null ;
        }
        
        Intent intent = null;
        Class<?> cls = null;
        
        try {
            // clstype selects the activity: 0 to 4 map to the five cases below; any other value
            // leaves cls null, so null is returned without an exception.
            switch (clstype) {
                case 0:
                    cls = Class.forName("net.zenvotro.winscanner.WinScannerForSample");
                    break;
                case 1:
                    cls = Class.forName("net.zenvotro.winscanner.WinScannerForCustomize");
                    break;
                case 2:
                    cls = Class.forName("net.zenvotro.winscanner.WinScannerActivity");
                    break;
                case 3:
                    cls = Class.forName("net.zenvotro.winscanner.WinScannerActivityForAudiA3");
                    break;
                case 4:
                    cls = Class.forName("net.zenvotro.winscanner.WinScannerActivityForward");
                    break;
                default:
                    break;
                    
            }
            
            if (cls != null) {
                intent = new Intent(mActivity, cls);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // With CLEAR_TOP, if the scanner activity is already in the task, the activities
                // above it are finished, so the task does not gain a second scanner on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Extras are passed unconverted; formats goes in as it is held in ScannerParam,
                // unlike getIntent2015, which joins it into one string.
                intent.putExtra("scan.qrcode", sp.scanQR);
                intent.putExtra("scan.1dim", sp.scan1Dim);
                intent.putExtra("scan.tip", sp.tipMsg);
                intent.putExtra("scan.lightbutton.show", sp.showLightButton);
                intent.putExtra("scan.finishOnSuccess", sp.finishWhenSuccess);
                intent.putExtra("scan.height", sp.height);
                intent.putExtra("scan.width", sp.width);
                intent.putExtra("scan.scanner.layout.resid", sp.scanner_layout_id);
                intent.putExtra("scan.forwardclass", sp.backCls);
                intent.putExtra("SCAN_FORMATS", sp.formats);
            }
            
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
        return intent;
        
    }
  
    /**
     * 从Intent中获取扫描结果
     *@param data
     *@return
     */
    public static String getScanResult(Intent data){
        // data must be non-null. The "content" extra wins; only when it is null or empty is
        // "SCAN_RESULT" read, which may itself be null.
        String result = data.getStringExtra("content");
        if (TextUtils.isEmpty(result)) {
            result = data.getStringExtra("SCAN_RESULT");
        }
        return result;
    }
    
    private static List<String> list(String... values) {
        // Arrays.asList wraps the varargs array without copying, and the unmodifiable wrapper
        // rejects writes, so the lists above cannot be changed through these references.
        return Collections.unmodifiableList(Arrays.asList(values));
    }
    
    /**
     * 返回2015版扫描的intent
     *@param mActivity
     *@param sp
     *@return
     */
    public static Intent getIntent2015(Activity mActivity, ScannerParam sp){
        
        Intent intent = null;
        
        try {
            Class<?> cls = Class.forName("net.zenvotro.winscanner.WinScannerActivity2015");
            intent = new Intent(mActivity, cls);

            // This writes the default prompt back into the caller's ScannerParam, so the same
            // object keeps it on later calls.
            if (TextUtils.isEmpty(sp.tipMsg)) {
                sp.tipMsg = "请将图片至于取景框内扫描";
            }

            intent.putExtra("PROMPT_MESSAGE", sp.tipMsg);
            intent.putExtra("scanner_titlebar_text", sp.titleBar);

            intent.putExtra("show_scanned_bmp", false);

            // Example on a 1080-pixel-wide screen: QR scanning gives a 540 by 540 window, and 1D
            // scanning gives 980 by 360. When both flags are set the 1D block runs second and its
            // sizes replace the QR ones.
            int viewWidth = UtilsScreen.getScreenWidth(mActivity);
            if (sp.scanQR) {
                // 二维
                int viewHeight = viewWidth / 2;

                intent.putExtra("scan.width", viewHeight);
                intent.putExtra("scan.height", viewHeight);
            }

            if (sp.scan1Dim) {
                // 一维条码
                intent.putExtra("scan.width", viewWidth - (2 * 50));
                intent.putExtra("scan.height", viewWidth / 3);
            }

            // Joins the formats with commas and no spaces, e.g. QR_CODE and EAN_13 become
            // "QR_CODE,EAN_13"; an empty formats collection yields an empty string.
            StringBuilder formatStringBuilder = new StringBuilder();
            for (String format : sp.formats) {
                if (formatStringBuilder.length() > 0) {
                    formatStringBuilder.append(',');
                }
                formatStringBuilder.append(format);
            }
            intent.putExtra("SCAN_FORMATS", formatStringBuilder.toString());

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } catch (Throwable e) {

            WinLog.e(e);
            intent = null;
        }
       return intent;
    }
    
    /**生产二维码的bitmap
     * @param flag content
     * @param width
     * @return
     */
    public static Bitmap createQrCodeBitmap(String flag, int width){
        // Makes a square bitmap: the width is reused as the height and 0 is passed for both color
        // arguments, leaving their handling to QRCodeHelper.
        return createQrCodeBitmap(flag, width, width, 0, 0);
    }
    
    public static Bitmap createQrCodeBitmap(String flag, int width, int height,int foreColor, int backColor){
        try {
            Class<?> qrHelper = Class.forName("net.zenvotro.winscanner.utils.QRCodeHelper");
            // The signature must match exactly (String, int, int, int, int); a mismatch is logged
            // and null is returned.
            Method createQRBitmap = qrHelper.getMethod("createQRBitmap", String.class, int.class, int.class, int.class, int.class);
            return (Bitmap) createQRBitmap.invoke(null, flag, width,height, foreColor, backColor);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (IllegalArgumentException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
        
        return null;
        
    }
    
    
    public static Bitmap createODBitmap(String content, int width, int height,int foreColor, int backColor,Boolean needCaption)
    {
        try {
            Class<?> odCodeHelper = Class.forName("net.zenvotro.winscanner.utils.ODCodeHelper");
            // The lookup uses primitive boolean; invoke unboxes needCaption, so a null needCaption
            // throws IllegalArgumentException, which is logged and yields null.
            Method createODBitmap = odCodeHelper.getMethod("createODBitmap", String.class, int.class, int.class, int.class, int.class, boolean.class);
            return (Bitmap) createODBitmap.invoke(null, content, width, height, foreColor, backColor,needCaption);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch ( IllegalArgumentException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
        return null;
        
    }
    
    /**
     * Returns the promotion scan activity class, or null after logging if it is not present.
     */
    public static Class<?> getSalesPromotionScanAcvivity(){
        Class<?> cls = null;
        try {
            cls = Class.forName("net.zenvotro.winscanner.application.scan.SalesPromotionScanAcvivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
    }

}
