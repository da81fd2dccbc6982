/*
 * Lists the user's favorite resources. onCreate sets up the list with a header container, disables
 * pull gestures and picks an adapter by Project flags. When the resource download succeeds, child
 * resources become header views, then getFavoritesTask reads the saved favorite tree codes off the
 * main thread, resolves each to a ResourceObject, starts icon loads and hands the list to the
 * adapter. The adapter pulls icons and background images back through getLoadedBitmap and
 * getBgImage, and each finished background-image load refreshes the list.
 */
package net.zenvotro.wincrm.frame.newsmsg;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeFavoriteRecord;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.CitedFVHelper;
import net.zenvotro.wincrm.frame.common.FV_1P00_ListView_Adapter;
import net.zenvotro.wincrm.frame.common.FV_1P01_ListView_Adapter;
import net.zenvotro.wincrm.frame.common.FV_1P03_ListView_Adapter;

import org.json.JSONException;

public class FC_2D10_MyFavorites extends ResourceDownloaderBaseActivity implements
        FV_1P00_ListView_Adapter.BitmapLoader, FV_1P00_ListView_Adapter.BgImageLoader {
    private static final String TAG = FC_2D10_MyFavorites.class.getSimpleName();

    /**
     * Separate loader for background images, so its completion callback can refresh the list apart
     * from the icon loader.
     */
    private ResourceImageLoader mAllChildrenBgImageLoader;
    private BaseAdapter mAdapter;

    private ImageSize mIconImageSize;

    protected XListView4Chat mListView;
    private ViewGroup mTopView;

    private List<IFVView> mTopFvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wincrm_acvt_cont_fc_4500_layout);

        mListView = (XListView4Chat) findViewById(R.id.list);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTopView = (ViewGroup) mInflater.inflate(R.layout.wincrm_wgt_cmmn_cited_fv1000_layout, null);
        // The header container scrolls with the favorites and later receives the cited views built
        // in onResourceDownloadSuccess.
        mListView.addHeaderView(mTopView);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceObject res = (ResourceObject) parent.getItemAtPosition(position);
                // Header rows resolve to null through the list's wrapping adapter, so taps on them
                // do nothing.
                if (res == null) {
                    return;
                }
                if (Project.isPGeBook()) {

                    // For this project the resource is redirected to the big-photo screen with a
                    // normal action type before navigation.
                    res.setFCCode("FC_SHOW_BIGPHOTO");

                    ResourceObjAction action = res.getAction();
                    action.setType(ResourceObjAction.ActionType.normal);

                }

                NaviEngine navi = new NaviEngine(null, res, FC_2D10_MyFavorites.this);
                navi.doAction();
            }

        });

        // The adapter chosen here must match the casts in getFavoritesTask.onPostExecute, which
        // repeat the same flag checks in the same order.
        if (Project.isPGeBook()) {
            mAdapter = new FV_1P01_ListView_Adapter(this);
        } else if (Project.isCitroen()) {
            mAdapter = new FV_1P03_ListView_Adapter(this, this, this);
        } else {
            mAdapter = new FV_1P00_ListView_Adapter(this, this, this);
        }

        mListView.setAdapter(mAdapter);
        // Icons decode to a third of the screen width, for example 360 pixels wide on a 1080-pixel
        // screen.
        mIconImageSize = new ImageSize(mScreenWidth / 3, 0);
        mAllChildrenBgImageLoader = new ResourceImageLoader(this);
        mAllChildrenBgImageLoader.setImageLoaderCallback(mAllChildrenBgImageLoadCallback);
    }

    @Override
    public Bitmap getLoadedBitmap(ResourceObject resObj) {
        // Reads the icon already loaded by getFavoritesTask; the URL choice, sub-URL for one
        // project and main URL otherwise, matches the one used there so the lookup hits the same
        // entry.
        return Project.isCitroen() ?
                getResourceImageLoader().getLoadedImage(resObj.getResData().getResSubUrl())
                : getResourceImageLoader().getLoadedImage(resObj.getResData().getResUrl());
    }

    @Override
    public void updateCurrentView() {
        // Redraws every row so newly loaded bitmaps appear.
        mAdapter.notifyDataSetChanged();
    }

    private ResourceImageLoader.ImageLoaderCallback mAllChildrenBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {}

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            // 150: 图片加载成功
            if (ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS == resultcode) {
                // Every successful background image triggers a full redraw, letting rows pick it
                // up through getBgImage; other result codes change nothing.
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public Bitmap getBgImage(ResourceObject obj) {
        return mAllChildrenBgImageLoader.getLoadedImage(obj.getResData().getBgImage());
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Favorites are fetched whether or not the resource has children; header views are built
        // first.
        if (mResObj.getChildCount() > 0) {
            mTopFvs = new ArrayList<>();

            ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (String childcode : mResObj.getAllChilds()) {
                try {
                    IFVView view = CitedFVHelper.getCitedFVView(this, ResourceObject.get(childcode), mResObj);

                    if (view != null) {
                        mTopFvs.add(view);

                        mTopView.addView(view.getLayoutView(), mTopView.getChildCount(), fillParams);
                    }
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }
        /* 执行异步任务获取收藏列表 */
        new getFavoritesTask().execute(new Void[] {});
    }

    class getFavoritesTask extends AsyncTask<Void, Void, List<ResourceObject>> {

        @Override
        protected List<ResourceObject> doInBackground(Void... params) {
            TreeCodeFavoriteRecord tcfr = new TreeCodeFavoriteRecord();
            // A tree code missing from the database or with unreadable JSON is logged and dropped,
            // so the result can be shorter than the saved favorites.
            List<String> treecodes = tcfr.getAll();
            List<ResourceObject> resObjs = new ArrayList<ResourceObject>();
            ArrayList<String> urls = new ArrayList<String>();

            for (String treecode : treecodes) {
                try {
                    ResourceObject res = ResourceObject.get(treecode);
                    resObjs.add(res);
                    if (Project.isCitroen()) {
                        urls.add(res.getResData().getResSubUrl());
                    } else {
                        urls.add(res.getResData().getResUrl());
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                }
            }

            // All icon URLs load in one batch with no callback; the adapter reads them back
            // through getLoadedBitmap when it redraws.
            getResourceImageLoader().loadImageByUrl(urls, mIconImageSize, null);

            return resObjs;
        }

        @Override
        protected void onPostExecute(List<ResourceObject> result) {
            // Runs on the main thread. Only the default adapter path also queues background
            // images, skipping resources whose background URL is empty.
            hideProgressDialog();

            if (Project.isPGeBook()) {
                ((FV_1P01_ListView_Adapter) mAdapter).setDatas(result);
            } else if (Project.isCitroen()) {
                ((FV_1P03_ListView_Adapter) mAdapter).setDatas(result);
            } else {
                ((FV_1P00_ListView_Adapter) mAdapter).setDatas(result);

                ArrayList<String> urls = new ArrayList<String>();

                for (ResourceObject resourceObject : result) {
                    if (!TextUtils.isEmpty(resourceObject.getResData().getBgImage())) {
                        urls.add(resourceObject.getResData().getBgImage());
                    }
                }

                mAllChildrenBgImageLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
            }

        }

    }

}
