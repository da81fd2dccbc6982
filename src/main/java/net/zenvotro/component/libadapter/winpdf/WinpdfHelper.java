package net.zenvotro.component.libadapter.winpdf;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 *
 * 描述：Pdf调用帮助类
 *
 */
public class WinpdfHelper extends WinUnProguard{
    
    private static final String TAG = WinpdfHelper.class.getSimpleName();
    
    /**
     * Resolved once, when the class is loaded. It stays null if the PDF module class is absent.
     */
    private static Class<?> pdfUtilHelper= null;
    
    static {
        
        try {
            pdfUtilHelper = Class.forName("net.zenvotro.wincrm.pdf.PdfUtil");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        
    }
    
    /**
     * 根据路径查看pdf文件
     *@param mContext
     *@param filePath
     */
    public static void openPdfPath(Context mContext, String filePath) {
        
        // A null path or an absent PDF module does nothing. Otherwise the static openPdf(Context, File) is looked up on
        // every call and invoked with a null receiver. All failures are only logged, including
        // exceptions thrown inside openPdf, which arrive wrapped in InvocationTargetException.
        if (null != filePath && null != pdfUtilHelper) {
            try {
                Method openPdf = pdfUtilHelper
                        .getMethod("openPdf", Context.class, File.class);
                openPdf.invoke(null, mContext, new File(filePath));
            } catch (NoSuchMethodException e) {
                WinLog.e(e);
            } catch (IllegalArgumentException e) {
                WinLog.e(e);
            } catch (IllegalAccessException e) {
                WinLog.e(e);
            } catch (InvocationTargetException e) {
                WinLog.e(e);
            }
            
        }
    }
    
    /**
     * 根据uri查看pdf文件
     *@param mContext
     *@param uri
     */
    public static void openPdfUir(Context mContext, Uri uri) {
        
        if (null != uri && null != pdfUtilHelper) {
            try {
                // getMethod picks the overload by exact parameter types, so this call resolves
                // openPdf(Context, Uri) rather than the File variant.
                Method openPdf = pdfUtilHelper
                        .getMethod("openPdf", Context.class, Uri.class);
                openPdf.invoke(null, mContext, uri);
            } catch (NoSuchMethodException e) {
                WinLog.e(e);
            } catch (IllegalArgumentException e) {
                WinLog.e(e);
            } catch (IllegalAccessException e) {
                WinLog.e(e);
            } catch (InvocationTargetException e) {
                WinLog.e(e);
            }
            
        }
    }
    
}
