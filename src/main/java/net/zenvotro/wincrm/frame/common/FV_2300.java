/*
 * Shows up to three child resources as image tabs scaled to the usable screen width, and navigates
 * to the child whose tab is tapped. After the resource download succeeds, the title is set, the
 * children's tree codes are listed and their images are requested. Most completed image loads and
 * every updateCurrentView rerun initView, which redraws all tabs from whatever images are loaded
 * so far and records which tree code each tab opens. A click maps the tab's view id to its index,
 * and doAction passes that tab's stored tree code, with the parent resource, to NaviEngine.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

/**
 * 通用固定高度TAB形式（三个）响应
 */
public class FV_2300 extends ResourceDownloaderBaseFVViewv implements View.OnClickListener {

    protected final static String TAG = FV_2300.class.getSimpleName();

    /** view */
    private View mTotalView;
    /** 可用宽度（屏幕宽度减去左右内边距） */
    private int mWidth;
    /** 子节点list */
    protected ArrayList<String> mResObjList;
    /** Tab控件 */
    private ImageView mTab0;
    private ImageView mTab1;
    private ImageView mTab2;
    /** 子节点的treecode集合 */ 
    private SparseArray<String> mTreeCodes;
    
    
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        
        // Sized for the three tabs; the index is the tab number.
        mTreeCodes = new SparseArray<String>(3);

        // view初始化
        mTotalView = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_2300_view_layout, null);

        // titlebar
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        
        // All three tabs share this class as their click listener, and onClick tells them apart by
        // view id.
        mTab0 = (ImageView) mTotalView.findViewById(R.id.full_tab_top0);
        mTab0.setOnClickListener(this);
        mTab1 = (ImageView) mTotalView.findViewById(R.id.full_tab_top1);
        mTab1.setOnClickListener(this);
        mTab2 = (ImageView) mTotalView.findViewById(R.id.full_tab_top2);
        mTab2.setOnClickListener(this);
    }
    
    /**
     * Returns child i's bitmap for the current load type, or null after logging if the tree code
     * is missing from the database or its JSON fails.
     */
    public Bitmap loadImage(int i) {
        
        try {
            return loadBitmapByType(ResourceObject.get(mResObj.getChild(i)), getLoadImageType());
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return null;
    }
    
    @Override
    public View getLayoutView() {
        return mTotalView;
    }
    
    /** 改变Bitmap的宽高 */
    private Drawable toDrawable(Bitmap b, int i) {
        int bWidth = b.getWidth();
        // Tab 0 fills the usable width and the other tabs get half of it; the same factor is used
        // on both axes, so the aspect ratio is kept. With 1000 px usable and a 500 px wide bitmap,
        // tab 0 scales by 2.0 and tab 1 by 1.0.
        int nWidth = i == 0 ? mWidth : mWidth/2;
        float scaleWidth = ((float)nWidth) / bWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap newbm = Bitmap.createBitmap(b, 0, 0, bWidth, b.getHeight(), matrix, true);
        Drawable d = new BitmapDrawable(mActivity.getResources(), newbm);
        return d;
    }

    private void initView() {
        
        mWidth = UtilsScreen.getScreenWidth(mActivity);
        // Recomputed on every call: the screen width minus the root view's left and right padding.
        mWidth = mWidth - (mTotalView.getPaddingLeft() + mTotalView.getPaddingRight());
        
        // Only the first three children are used, even if the resource has more.
        for(int i = 0; i < mResObjList.size() && i != 3; i++) {
            try {
                ResourceObject onResObj = ResourceObject.get(mResObjList.get(i));
                Bitmap resBitmap = loadBitmapByType(onResObj, ResourceImageHelper.ResourceImageType.res);
                // A child whose image is not loaded yet leaves its tab unchanged and gets no tree
                // code, so tapping that tab has nothing to open.
                if (resBitmap != null) {
                    setTabImg(i, toDrawable(resBitmap, i));
                    
                    // initView runs many times; append falls back to put for an existing key, so
                    // the entry for this index is overwritten, not duplicated.
                    mTreeCodes.append(i, onResObj.getTreeCode());
                }
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    @Override
    public void updateCurrentView() {
        
        initView();
    }
    
    @Override
    protected void onLoadImageComplete(int i, String s, Bitmap bitmap) {
        
        // Every other completed load rebuilds all three tabs, not only the one whose image
        // arrived.
        if (i != 161 && i != 160) {
            initView();
        }
    }
    
    @Override
    protected void onResourceDownloadSuccess() {
        initTitleBar(this.mResObj.getTitle());

        // Must be set before any initView call, because initView iterates this list.
        mResObjList = this.mResObj.getAllChilds();
        
        loadAllChildsImage();
    }
    
    private void setTabImg(int i, Drawable d) {
        
        // Indices outside 0 to 2 are ignored.
        switch (i) {
        case 0:
            mTab0.setImageDrawable(d);
            break;
        case 1:
            mTab1.setImageDrawable(d);
            break;
        case 2:
            mTab2.setImageDrawable(d);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        
        int id = v.getId();
        if (id == R.id.full_tab_top0) {
            doAction(0);
        } else if (id == R.id.full_tab_top1) {
            doAction(1);
        } else if (id == R.id.full_tab_top2) {
            doAction(2);
        }
    }
    
    private void doAction(int i) {
        
        // The tree code recorded by initView for this tab; on a lookup or JSON error the error is
        // logged and no navigation happens.
        String treecode = mTreeCodes.get(i);
        try {
            ResourceObject resobj = ResourceObject.get(treecode);
            NaviEngine navi = new NaviEngine(mResObj, resobj, mActivity);
            navi.doAction();
        } catch (JSONException e) {
            WinLog.e(e);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
    }
}
