/*
 * Shows a resource object's children as a grid of image-and-title cells in a view that is filled
 * once the resource download finishes. onCreate inflates the layout and sets fixed padding and
 * spacing. onResourceDownloadSuccess reads the column count and image source type from the
 * resource's parameters, derives the column width from the screen width, creates the adapter if
 * none exists yet and hands it the resource. The adapter keeps one holder per position in a shared
 * SparseArray, which onLoadImageComplete scans on the UI thread to put a loaded bitmap into the
 * cell whose image file name matches. Tapping a cell passes the child resource to NaviEngine, with
 * a points check first in one project mode.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.FullExpansionGridView;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

/**
 * 
 * 2000模板
 * 
 */
public class FV_2000_GridFVView extends ResourceDownloaderBaseFVViewv {
    /** 日志标记 */
    private static final String TAG = FV_2000_GridFVView.class.getSimpleName();
    
    /** 资源对应的根View */
    private View mTotalView = null;
    
    /** GridView */
    private FullExpansionGridView mGridView;
    /** Adapter */
    private FV_2000_GridView_Adapter mAdapter;
    /** 列数 */
    private int mNumColumn = 2;
    /** 参数表 */
    private ResourceObjParameter mParameter = null;
    /** 表格宽度 */
    private int mColumnWidth = 0;
    /** 控件四周的留白 */
    private int mPaddingSapce = 0;
    /** 水平之间的留白 */
    private int mHorSpace = 0;
    /** 垂直之间的留白 */
    private int mVerSpace = 0;
    
    /**
     * Holders keyed by adapter position. getView builds a cell only when its position is absent,
     * so each position's view is built once and then returned as is. It is cleared on destroy and
     * before each new data source.
     */
    private SparseArray<GridItemHolder> vmap = new SparseArray<GridItemHolder>();
    
    @Override
    public void onCreate(Activity activity, Bundle intent) {
        
        super.onCreate(activity, intent);

        WinLog.t();
        
        // 加载主布局
        mTotalView = mInflater
                .inflate(R.layout.wincrm_acvt_cmmn_fv_2000_gride_layout, new LinearLayout(
                        activity.getApplicationContext()), false);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        // INVISIBLE rather than GONE keeps the back button's space in the title bar layout.
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);

        mGridView = (FullExpansionGridView) mTotalView.findViewById(R.id.gv_images);
        // These pixel values are also subtracted in onResourceDownloadSuccess when the column
        // width is worked out, so changing them changes each cell's size.
        mPaddingSapce = 10;         // 四边的留白
        mVerSpace = 5;              // 垂直方向的留白
        mHorSpace = 5;              // 水平方向的留白
        mGridView.setPadding(mPaddingSapce, mPaddingSapce, mPaddingSapce, mPaddingSapce);
        mGridView.setVerticalSpacing(mVerSpace);
        mGridView.setHorizontalSpacing(mHorSpace);
        
        // The cast expects MarginLayoutParams from the inflated layout. If no params are set, a
        // full-width, wrap-content fallback is used. Margins are zeroed so the column-width
        // formula needs no margin term.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
        if (lp == null)
        {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        }
        
        lp.setMargins(0, 0, 0, 0);
        mGridView.setLayoutParams(lp);
        
        // In the Unilever order meeting project the grid shows no scrollbar of its own.
        if (Project.isUnileverordermeeting())
            mGridView.setHaveScrollbar(false);
    }
    
    /**
     * 统一在父类中处理长按菜单，因此把AdapterView交给父类统一处理
     */
    @Override
    protected AdapterView<?> getLongPrsAdapterView() {
        
        // The grid is returned so the parent's long-press menu attaches to these cells.
        return mGridView;
    }
    
    /**
     * 设置模板独立的ImageLoaderOptions
     */
    @Override
    protected DisplayImageOptions getImageLoaderOptions() {

        // EXACTLY_STRETCHED scales each decoded image to the target size, up or down. ARGB_8888
        // keeps full colour at four bytes per pixel.
        return new DisplayImageOptions.Builder()
        .cacheOnDisk(true)                                              // 是否在磁盘中缓存
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)               // 图像缩放的模型
        .bitmapConfig(Bitmap.Config.ARGB_8888)                          // 色彩模式
        .displayer(new SimpleBitmapDisplayer())                         // 显示图像的样式，此样式为默认样式
        .build();
    }
    
    @Override
    public void onDestroy(){

        // Drops the cached cell views before the parent's teardown runs.
        vmap.clear();
        super.onDestroy();
    }
    
    @Override
    public View getLayoutView() {

        return mTotalView;
    }

    /**
     * Left empty; cells change only through the adapter and the image-load callback.
     */
    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onLoadImageComplete(int resultcode, final String imageUri, final Bitmap loadedImage) {

        WinLog.t();
        
        // The loop touches views, so it is posted to the UI thread. Only file names are compared,
        // so two URIs with the same file name in different folders match each other.
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run(){

                String suri;
                String duri;
                GridItemHolder h;
                for (int i = 0; i < vmap.size(); i++)
                {
                    h = vmap.valueAt(i);
                    suri = UtilsFile.getFileName(h.uri);
                    duri = UtilsFile.getFileName(imageUri);
                    if (TextUtils.equals(suri, duri))
                    {
                        // Example: cells 0 and 3 both hold a URI ending in a.jpg. A loaded bitmap
                        // goes only to cell 0, because valueAt walks keys in ascending order and
                        // the loop stops. A null bitmap clears both cells, because the loop goes
                        // on after clearing.
                        if (!TextUtils.isEmpty(suri) && loadedImage != null) {   
                            
                            h.imgView.setImageBitmap(loadedImage);
                            break;
                        }
                        else
                        {
                            h.imgView.setImageDrawable(null);
                        }
                    }
                    
                }
            
            }
        });
        
        WinLog.t();
    }
    
    /**
     * 设置获取图片的方式，有两种 
     * 1、直接在res目录下获取 
     * 2、在res目录下的ressub目录中获取
     */
    @Override
    public ResourceImageHelper.ResourceImageType getLoadImageType() {
        // Scans the parameters for the first "I" element whose data is "resurl" (res) or
        // "ressuburl" (ressub). "I" elements with other data are skipped.
        WinLog.t();
        
        ArrayList<ResourceObjParameter.ParaElement> parameters = null;

        ResourceObjParameter resObjParam = mResObj.getParam();
        ResourceImageHelper.ResourceImageType type = ResourceImageHelper.ResourceImageType.notype;

        if (resObjParam != null) {
            parameters = resObjParam.mParameters;
        }
        
        WinLog.t();
        
        // A parameter list with no match yields notype, while a missing parameter object or an
        // empty list yields res.
        if ((parameters != null) && (0 != parameters.size())) {
            for (int i = 0; i < parameters.size(); i++) {
                ResourceObjParameter.ParaElement elem = parameters.get(i);
                String type_content = elem.getType();
                String data_content = elem.getData();

                if (type_content.equals("I")) {
                    if (data_content.equals("resurl")) {
                        type = ResourceImageHelper.ResourceImageType.res;
                        return type;
                    } else if (data_content.equals("ressuburl")) {
                        type = ResourceImageHelper.ResourceImageType.ressub;
                        return type;
                    }
                }
            }
            
            type = ResourceImageHelper.ResourceImageType.notype;
            WinLog.t();
        } else {
            type = ResourceImageHelper.ResourceImageType.res;
            WinLog.t();
        }
        
        return type;
    }

    @Override
    protected void onResourceDownloadSuccess() {
        WinLog.t();

        // Order matters: the column count must be read before the width formula uses it, and the
        // image width must be set before initView and setDataSource build cells that read it.
        initTitleBar(mResObj.getTitle());

        // 根据模板类型调整图片的展示方式
        setLoadImageType(getLoadImageType());
        // 设置列数
        initNumColumn();
        // 计算列宽
        mColumnWidth = (getScreenWidth() - mPaddingSapce * 2 - mHorSpace * (mNumColumn - 1)) / mNumColumn;

        // 设置图片宽与高，高为0表示自适应
        setImageWidth(mColumnWidth);
        // The width above is (screen - 2*padding - hspace*(columns-1)) / columns with integer
        // division. For example, a 720 px screen with 2 columns gives (720 - 20 - 5) / 2 = 347.
        setImageHeight(0);
        
        // Clears the cache so getView builds fresh cells for the new resource instead of returning
        // holders made for the previous one.
        vmap.clear();
        
        // 初始化视图
        initView();
        
        // 更新视图数据源
        mAdapter.setDataSource(mResObj);
        // Logs the child count next to the adapter count so the two can be compared.
        WinLog.t("" + mResObj.getChildCount());
        WinLog.t("" + mAdapter.getCount());
    }
    
    /**
     * 初始化列数
     */
    private void initNumColumn() {
        // Uses the "max" value of the first "I" parameter as the column count. A missing, empty or
        // unparsable value leaves the previous count, 2 by default.
        WinLog.t();
        
        // Stored in a field because getView picks its layout branch by whether this is null.
        mParameter = mResObj.getParam();
        
        if (null != mParameter) {
            
            ResourceObjParameter.ParaElement paraEle = null;
            int n = mParameter.mParameters.size();
            for (int i = 0; i < n; i++) {
                
                if ("I".equals(mParameter.mParameters.get(i).getType())) {

                    paraEle = mParameter.mParameters.get(i);
                    break;
                }
            }
            
            if (null != paraEle) {
                
                String numColumn = paraEle.getValue("max");
                
                if (!TextUtils.isEmpty(numColumn)) {
                    
                    try {
                        mNumColumn = Integer.parseInt(numColumn);
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }
            }
        }
    }

    /**
     * Only the first call does anything, so the column count is passed to the grid only when the
     * adapter is first created.
     */
    private synchronized void initView() {
        WinLog.t();

        if (null == mAdapter) {
            
            // 初始化适配器
            mAdapter = new FV_2000_GridView_Adapter(mResObj, getResourceImageLoader(), getLoadImageType());
            // 设置列数
            mGridView.setNumColumns(mNumColumn);
            // 设置GridView 适配器
            mGridView.setAdapter(mAdapter);
            // 设置GridView的点击事件
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (null != mActivity) {
                        
                        try {
                            // If the child cannot be resolved, the catches below log the exception
                            // and the tap does nothing.
                            ResourceObject ro = ResourceObject.get(mResObj.getChild(position));
                            if (Project.isDihonet()) {

                                String targetTreeCode = ro.getTreeCode();
                                float fscore = ro.getResData().getPrice();
                                // The stored integer "root_score" is compared with the child's
                                // price. For example, with a score of 100, a price of 150 shows
                                // the dialog, while a price of 80 navigates with score 80 in the
                                // bundle.
                                String score = UtilsSharedPreference.getIntValue(mActivity, "root_score") + "";
                                if (!TextUtils.isEmpty(score) && fscore > Float.parseFloat(score)) {

                                    final WinDialogHelper.WinMessageDialogParam msg = new WinDialogHelper.WinMessageDialogParam();
                                    msg.msgTxt = mActivity.getString(R.string.meber_point_little);
                                    WinDialogHelper.showMessageDialog(mActivity, msg);
                                } else {

                                    NaviEngine navieng = new NaviEngine(mResObj, ro, mActivity);
                                    Bundle bundle = new Bundle();
                                    bundle.putFloat("score", fscore);
                                    bundle.putString("treecode", targetTreeCode);
                                    bundle.putString("extra_params", ro.getResData().getSapCode());
                                    bundle.putString("resdesc", ro.getResData().getDesc());
                                    bundle.putString("title", ro.getTitle().getCenterTitle());
                                    
                                    navieng.doAction(bundle);
                                }
                            } else {

                                // Outside the Dihonet project, navigation runs with no extra
                                // bundle.
                                NaviEngine navieng = new NaviEngine(mResObj, ro, mActivity);
                                navieng.doAction();
                            }
                        } catch (TreeCodeRecord.NotExistInDBException e) {
                            WinLog.e(e);
                        } catch (JSONException e) {
                            WinLog.e(e);
                        }
                    }
                }
            });
        }
    }
    
    class FV_2000_GridView_Adapter extends ResourceBaseAdapter {

        /**
         * These fields are shared by all cells. A cell with an empty title keeps the len and
         * textWidth left by the last cell that had a title.
         */
        int len;
        float textWidth;
        int imageWidth;
        
        FV_2000_GridView_Adapter(ResourceObject resobj, ResourceImageLoader imageloader,
                ResourceImageHelper.ResourceImageType loadtype) {
            
            super(resobj, imageloader, loadtype);
        }
        
        @Override
        public View getView(int position, View arg1, ViewGroup parent) {

            WinLog.t("" + position);
            // Reads the position cache; the recycled view argument is ignored.
            GridItemHolder v = vmap.get(position, null);
            if (null == v)
            {
                v = new GridItemHolder();
                // Inflated against the parent so its layout params apply, but not attached; the
                // grid adds the view itself.
                v.itemView = mInflater.inflate(R.layout.wincrm_item_cmmn_2000_layout, parent, false);
                v.itemView.setPadding(0, 0, 0, 0);
                v.imgView = (ResizeableImageView) v.itemView.findViewById(R.id.product_image);
                v.textView = (TextView) v.itemView.findViewById(R.id.product_name);

                vmap.put(position, v);
                
                // Both branches size the image as a square of the column width. MeCity also adds a
                // framed background and CENTER_INSIDE scaling, and the other branch uses a
                // transparent background.
                if (Project.isMeCity())
                {
                    v.imgView.setSize(mColumnWidth, mColumnWidth);
                    v.itemView.setBackgroundResource(R.drawable.wincrm_bg_cmmn_fv_5200_small_img);
                    v.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                else
                {
                    
                    v.imgView.setSize(mColumnWidth, mColumnWidth);
                    v.itemView.setBackgroundColor(0);
                }
                
                // 假如有文字,判断图片的宽度是否要调整
                
                String title = getItemTitle(position);
                if (!TextUtils.isEmpty(title)) { 
                    
                    len = title.length();
                    
                    float ts = v.textView.getTextSize(); 
                    
                    // getTextSize is in pixels, and here that number is converted again as sp. The
                    // estimate is the converted size times the character count, so size 14 at
                    // scale 1 with 10 characters gives 140.
                    float pixls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ts, mActivity.getResources().getDisplayMetrics()); 
                    textWidth = pixls * len;
                    
                }
                
                // 文字和图片是分开的
                if (null == mParameter) {
                    
                    v.uri = loadChildImage(position);
                    v.imgView.setImageDrawable(null);
                    v.textView.setEllipsize(TextUtils.TruncateAt.END);
                    v.textView.setSingleLine(true);
                    v.textView.setMaxWidth(getImageWidth() - 10);
                    v.textView.setText(getItemTitle(position));
                } else {
                    // With parameters, both parts start hidden, and each "I" element shows the
                    // image while each "T" element shows the title.
                    v.imgView.setVisibility(View.GONE);
                    v.textView.setVisibility(View.GONE);
                    
                    int n = mParameter.mParameters.size();
                    for (int i = 0; i < n; i++) {

                        ResourceObjParameter.ParaElement paraEle = mParameter.mParameters.get(i);
                        if ("I".equals(paraEle.getType())) {
                            
                            v.imgView.setVisibility(View.VISIBLE);
                            v.uri = loadChildImage(position);
                            v.imgView.setImageDrawable(null);
                        } else if ("T".equals(paraEle.getType())) {

                            // 假如有文字,判断图片的宽度是否要调整
                            float scale = mActivity.getResources().getDisplayMetrics().density;
                            imageWidth = getImageWidth();
                            
                            // Shrinks the text only at density exactly 1.0 when the estimate
                            // reaches the image width. For example, a width of 347 and 20
                            // characters give (347 - 20) / 20 = 16 by integer division, so the
                            // size is 16.5.
                            if (textWidth >= imageWidth && scale == 1.0)
                            {
                                float text = (imageWidth - 20) / len;
                                
                                // 算出px 这个fontsize值是你根据TextView 长度设定的一个合适的sp值
                                float fPx = text * scale + 0.5f;
                                v.textView.setTextSize(fPx);
                            }

                            v.textView.setVisibility(View.VISIBLE);
                            v.textView.setSingleLine(true);
                            v.textView.setText(getItemTitle(position));
                        }
                    }
                }
                
                WinLog.t("" + position);
            }
            
            // A cached holder is returned without rebinding its title or image.
            return v.itemView;
        }
    };
    
    /**
     * Holds one cell's views and the URI returned by loadChildImage, which onLoadImageComplete
     * matches by file name.
     */
    class GridItemHolder
    {
        /** item View */
        View itemView;
        /** ResizeableImageView */
        ResizeableImageView imgView;
        /** TextView */
        TextView textView;
        /** 图片地址 */
        String uri;
    }
}
