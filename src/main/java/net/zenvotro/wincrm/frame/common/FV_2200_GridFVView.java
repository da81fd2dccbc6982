/*
 * Shows a resource's children as a two-column grid of square images that switch to a pressed image
 * while touched. onCreate inflates the layout and finds the title bar and grid. When the resource
 * download succeeds, the image load type is picked from the screen width, the title is set, and
 * the base loaders are asked for the children's images and action images. updateCurrentView builds
 * the adapter on its first successful call and afterwards only asks it to refresh, so the grid is
 * bound late. The inner adapter sizes each cell from the screen width and reads images through the
 * loader handed to it.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

public class FV_2200_GridFVView extends ResourceDownloaderBaseFVViewv {

    // private scope
    private View mTotalView;
    
    private GridView mGridView;
    
    /**
     * Used both to set the grid's columns and to size each cell, so the two stay in step; on a
     * 1080 px wide screen each image is 1080 / 2 - 5 = 535 px square.
     */
    private int mNumColumn = 2;

    /** Adapter */
    private FV_2200_GridView_Adapter adapter;
    
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);

        // view初始化
        mTotalView = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_2200_gride_layout, null);
        
        // titlebar
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        // INVISIBLE hides the back button but keeps its space in the title bar layout.
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        
        mGridView = (GridView) mTotalView.findViewById(R.id.vipInfoGV);
    }

    @Override
    protected DisplayImageOptions getImageLoaderOptions() {
        // Images are cached on disk, stretched to the exact target size and decoded as ARGB_8888,
        // which uses four bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();
        return options;
    }

    /**
     * Gets child i's bitmap with the load type chosen in onResourceDownloadSuccess; if the child's
     * tree code is not in the database or its JSON fails, the error is logged and null is
     * returned.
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

    @Override
    public void updateCurrentView() {
        // The adapter is created only once; later calls just redraw the existing cells.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initView();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        
        // 根据屏幕宽度确定图片加载类型
        ViewCreator viewCreator = new ViewCreator(mResObj, getScreenWidth());
        // The ViewCreator is only used to pick the load type for this screen width and is released
        // right after.
        setLoadImageType(viewCreator.getLoadImageType());
        viewCreator.onDestroyViewCreator();

        initTitleBar(mResObj.getTitle());
        
        // 预加载所有子view的图片
        loadAllChildsImage();
        
        loadAllChildsActionImage();
    }

    private void initView() {
        // Without an activity no adapter is made, so adapter stays null and the next
        // updateCurrentView tries again.
        if (mActivity != null) {
            // The adapter is given the normal action image type; the pressed image is looked up
            // separately in the touch handler.
            adapter = new FV_2200_GridView_Adapter(mResObj, getResourceImageLoader(), ResourceImageHelper.ResourceImageType.action_normal);
            mGridView.setNumColumns(mNumColumn);
            mGridView.setAdapter(adapter);
        }
    }

    public class FV_2200_GridView_Adapter extends ResourceBaseAdapter {
        
        /**
         * Kept here so the touch listener can look up the pressed image for its child.
         */
        ResourceObject resobj;
        ResourceImageLoader imageloader;
        
        FV_2200_GridView_Adapter(ResourceObject resource, ResourceImageLoader loader, ResourceImageHelper.ResourceImageType args) {
            super(resource, loader, args);
            
            this.resobj = resource;
            this.imageloader = loader;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            View result = convertView;

            // A recycled row is reused as is; a new one is inflated only when none is passed in.
            if (convertView == null) {
                result = FV_2200_GridFVView.this.mInflater.inflate(R.layout.wincrm_item_cmmn_2200_layout, null);
            }

            final ImageView imgView = (ImageView) result.findViewById(R.id.product_image);
            // Integer division, then 5 px are taken off; width and height use the same formula, so
            // every cell is square.
            int width = FV_2200_GridFVView.this.getScreenWidth() / mNumColumn - 5;
            int height = FV_2200_GridFVView.this.getScreenWidth() / mNumColumn - 5;

            ViewGroup.LayoutParams para = imgView.getLayoutParams();
            para.height = height;
            para.width = width;
            imgView.setLayoutParams(para);

            // Shows the normal, already loaded image for this position, which also replaces
            // whatever image a recycled view held.
            imgView.setImageBitmap(getLoadedImage(position));
            
            // A new listener is set on every getView call, replacing the one left on a recycled
            // view, so the captured position always matches the cell shown.
            imgView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            try {
                                // While pressed or moving, the child's action_pressed image URL is
                                // resolved and its loaded bitmap is shown; lookup errors are only
                                // logged and the current image stays.
                                String uri = imageloader.getImageUrl(ResourceObject.get(resobj.getChild(position)), ResourceImageHelper.ResourceImageType.action_pressed);
                                imgView.setImageBitmap(imageloader.getLoadedImage(uri));
                            } catch (TreeCodeRecord.NotExistInDBException e) {
                                WinLog.e(e);
                            } catch (JSONException e) {
                                WinLog.e(e);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                String uri = imageloader.getImageUrl(ResourceObject.get(resobj.getChild(position)), ResourceImageHelper.ResourceImageType.action_pressed);
                                imgView.setImageBitmap(imageloader.getLoadedImage(uri));
                            } catch (TreeCodeRecord.NotExistInDBException e) {
                                WinLog.e(e);
                            } catch (JSONException e) {
                                WinLog.e(e);
                            }
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            break;
                        // Cancel and release both put back the normal image for this position.
                        case MotionEvent.ACTION_CANCEL:
                            imgView.setImageBitmap(getLoadedImage(position));
                            break;
                        case MotionEvent.ACTION_UP:
                            imgView.setImageBitmap(getLoadedImage(position));
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every event, so the ImageView's own touch handling,
                    // including any click listener on it, does not run.
                    return true;
                }
            });
            
            return result;
        }
        

    }

}
