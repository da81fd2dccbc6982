/*
 * Bridges to retail module classes that are loaded only by name at run time, exposing them through
 * the interfaces declared here so callers compile without that module. Factory methods load a
 * class, find a constructor or static method reflectively, and cast the result to IBrandMgr,
 * IBarcodeCenter or IProductAdapter. Every checked reflection failure is logged and turned into a
 * null return or a silent no-op, so callers must tolerate null. Nothing is cached: each call
 * repeats the class lookup.
 */
package net.zenvotro.component.libadapter.winretail;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.protocol.p7xx.model.M754Response;
import net.zenvotro.component.protocol.p7xx.model.ProductItem;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.winbase.winlog.WinLog;

public class WinRetailHelper extends WinUnProguard {
    
    private static final String TAG = WinRetailHelper.class.getSimpleName();
    
    /**
     * Contract that the brand dealer manager loaded in brandGetInstance must implement; the cast
     * there is outside every catch, so a class lacking it raises ClassCastException to the caller.
     */
    public interface IBrandMgr {
        
        public M754Response.Dealer getDefaultDealer(String rpid);
        
        public void loadProdDetailInfo(String rpid, MallCallback<Response> callback);

        public void saveDefaultDealer(Context ctx, String rpid, M754Response.Dealer dealer,
                MallCallback<Boolean> callback);
        
    }
    
    public static void BrandDealerManager_clear(){
        try {
            // The class is looked up on each call; if it is absent the ClassNotFoundException is
            // logged and nothing is cleared.
            Class<?> BrandDealerManager = Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretail.BrandDealerManager");
            Method getInstance = BrandDealerManager.getMethod("getInstance");
            Object mBrandMgr = getInstance.invoke(null);
            // getDeclaredMethod also finds a non-public clear, but no setAccessible call is made,
            // so a private clear would end in a logged IllegalAccessException; clear runs on the
            // singleton returned by getInstance.
            Method clear = BrandDealerManager.getDeclaredMethod("clear");
            clear.invoke(mBrandMgr);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }    
    }

    
    public static void BrandDealerManager_getInstance(){
        try {
            Class<?> BrandDealerManager = Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretail.BrandDealerManager");
            Method getInstance = BrandDealerManager.getMethod("getInstance");
            // The returned instance is discarded; the call only runs getInstance and whatever
            // creation that performs.
            getInstance.invoke(null);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        }
        
    }
    
    public static IBrandMgr brandGetInstance(Context context){
        try {
            Class<?> clazz = Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretail.BrandDealerManager");
            Object [] parameters = new Object[]{context};
            // Uses the declared Context constructor, made accessible, so each call builds a
            // separate object rather than returning the getInstance singleton.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            IBrandMgr obj = (IBrandMgr) constructor.newInstance(parameters);
            return obj;
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        }
        return null;
    }
    
    public interface IProductAdapter {

        void setDataSource(List<ProductItem> products);

        void inputCountDialog(ProductItem item, M754Response.Dealer dealer);

        void setCallback(MallCallback callback);
        
    }
    
    /**
     * Implemented by the reflectively loaded BarcodeCenter; barcodeCenterInstance returns one of
     * these or null.
     */
    public interface IBarcodeCenter {
        public void showMsg(String msg, Activity activity, Runnable callback);
        
        public void showNoProductHit(int matchedProductCount, String dealerid, String prodid,
                Activity activity, Runnable itemHitCallback);
        
        public void askDecideDealer(ProductItem item, boolean isExcludeCurDealer, final IBrandMgr mgr, IProductAdapter mAdapter,
                                           ResourceDownloaderBaseActivity activity, boolean canSkip, List<ProductItem> mAllProducts
                                        ,Map<String, ProductItem> mAllMatchDealerProdsMap);
        
    }
    
    public static IBarcodeCenter barcodeCenterInstance(){
        try {
            Class<?> BarcodeCenter = Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretailsaler.utils.BarcodeCenter");
            Constructor<?> constructor = BarcodeCenter.getDeclaredConstructor();
            constructor.setAccessible(true);
            // getInstance is invoked only for its side effects; its result is dropped and a fresh
            // object from the no-argument constructor is returned instead.
            Method getInstance = BarcodeCenter.getMethod("getInstance");
            getInstance.invoke(null);
            IBarcodeCenter obj = (IBarcodeCenter) constructor.newInstance();
            return obj;
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        }
        return null;
        
    }
    
  
    public static IProductAdapter productAdapter(Activity activity,
            List<ProductItem> products) {
        
        try {
            Class<?> clazz =Class.forName("winretailsaler.net.zenvotro.wincrm.frame.winretailsaler.adapter.ProdAdapter");
            // getConstructor matches only a public constructor taking (Activity, List); the List
            // element type is erased, so any List passes the lookup.
            Constructor<?> cls = clazz.getConstructor(Activity.class, List.class);
            Object [] parameters = new Object[]{activity,products};
            IProductAdapter obj= (IProductAdapter) cls.newInstance(parameters);
            return obj;
        } catch (InstantiationException e) {
            WinLog.e(e);
        } catch (IllegalAccessException e) {
            WinLog.e(e);
        } catch (InvocationTargetException e) {
            WinLog.e(e);
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        } catch (NoSuchMethodException e) {
            WinLog.e(e);
        }
        return null;
    
    }
    
    /**
     * Returns the welcome page activity class from the retail dealer package, or null after
     * logging when that class is not present.
     */
    public static Class mainBeforePage() {
        Class<?> cls = null;
        try {
            cls = Class
                    .forName("winretaildealer.net.zenvotro.wincrm.frame.activity.RetailWelcomePageActivity");
        } catch (ClassNotFoundException e) {
            WinLog.e(e);
        }
        return cls;
    }
}
