/*
 * Base for views that show the child images of a resource. onResume asks ResourceLoader for the
 * resource named by the treecode and ptreecode arguments. Its callback, onResourceDownloadFinish,
 * builds one ResizeableImageView per child, tagged with the image URL, and passes all URLs to
 * ResourceImageLoader at screen width. Load results come back through onLoadImageComplete and are
 * matched to views by file name. Subclasses display mImageViews and implement setCurrent, and a
 * click on an image opens its child through NaviEngine along with its index.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.FVBaseView;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceLoader;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

public abstract class CitedImageBaseView extends FVBaseView
    implements ResourceImageLoader.ImageLoaderCallback, ResourceLoader.ResourceDownloaderCallback {

    protected ResourceLoader mResourceLoader;
    protected ResourceObject mResobj;
    /**
     * One view per shown child, in child order; each tag holds the URL used to match load results.
     */
    protected List<ResizeableImageView> mImageViews;
    protected ResourceImageLoader mResourceImageLoader;
    protected String mTreeCode;
    protected String mPTreeCode;
    /**
     * Chosen by getImageType when a resource arrives and reused for retries.
     */
    protected ResourceImageHelper.ResourceImageType mImageType;
    protected boolean mUseCache;
    /**
     * Set on each state-2 pass of onResume and read only there.
     */
    protected boolean reload;

    /**
     * Told about page changes by subclasses; may be null.
     */
    protected CitedIndexChangeListener mIndexListener;


    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);

        //获取参数
        if (args.containsKey("treecode")) {
            mTreeCode = args.getString("treecode");
        }

        if (args.containsKey("ptreecode")) {
            mPTreeCode = args.getString("ptreecode");
        }

        // Any value except "1", including a missing one, keeps the cache on.
        String cache = getBundleArgs().getString("cache");
        mUseCache = !"1".equals(cache);
    }

    @Override
    public void onResume() {
        // The loader is created once and reused, so later resumes only check its state.
        if (mResourceLoader == null) {
            mResourceLoader = new ResourceLoader(mActivity, mTreeCode, mPTreeCode);
            mResourceLoader.setCallback(this);
        }

        // State 0 starts the first load. State 2 reloads only when the check below asks for it.
        // Any other state does nothing.
        int loadingstate = mResourceLoader.getLoadingState();
        if (loadingstate == 0) {
            if (mUseCache) {
                mResourceLoader.loadResourceObject();
            } else {
                mResourceLoader.loadResourceObjectWithoutCache();
            }
        } else if (loadingstate == 2) {
            reload = false;
            if (mResobj == null) {
                reload = true;
            } else {
                // A reload is needed when the resource is missing, or when some child has a
                // different parent tree code and a tree code that does not end in the current city
                // code. Children missing from the DB or with bad JSON are logged and skipped.
                ArrayList<String> childs = mResobj.getAllChilds();
                if (childs != null && childs.size() > 0) {
                    for (String tc:childs) {
                        try {
                            ResourceObject obj = ResourceObject.get(tc);
                            if (!obj.getParentTreeCode().equals(mResobj.getTreeCode())
                                    && !obj.getTreeCode().endsWith(UtilsSharedPreference.getCityCode())) {
                                reload = true;
                                break;
                            }
                        } catch (TreeCodeRecord.NotExistInDBException e) {
                            WinLog.e(e);
                        } catch (JSONException e) {
                            WinLog.e(e);
                        }
                    }
                }
            }

            if (reload) {
                if (mUseCache) {
                    mResourceLoader.loadResourceObject();
                } else {
                    mResourceLoader.loadResourceObjectWithoutCache();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
        if (errcode == 0 && result != null) {
            mResobj = result;
            // A resource with no children keeps the old loader and views, and the callback is not
            // told.
            if (mResobj.getAllChilds().isEmpty())
                return;

            mImageType = getImageType();
            // The old loader and bitmaps are released before new ones are made, so a second
            // download replaces the pages instead of adding to them.
            if (mResourceImageLoader != null) {
                mResourceImageLoader.release();
            }
            if (mImageViews != null) {
                for (ResizeableImageView view:mImageViews) {
                    recycleImage(view);
                }
            }
            mResourceImageLoader = new ResourceImageLoader(mActivity);
            mResourceImageLoader.setImageLoaderCallback(this);
            ArrayList<String> urls = new ArrayList<String>();
            mImageViews = new ArrayList<ResizeableImageView>();
            // Rfds projects show only the first child; reSetUrlForRfds fills mImageViews itself
            // and returns the URLs.
            if (Project.isRfdsMedical() || Project.isRfdsPatient()) {
                urls.addAll(reSetUrlForRfds());
            } else {
                int size = mResobj.getChildCount();
                for (int i = 0; i < size; i++) {
                    String child = mResobj.getChild(i);
                    // A child that can't be read is skipped, but i still counts it. If child 1
                    // fails, the views hold children 0 and 2, and the second view's click carries
                    // index 2.
                    try {
                        ResourceObject res = ResourceObject.get(child);
                        String url = ResourceImageHelper.getImageUrl(res, mImageType);
                        urls.add(url);
                        mImageViews.add(createImageView(url, res, i));
                    } catch (TreeCodeRecord.NotExistInDBException e) {
                        WinLog.e(e);
                    } catch (JSONException e) {
                        WinLog.e(e);
                    }
                }
            }

            int width = UtilsScreen.getScreenWidth(mActivity);
            // Images are requested at full screen width, with 0 for the height.
            ImageSize imagesize = new ImageSize(width, 0);
            mResourceImageLoader.loadImageByUrl(urls, imagesize, null);

            if (this.mFvCallback != null) {
                // Only the project flag checked here passes true to onUpdatedView.
                if (Project.isLoreal()) {
                    this.mFvCallback.onUpdatedView(true);
                } else {
                    this.mFvCallback.onUpdatedView(false);
                }
            }
        }
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri,
            Bitmap loadedImage) {
        // Code 150 (success) is ignored. Outside the Rfds projects, the base class does nothing
        // here.
        if (ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS == resultcode) {
            // 下载失败，替换默认图片
        } else {
            // On a failed load, the matching view's tag is switched to the resource's own
            // image URL and loaded again. The view is put back at the same index, so page order
            // holds.
            if (Project.isRfdsMedical() || Project.isRfdsPatient()) {
                // 找到对应的imageview
                String name = FileHelper.getNameFromUri(imageUri);
                ResizeableImageView riv = null;
                // The first view whose tag has the same file name as the failed URI is the one
                // retried.
                for (ResizeableImageView iv:mImageViews) {
                    String tag = iv.getTag().toString();
                    String n = FileHelper.getNameFromUri(tag);
                    if (name.equals(n)) {
                        riv = iv;
                        break;
                    }
                }

                if (riv != null) {
                    int index = mImageViews.indexOf(riv);
                    mImageViews.remove(riv);
                    //  但下载成功，撤换默认的图片
                    ResourceObject resObj = (ResourceObject)riv.getObj();

                    // The retry uses the resource's own image URL, which differs from the tag when
                    // reSetUrlForRfds rewrote it.
                    String url = ResourceImageHelper.getImageUrl(resObj, this.mImageType);
                    riv.setTag(url);
                    mImageViews.add(index, riv);

                    int width = UtilsScreen.getScreenWidth(mActivity);
                    ImageSize imagesize = new ImageSize(width, 0);
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(url);
                    this.mResourceImageLoader.loadImageByUrl(urls, imagesize, null);
                }
            }
        }
    }

    @Override
    public void onLoadJobComplete(int resultcode) {

    }

    /**
     * Builds the Rfds page list from the first child only, adding its view to mImageViews and
     * returning the URL to load. When the POI switch is on and an org code is stored, the file
     * name becomes tag_group_desc.png in the same directory. Example: org 123456789 gives tag
     * 123456, and img/a/p.jpg with desc news becomes img/a/123456_<group>_news.png.
     */
    private ArrayList<String> reSetUrlForRfds() {
        String filter_tag = null;
        ArrayList<String> delUrls = new ArrayList<String>();
        if (UtilsConfigProperties.getPoiSwitch()) {
            String filter_org = WinBaseShared.getShared(WinBase.getApplication(), "key_org_code");
            // Org codes of 9 or more characters keep their first 6. Shorter ones drop every $
            // (12$34 gives 1234), or are used as they are if they have none.
            if (!TextUtils.isEmpty(filter_org)) {
                if (filter_org.length() >= 9) {
                    filter_tag = filter_org.substring(0, 6);
                } else if (filter_org.contains("$")) {
                    filter_tag = filter_org.replace("$", "");
                } else {
                    filter_tag = filter_org;
                }
            }
        }

        int size = mResobj.getChildCount();
        // 只取第一张首页轮询图片
        if (size > 0) {
            String child = mResobj.getChild(0);
            try {
                ResourceObject res = ResourceObject.get(child);
                String url = ResourceImageHelper.getImageUrl(res, mImageType);
                String chanel = res.getResData().getDesc();
                // The URL is rewritten only when the URL, tag and description are all non-empty;
                // otherwise the resource's own URL is used.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filter_tag) && !TextUtils.isEmpty(chanel)) {
                    int lastIndex = url.lastIndexOf("/") + 1;
                    String newurl = url.substring(0, lastIndex) + filter_tag + "_" + mActivity.getString(R.string.group_name)
                            + "_" + chanel + ".png";
                    String delUrl = newurl;
                    delUrls.add(delUrl);
                    mImageViews.add(createImageView(newurl, res, 0));
                } else {
                    delUrls.add(url);
                    mImageViews.add(createImageView(url, res, 0));
                }
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }

        return delUrls;
    }

    @Override
    public void initView() {

    }

    @Override
    public void updateView() {

    }

    /**
     * 由分配的图片创建图片组件对象。
     */
    private ResizeableImageView createImageView(String url, ResourceObject resobj, int index) {
        // The tag URL keys load results and retries, the stored resource is used by retries, and
        // the click listener keeps the child's index.
        ResizeableImageView imageView = new ResizeableImageView(mActivity);
        imageView.setTag(url);
        imageView.setObj(resobj);
        imageView.setOnClickListener(new ImageClickedListener(index, resobj));
        return imageView;
    }

    /**
     * 获取child资源上的图片类型。
     */
    private ResourceImageHelper.ResourceImageType getImageType() {
        // No parameters gives res. Otherwise the first I-typed element whose data is resurl or
        // ressuburl decides: [(T,x),(I,ressuburl)] gives ressub. If no element matches, the result
        // is notype.
        ArrayList<ResourceObjParameter.ParaElement> parameters = null;
        ResourceObjParameter resObjParam = mResobj.getParam();
        if (resObjParam != null)
             parameters = resObjParam.mParameters;
        if (parameters != null && parameters.size() != 0) {
            for (int i = 0; i < parameters.size(); i++) {
                ResourceObjParameter.ParaElement elem = parameters.get(i);
                String itemType = elem.getType();
                String data = elem.getData();
                if (itemType.equals("I")) {
                    if (data.equals("resurl"))
                        return ResourceImageHelper.ResourceImageType.res;
                    if (data.equals("ressuburl"))
                        return ResourceImageHelper.ResourceImageType.ressub;
                }
            }
        } else {
            return ResourceImageHelper.ResourceImageType.res;
        }

        return ResourceImageHelper.ResourceImageType.notype;
    }

    @Override
    public void onDestroy() {
        // Releases the loader and frees every bitmap, then empties the list, so an adapter
        // counting mImageViews reports no pages.
        if (mResourceImageLoader != null) {
            mResourceImageLoader.release();
        }

        if (mImageViews != null) {
            for (ResizeableImageView view:mImageViews) {
                recycleImage(view);
            }

            mImageViews.clear();
        }
    }

    protected void recycleImage(ResizeableImageView view) {
        // The drawable is taken before the image is cleared, so the view stops showing the bitmap
        // before it is recycled. Only a BitmapDrawable whose bitmap is not yet recycled gets
        // freed.
        Drawable drawable = view.getDrawable();
        view.setImageBitmap(null);

        if(drawable == null)
            return;

        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {

                bitmap.recycle();
            }
        }
    }

    public void setCitedIndexChangeListener(CitedIndexChangeListener l) {
        mIndexListener = l;
    }

    public interface CitedIndexChangeListener {
        void onIndexChanged(int index);
    }

    /**
     * Subclasses move to the given page; CitedFV5000View ignores out-of-range indexes.
     */
    public abstract void setCurrent(int index);

    /**
     * createImageView builds one per image, binding the child's position and resource.
     */
    class ImageClickedListener implements View.OnClickListener {

        private int index;
        private ResourceObject resobj;
        public ImageClickedListener(int index, ResourceObject obj) {
            this.index = index;
            this.resobj = obj;
        }

        @Override
        public void onClick(View v) {
            // Navigation gets the parent resource, the clicked child, and the index as a string
            // extra.
            NaviEngine navi = new NaviEngine(mResobj, resobj, mActivity);
            navi.setExtraParams(String.valueOf(index));
            navi.doAction();
        }
    }
}
