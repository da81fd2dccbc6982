/*
 * Shows the children of a downloaded resource object in a ListView, and tapping a row runs that
 * child's navigation action through NaviEngine. When the download succeeds,
 * onResourceDownloadSuccess picks the image type and starts loading each child's main image
 * through the base class. It also starts each child's background image through a second loader,
 * then hands the child list to the adapter. The adapter pulls bitmaps back through getLoadedBitmap
 * and getBgImage, and each successful load from either loader calls notifyDataSetChanged so rows
 * redraw with the new image.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

public class FV_1P00_ListView extends ResourceDownloaderBaseFVViewv implements FV_1P00_ListView_Adapter.BitmapLoader,
        FV_1P00_ListView_Adapter.BgImageLoader {

    private View mLayout;

    private FV_1P00_ListView_Adapter mAdapter;

    private ResourceImageLoader mAllChildrenBgImageLoader;

    /**
     * A successful background load refreshes the list so the adapter asks getBgImage again; failed
     * loads change nothing.
     */
    private ResourceImageLoader.ImageLoaderCallback mAllChildrenBgImageLoadCallback

    = new ResourceImageLoader.ImageLoaderCallback() {
        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle settedArguments) {
        super.onCreate(activity, settedArguments);

        mLayout = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_1p00_list_layout, null);
        ListView mListView = (ListView) mLayout.findViewById(R.id.list);
        mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
        // This view serves as both the main-bitmap and the background loader for the adapter.
        mAdapter = new FV_1P00_ListView_Adapter(activity, this, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are ResourceObjects, so the clicked one is passed to
                // NaviEngine together with the parent resource.
                ResourceObject res = (ResourceObject) parent.getItemAtPosition(position);
                NaviEngine navi = new NaviEngine(mResObj, res, mActivity);
                navi.doAction();
            }
        });
        // With a linkage key set, the list's scrolling is registered with ScrollLinkageHelper
        // under that key.
        if (!TextUtils.isEmpty(mLinkageKey)) {
            ScrollLinkageHelper.getInstance().setListViewListener(mLinkageKey, mListView);
        }
        mAllChildrenBgImageLoader = new ResourceImageLoader(mActivity);
        mAllChildrenBgImageLoader.setImageLoaderCallback(mAllChildrenBgImageLoadCallback);
    }

    @Override
    public Bitmap getLoadedBitmap(ResourceObject resObj) {
        return loadBitmapByType(resObj, getLoadImageType());
    }

    @Override
    public Bitmap getBgImage(ResourceObject resObj) {
        // Looks up the bitmap the background loader holds for the child's bgImage URL.
        return mAllChildrenBgImageLoader.getLoadedImage(resObj.getResData().getBgImage());
    }

    @Override
    public void updateCurrentView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
            updateCurrentView();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // A temporary ViewCreator reads the load image type from the resource and is destroyed
        // right after.
        ViewCreator creator = new ViewCreator(mResObj, 0);
        setLoadImageType(creator.getLoadImageType());
        creator.onDestroyViewCreator();
        // Images are requested at a third of the screen width by integer division, e.g. 1080 / 3 =
        // 360 pixels.
        setImageWidth(mScreenWidth / 3);
        loadAllChildsImage();
        ArrayList<String> urls = new ArrayList<>();
        List<ResourceObject> list = new ArrayList<ResourceObject>();
        // Children that fail to resolve are logged and left out of both the list and the URL
        // batch; children without a background image stay in the list.
        for (String restc : mResObj.getAllChilds()) {
            try {
                ResourceObject ro = ResourceObject.get(restc);
                list.add(ro);
                if (!TextUtils.isEmpty(ro.getResData().getBgImage())) {
                    urls.add(ro.getResData().getBgImage());
                }
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        mAllChildrenBgImageLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
        hideProgressDialog();
        // Data is set after the loads start, so rows can appear without images until the load
        // callbacks refresh them.
        mAdapter.setDatas(list);
    }

    @Override
    public View getLayoutView() {
        return mLayout;
    }
}
