/*
 * Serves as the shared base for the home row helpers. The constructor reads the screen size, sets
 * up the image loaders and looks up the retail brand, barcode and product interfaces, so each
 * helper gets them ready. Item views that use this class as their click listener carry a
 * Data399Item tag. A click either navigates by tree code or, for a "v" type with no param1, shows
 * a progress dialog and loads product details by brand code, which the barcode center then
 * resolves. It also gives subclasses image display options and sizing, and it navigates to a fixed
 * tree code when the product adapter reports success.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winretail.WinRetailHelper;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.p7xx.model.M757Response;
import net.zenvotro.component.protocol.p7xx.model.ProductItem;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONObject;

public class HomeTypeBase implements ResourceImageLoader.ImageLoaderCallback, View.OnClickListener, MallCallback {
    private final String TAG = HomeTypeBase.class.getSimpleName();
    protected ResourceDownloaderBaseActivity mActivity;
    /**
     * Screen size read once in the constructor through UtilsScreen; used to cap image view sizes.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected ResourceImageLoader mResourceImageLoader;
    protected ImageLoader mImageLoader;
    private WinRetailHelper.IBrandMgr mBrandMgrIF;
    private WinRetailHelper.IBarcodeCenter iBarcodeCenter;
    private WinRetailHelper.IProductAdapter iProductAdapter;

    public HomeTypeBase(ResourceDownloaderBaseActivity activity) {
        mActivity = activity;
        mScreenWidth = UtilsScreen.getScreenWidth(mActivity);
        mScreenHeight = UtilsScreen.getScreenHeight(mActivity);
        mResourceImageLoader = new ResourceImageLoader(mActivity);
        // Registers this object, so the resource loader's callbacks come to the methods below.
        mResourceImageLoader.setImageLoaderCallback(this);
        mImageLoader = ImageLoader.getInstance();
        mBrandMgrIF = WinRetailHelper.brandGetInstance(WinBase.getApplication());
        iBarcodeCenter = WinRetailHelper.barcodeCenterInstance();
        // The product adapter is made with an empty list, and when one is obtained, this object is
        // registered as its callback.
        iProductAdapter = WinRetailHelper.productAdapter(mActivity, new ArrayList<>());
        if (iProductAdapter != null) {
            iProductAdapter.setCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views with no tag do nothing. Any tag present must be a Data399Item, and its type must
        // be non-null for the startsWith check.
        if (v.getTag() == null) {
            return;
        }
        Data399Item item = (Data399Item) v.getTag();
        String itemViewType = item.type;
        String brandCode = item.brandCode;
        String param = item.param1;
        // Only types starting with v and having an empty param1 look up product details instead of
        // navigating.
        boolean isSpecia = itemViewType.startsWith("v") ? true : false;
        if (isSpecia) {
            if (TextUtils.isEmpty(param)) {
                mActivity.showProgressDialog();
                queryProdInfo(brandCode);
            } else {
                jumpTreecode(item, brandCode, param);
            }
        } else {
            jumpTreecode(item, brandCode, param);
        }
    }

    /**
     * Without both a brand code and a common tree code, navigates by the item's own tree code.
     * With both, it jumps to the common tree code and passes the brand code, that tree code and
     * param as the title. For example, a brandCode "B1" with an empty commonTreeCode falls back to
     * item.treecode.
     */
    private void jumpTreecode(Data399Item item, String brandCode, String param) {
        if (TextUtils.isEmpty(brandCode) || TextUtils.isEmpty(item.commonTreeCode)) {
            NaviTreecodeJump.jumpByTreecode(mActivity, item.treecode);
        } else {
            NaviTreecodeJump jump = new NaviTreecodeJump(mActivity);
            Bundle bundle = new Bundle();
            bundle.putString("brandCode", brandCode);
            bundle.putString("commonTreeCode", item.commonTreeCode);
            bundle.putString("title", param);
            jump.setExtraBundle(bundle);
            jump.doJump(item.commonTreeCode);
        }
    }

    private void queryProdInfo(final String code) {
        // Nothing is requested when no brand manager was obtained.
        if (mBrandMgrIF != null) {
            mBrandMgrIF.loadProdDetailInfo(code, new MallCallback<Response>() {

                @Override
                public void onFail(int errorCode, String msg, String json) {
                    mActivity.hideProgressDialog();
                    if (iBarcodeCenter != null) {
                        iBarcodeCenter.showNoProductHit(errorCode, msg, code, mActivity, null);
                    }
                }

                @Override
                public void onSucc(Response result,
                                   String json) {
                    if (mActivity == null) {
                        return;
                    }
                    mActivity.hideProgressDialog();
                    // Only a non-empty content string is parsed; for an empty one, the dialog is
                    // just hidden.
                    String content = result.mContent;
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            M757Response productResponse = new M757Response(new JSONObject(content));
                            List<ProductItem> items = productResponse.getProducts();
                            if (!UtilsCollections.isEmpty(items)) {
                                int size = items.size();
                                for (int i = 0; i < size; i++) {
                                    ProductItem item = items.get(i);
                                    if (item == null) {
                                        WinLog.t("item size is zero !");
                                    } else {
                                        if (iBarcodeCenter != null) {
                                            // Each non-null product goes to the barcode center to
                                            // pick a dealer, with a flag telling it whether more
                                            // than one product came back.
                                            iBarcodeCenter.askDecideDealer(item, size > 1,
                                                    mBrandMgrIF, iProductAdapter, mActivity, false, null, null);
                                        }
                                    }
                                }
                            } else {
                                // An empty product list and a parse failure both show the same
                                // request-error message.
                                if (iBarcodeCenter != null) {
                                    iBarcodeCenter.showMsg(mActivity.getString(R.string.mall_request_error), mActivity, null);
                                }
                            }
                        } catch (Exception e) {
                            WinLog.e(e);
                            if (iBarcodeCenter != null) {
                                iBarcodeCenter.showMsg(mActivity.getString(R.string.mall_request_error), mActivity, null);
                            }
                        }
                    }
                }
            });
            // Shown after the request is started, with the querying-product text; both outcome
            // callbacks hide it.
            mActivity.showProgressDialog(R.string.querying_productinfo);
        }
    }


    /**
     * Builds options for banner images. Images are cached on disk and in memory, stretched to the
     * view and decoded as RGB_565 at two bytes per pixel. The view is cleared before loading, and
     * initView is shown meanwhile.
     */
    protected DisplayImageOptions getDisplayBannerImageOptions(int initView) {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true)
                .showImageOnLoading(initView).build();
        return displayImageOptions;
    }

    /**
     * Caps the view at a fraction of the screen, with width and heigth as divisors that must be
     * non-zero. On a 1080-wide screen, width 2 allows at most 540. An initView of 0 falls back to
     * the default banner drawable.
     */
    protected void viewParam(ImageView view, int width, int heigth, String url, int initView) {
        view.setOnClickListener(this);
        view.setAdjustViewBounds(true);
        view.setMaxWidth(mScreenWidth / width);
        view.setMaxHeight(mScreenHeight / heigth);
        if (initView == 0) {
            initView = R.drawable.wincrm_bg_retail_prod_banner;
        }
        mImageLoader.displayImage(url, view, getDisplayBannerImageOptions(initView));
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {

    }

    @Override
    public void onLoadJobComplete(int resultcode) {
        // 清内存
        mResourceImageLoader.clearMemoryCache();
    }

    @Override
    public void onFail(int errorCode, String msg, String json) {
    }

    /**
     * Runs as the product adapter's callback registered in the constructor, and it navigates to
     * one fixed tree code whatever the result holds.
     */
    @Override
    public void onSucc(Object result, String json) {
        NaviTreecodeJump.jumpByTreecode(mActivity, "a238fec8-ce18-4ff0-8577-fa1c6d0da26e");
    }

}
