/*
 * Builds a screen with three image tabs whose pictures and targets come from the first three
 * entries of mTabBarResObjList once the base class reports its load job complete. initContentView
 * binds the three views and creates mTabTreeCodes. onLoadJobComplete measures the usable width,
 * scales each tab's normal and pressed bitmaps, sets the result and records that tab's tree code.
 * onClick maps a tapped view to its index, and doAction resolves the recorded tree code and hands
 * it to NaviEngine. The width and tree codes are only filled in by onLoadJobComplete, so taps
 * before it find no tree code stored.
 */
package net.zenvotro.component.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import net.zenvotro.component.R;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.LabelAndIconIndicatorStrategy;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

public class MainFullTabActivity extends MainCoreBaseActivity implements View.OnClickListener
{
    private View mContainer;

    private ImageView mTab0;
    private ImageView mTab1;
    private ImageView mTab2;
    
    private int mWidth;

    /**
     * Maps tab index 0 to 2 to the tree code of the resource that tab opens; an index whose load
     * threw has no entry.
     */
    private SparseArray<String> mTabTreeCodes;

    @Override
    public int getCurrentPageIdx()
    {
        return 0;
    }
    
    @Override
    protected void initContentView() 
    {
        setContentView(R.layout.component_acvt_cmmn_full_tabs_layout);
        mTabTreeCodes = new SparseArray<String>(3);
        mContainer = findViewById(R.id.full_tabs_sc);
        
        mTab0 = (ImageView)findViewById(R.id.full_tab_top0);
        mTab0.setOnClickListener(this);
        
        mTab1 = (ImageView)findViewById(R.id.full_tab_top1);
        mTab1.setOnClickListener(this);
        
        mTab2 = (ImageView)findViewById(R.id.full_tab_top2);
        mTab2.setOnClickListener(this);
    }
    
    /**
     * Scales uniformly so the bitmap width becomes mWidth for tab 0 and half of it for tabs 1 and
     * 2, keeping the aspect ratio. With mWidth 1000, a 500 by 100 bitmap becomes 1000 by 200 at
     * index 0 and stays 500 by 100 at index 1. Relies on mWidth already being set by
     * onLoadJobComplete.
     */
    private Drawable toDrawable(Bitmap raw, int idx)
    {
        int w = raw.getWidth();
        int nw = idx == 0 ? mWidth : mWidth /2;
        float scale = (float)nw / (float)w;
        Matrix mx = new Matrix();
        mx.postScale(scale, scale);
        Bitmap nb = Bitmap.createBitmap(raw, 0, 0, w, raw.getHeight(), mx, true);
        Drawable d = new BitmapDrawable(getResources(), nb);
        return d;
    }
    
    //tab按钮循环
    @Override
    protected void onLoadJobComplete(int result) 
    {
        // Usable width is the screen width minus the container's left and right padding. For
        // example, 1080 minus 16 and 16 gives 1048, so tab 0 is drawn 1048 wide and the others
        // 524.
        mWidth = UtilsScreen.getScreenWidth(this);
        mWidth -= mContainer.getPaddingLeft() + mContainer.getPaddingRight();

        for (int i = 0; i < mTabBarResObjList.size(); ++i)
        {
            // Only three tab views exist, so entries past the third are ignored.
            if ( i == 3 )
            {
                break;
            }

            try 
            {
                ResourceObject onResObj = ResourceObject.get(mTabBarResObjList.get(i));
                // 正常
                Bitmap normalBitmap = getLoadedBitmap(onResObj, ResourceImageHelper.ResourceImageType.action_normal);
                // 按下
                Bitmap pressedBitmap = getLoadedBitmap(onResObj, ResourceImageHelper.ResourceImageType.action_pressed);
                Drawable normalDrawable = null;
                // When no loaded bitmap exists, bundled drawables are used instead, and these are
                // not rescaled.
                if (normalBitmap != null) {
                	normalDrawable = toDrawable(normalBitmap, i);
                } else {
                	normalDrawable = getResources().getDrawable(R.drawable.component_ic_tab_more_nor);
                }
                Drawable pressDrawable = null;
                if (pressedBitmap != null) {
                	pressDrawable = toDrawable(pressedBitmap, i);
                } else {
                	pressDrawable = getResources().getDrawable(R.drawable.component_ic_tab_mor_prs);
                }
                LabelAndIconIndicatorStrategy iais = new LabelAndIconIndicatorStrategy(MainFullTabActivity.this, "", 
                                                                                       normalDrawable, 
                                                                                       pressDrawable);
                // The strategy gets an empty label, so only the icon pair produces the state
                // drawable shown on the tab.
                setTabImg(i, iais.initPressDrawable());

                // Stored only after the images succeed; if the resource lookup throws, the tab
                // keeps its layout image and gets no tree code.
                mTabTreeCodes.append(i, onResObj.getTreeCode());
            } 
            catch (TreeCodeRecord.NotExistInDBException e) 
            {
                 WinLog.e(e);
            } 
            catch (JSONException e) 
            {
                 WinLog.e(e);
            }
        }
    }
    

    /**
     * Indexes outside 0 to 2 are ignored.
     */
    private void setTabImg(int idx, Drawable draw)
    {
        switch (idx)
        {
            case 0:
                mTab0.setImageDrawable(draw);
                break;
            case 1:
                mTab1.setImageDrawable(draw);
                break;
            case 2:
                mTab2.setImageDrawable(draw);
                break;
        }
    }
    
    @Override
    protected void onResourceDownloadFinish(int errCode, ResourceObject result) 
    {
        // Hands download results on to the base class's onExeResourceDownloadFinish.
        super.onExeResourceDownloadFinish(errCode, result);
    }

    //至首页
    @Override
    protected void actionShowHome() 
    {
    }

    //启动页面
    @Override
    protected void actionShowPage(Intent intent) 
    {
    }

    //显示左侧（侧滑）tab栏
    @Override
    protected void actionShowLeftTab()
    {
    }

    @Override
    protected void notifyTabIcon(String messageId){
    	
    }
    
    @Override
    protected void clearTabIcon(String messageId){
    	
    }

    @Override
    public void onClick(View v) 
    {
        // Ids other than the three tab views do nothing.
        int id = v.getId();

        if (id == R.id.full_tab_top0)
        {
            doAction(0);
        }
        else if (id == R.id.full_tab_top1)
        {
            doAction(1);
        }
        else if (id == R.id.full_tab_top2)
        {
            doAction(2);
        }
    }
    
    private void doAction(int idx)
    {
        // Reads the tree code stored for this index during onLoadJobComplete.
        String treecode = mTabTreeCodes.get(idx);

        try 
        {
            ResourceObject resobj = ResourceObject.get(treecode);
            // NaviEngine receives the current page's mResObj as the source and the tapped tab's
            // resource as the target; failed lookups are only logged and no navigation happens.
            NaviEngine navi = new NaviEngine(mResObj, resobj, MainFullTabActivity.this);
            navi.doAction();
        } 
        catch (JSONException e) 
        {
            WinLog.e(e);
        }
        catch (TreeCodeRecord.NotExistInDBException e)
        {
            WinLog.e(e);
        }
        
    }

	@Override
	protected void notifyTabIcon4PushMsg(String c,boolean isChg) {
		
	}
}
