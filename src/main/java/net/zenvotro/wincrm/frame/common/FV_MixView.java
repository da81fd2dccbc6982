/*
 * Builds a screen of image tiles from a downloaded resource object. Once the download succeeds,
 * each parameter element adds a vertical column to the content row and fills it with the next run
 * of the resource's children. Each child becomes a loading-image view tagged with the file name of
 * its image URL, and each column's image loader reports back through one shared callback that
 * finds the view by that tag. Children whose code is "message" or "article" become red-point
 * entries: local broadcasts swap their tile to the sub-URL image, and a tap restores the tile's
 * own image before navigating. onCreate must run before the download callback, and onDestroy
 * releases the loaders and the receiver.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.article.ImgHelper;
import net.zenvotro.wincrm.frame.membermgr.ba.receiver.MsgBoxReceiver;

import org.json.JSONException;

public class FV_MixView extends ResourceDownloaderBaseFVViewv
{

    private View mLayout;

    private static final String ARTICLE = "article";
    private static final String MESSAGE = "message";
    private static final String TAG = FV_MixView.class.getSimpleName();

    private LinearLayout mContentView;

    /**
     * Holds one loader per column that produced at least one URL, so onDestroy can clear and
     * release each of them.
     */
    private List<ResourceImageLoader> mResImgLoaders;

    /**
     * Stays null until intMsgRedNotify runs; after that it holds message and article entries with
     * no repeats, and the receiver walks it.
     */
    private List<ResourceObjData> mRedPoints;

    /**
     * Registered only when at least one red-point entry exists. For each action, a true boolean
     * extra with the same name as the action repaints every matching entry; the extra is read
     * inside the posted runnable, on the UI thread.
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "MSG_BOX_NOTIFY")) {
                UtilsThread.getUIHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        boolean isNotify = intent.getBooleanExtra("MSG_BOX_NOTIFY", false);
                        if (isNotify) {
                            for (ResourceObjData msgBox : mRedPoints) {
                                if (MESSAGE.equalsIgnoreCase(msgBox.getSapCode())) {
                                    showMsgNotify(msgBox);
                                }
                            }
                        }
                    }
                });
            } else if (intent != null && TextUtils.equals(intent.getAction(), "NEW_ARTICLE")) {
                UtilsThread.getUIHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            boolean isNotify = intent.getBooleanExtra("NEW_ARTICLE", false);
                            if (isNotify) {
                                for (ResourceObjData msgBox : mRedPoints) {
                                    if (ARTICLE.equalsIgnoreCase(msgBox.getSapCode())) {
                                        showMsgNotify(msgBox);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        this.mLayout = this.mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_mix_layout, null);
        this.mTitleBarView = (TitleBarView) this.mLayout.findViewById(R.id.title_bar);
        this.mContentView = (LinearLayout) this.mLayout.findViewById(R.id.acvt_fv_min_content);
        // The loader list must exist before the download callback adds to it and before onDestroy
        // iterates it.
        this.mResImgLoaders = new ArrayList<ResourceImageLoader>();
    }

    @Override
    public View getLayoutView() {
        return this.mLayout;
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Each parameter element describes one column, and the resource's children are handed out
        // to the columns in order.
        ArrayList<ResourceObjParameter.ParaElement> paraAry = this.mResObj.getParam().mParameters;
        if (paraAry != null && !paraAry.isEmpty()) {
            int nPosition = 0;
            try {
                for (ResourceObjParameter.ParaElement paraEle : paraAry) {
                    int nWidth = 0;
                    String W = paraEle.getValue("width");
                    if (!TextUtils.isEmpty(W)) {
                        // The width is a fraction of the screen width. For example, "0.5" on a
                        // 720-pixel screen gives 360 + 0.5 = 360.5, which rounds to 361. A missing
                        // width leaves the column at 0.
                        nWidth = (int) Math.round(Float.parseFloat(W) * this.mScreenWidth + 0.5);
                    }
                    LinearLayout childL = this.getChildLayout(nWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Appending at the current child count keeps the columns in parameter order.
                    this.mContentView.addView(childL, this.mContentView.getChildCount(), params);
                    // A missing max leaves 0, so the column is still added but gets no tiles.
                    int Max = 0;
                    String M = paraEle.getValue("max");
                    if (!TextUtils.isEmpty(M)) {
                        Max = Integer.parseInt(M);
                    }
                    // The end index is clamped to the child count. With 5 children and maxes 3 and
                    // 4, the first column takes [0,3), the second gets 7, clamped to 5, so [3,5),
                    // and any later column is empty.
                    int nPosition_end = nPosition + Max;
                    if (nPosition_end > this.mResObj.getChildCount()) {
                        nPosition_end = this.mResObj.getChildCount();
                    }
                    this.initChildsView(nPosition, nPosition_end, childL, nWidth, this.getImageType(paraEle));
                    nPosition = nPosition_end;
                }
                // Runs only after every column is built. A parse error in any column jumps to the
                // catch, which skips the remaining columns and the red-point setup.
                intMsgRedNotify();
            } catch (Exception e) {
                WinLog.e(e);
            }
        }
        // The dialog is hidden whether the parameters were empty, fully built or cut short by an
        // exception.
        this.hideProgressDialog();
    }

    /**
     * Only type "I" is mapped: data "resurl" gives res, "ressuburl" gives ressub, and every other
     * combination stays notype.
     */
    private ResourceImageHelper.ResourceImageType getImageType(ResourceObjParameter.ParaElement paraEle) {
        String t = paraEle.getType();
        String d = paraEle.getData();
        ResourceImageHelper.ResourceImageType imageType = ResourceImageHelper.ResourceImageType.notype;
        if (t.equals("I")) {
            if (d.equals("resurl")) {
                imageType = ResourceImageHelper.ResourceImageType.res;
            }
            if (d.equals("ressuburl")) {
                imageType = ResourceImageHelper.ResourceImageType.ressub;
            }
        }
        return imageType;
    }

    /**
     * Adds one tile for each child index in [nPosition, nPosition_end) and then starts a single
     * loader for all of their URLs.
     */
    private void initChildsView(int nPosition, int nPosition_end, LinearLayout layout, int nWidth, ResourceImageHelper.ResourceImageType type) {
        ViewGroup.LayoutParams params = null;
        ArrayList<String> urls = new ArrayList<String>();
        for (int nIndex = nPosition; nIndex < nPosition_end; nIndex++) {
            try {
                // A child that is missing from the database or has bad JSON is logged and skipped,
                // so it gets neither a view nor a URL.
                ResourceObject resobj = ResourceObject.get(this.mResObj.getChild(nIndex));
                View view = this.mInflater.inflate(R.layout.component_wgt_widget_loading_image_layout, null);
                final String url = ResourceImageHelper.getImageUrl(resobj, type);
                urls.add(url);
                // The file name of the URL is the key that the load callback, showMsgNotify and
                // dismissMsgNotify all use to find this tile.
                view.setTag(FileHelper.getNameFromUri(url));

                final ResourceObject tmp = resobj;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the normal image of a red-point tile before the navigation
                        // action runs.
                        dismissMsgNotify(resobj, url);
                        NaviEngine mNaviEngine = null;
                        // For these project flavours, navigation runs against the parent of the
                        // hosting activity rather than the activity itself.
                        if (Project.isLoreal() || Project.isBayerConsumer() || Project.isLoreadBA()) {
                            mNaviEngine =  new NaviEngine(null, tmp, mActivity.getParent());
                        }else{
                            mNaviEngine =  new NaviEngine(null, tmp, mActivity);
                        }
                        mNaviEngine.doAction();
                    }
                });
                params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(view, layout.getChildCount(), params);
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        if (!urls.isEmpty()) {
            ResourceImageLoader IL = new ResourceImageLoader(this.mActivity);
            IL.setImageLoaderCallback(this.mImageLoadCallback);
            // The target width is the column width; a height of 0 is passed for every request.
            IL.loadImageByUrl(urls, new ImageSize(nWidth, 0), null);
            this.mResImgLoaders.add(IL);
        }
    }

    /**
     * Scans every child of the resource, including ones that no column displayed, and registers
     * the receiver only if it finds a matching entry.
     */
    private void intMsgRedNotify() {
        int length = 0;
        if (this.mRedPoints == null) {
            this.mRedPoints = new ArrayList<ResourceObjData>();
        }
        if (this.mResObj != null) {
            length = this.mResObj.getChildCount();
            for (int i = 0; i < length; i++) {
                ResourceObjData rD = null;
                try {
                    rD = ResourceObject.get(this.mResObj.getChild(i)).getResData();
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
                if (rD != null && !TextUtils.isEmpty(rD.getSapCode())) {
                    // The contains check keeps an entry from being added twice if the list is
                    // built again.
                    if ((rD.getSapCode().equalsIgnoreCase(MESSAGE) || rD.getSapCode().equalsIgnoreCase(ARTICLE)) && !this.mRedPoints.contains(rD)) {
                        this.mRedPoints.add(rD);
                    }
                }
            }
            if (this.mRedPoints.size() > 0) {
                IntentFilter ifr = new IntentFilter();
                ifr.addAction("MSG_BOX_NOTIFY");
                ifr.addAction("NEW_ARTICLE");
                LocalBroadcastManager.getInstance(this.mActivity).registerReceiver(this.mLBReceiver, ifr);
            }
        }

    }

    private void showMsgNotify(ResourceObjData rD) {
        // Looks up the tile by the file name of the entry's main resource URL and shows the
        // sub-URL image in its place; nothing happens if no tile has that tag.
        View view = this.mLayout.findViewWithTag(FileHelper.getNameFromUri(rD.getResUrl()));
        if (view != null) {
            MsgBoxReceiver.isNeedDeal = false;
            ResizeableImageView imageView = (ResizeableImageView) view.findViewById(R.id.load_image);
            ImgHelper.displayImage(rD.getResSubUrl(), imageView.getImageView(), 0, 0);
        }

    }

    /**
     * Acts only when red points exist and the tapped child's code is message or article. It shows
     * imageUri again and sets the shared isNeedDeal flag back to true.
     */
    private void dismissMsgNotify(ResourceObject resobj, String imageUri) {
        if (resobj != null) {
            if (this.mRedPoints != null && this.mRedPoints.size() > 0 && !TextUtils.isEmpty(resobj.getResData().getSapCode()) && (resobj.getResData().getSapCode().equalsIgnoreCase(MESSAGE) || resobj.getResData().getSapCode().equalsIgnoreCase(ARTICLE))) {
                View view = this.mLayout.findViewWithTag(FileHelper.getNameFromUri(imageUri));
                if (view != null) {
                    MsgBoxReceiver.isNeedDeal = true;
                    ResizeableImageView imageView = (ResizeableImageView) view.findViewById(R.id.load_image);
                    ImgHelper.displayImage(imageUri, imageView.getImageView(), 0, 0);
                }
            }
        }
    }

    /**
     * Returns an empty vertical layout; the caller applies the width through the layout params it
     * passes to addView.
     */
    private LinearLayout getChildLayout(int nWidth) {
        LinearLayout layout = new LinearLayout(this.mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private ResourceImageLoader.ImageLoaderCallback mImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap bitmap) {
            View tmpView = mLayout.findViewWithTag(FileHelper.getNameFromUri(imageUri));
            if (tmpView != null && bitmap != null) {
                ResizeableImageView imageView = (ResizeableImageView) tmpView.findViewById(R.id.load_image);
                imageView.setImageBitmap(bitmap);
                imageView.setSize(bitmap.getWidth(), bitmap.getHeight());
                View progressView = tmpView.findViewById(R.id.load_progress);
                progressView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each loader's memory cache is cleared before the loader is released.
        if (!this.mResImgLoaders.isEmpty()) {
            for (ResourceImageLoader tmp : this.mResImgLoaders) {
                tmp.clearMemoryCache();
                tmp.release();
            }
        }
        // The receiver is unregistered on every destroy, whether or not it was registered.
        LocalBroadcastManager.getInstance(this.mActivity).unregisterReceiver(this.mLBReceiver);
    }
}
