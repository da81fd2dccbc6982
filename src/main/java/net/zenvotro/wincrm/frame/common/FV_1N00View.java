/*
 * Builds a vertical list of tappable rows from the children of a downloaded resource object. Each
 * row shows an optional main image, an order-count area and an optional sub image, and is followed
 * by a thin divider. onResourceDownloadFinish creates one image view per child URL, keyed by child
 * index in mImageViews, starts loading the images and calls drawUI. drawUI builds the rows on the
 * UI thread, caches them by the same index and then calls requestOrderNum. Loaded images are
 * matched to views by file name, and ProdCountCallBack fills each cached row whose child's SAP
 * code equals a result's orderStatus; onResume asks for counts again and onDestroy recycles the
 * bitmaps and clears both caches.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p7xx.model.M731OrderCountResponse;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winif.MallCallback;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.mall.manager.MallManager;

import org.json.JSONException;

/**
 * Relies on mResobj, mResourceImageLoader, mResourceLoader, mActivity, mInflater and reload, which
 * are not declared here and so come from CitedImageBaseView.
 */
public class FV_1N00View extends CitedImageBaseView {


    public static final String TAG = FV_1N00View.class.getSimpleName();

    private Context mContext;
    private LinearLayout mLayoutView;
    /**
     * Row layouts keyed by child index, the same index used in mImageViews and in
     * mResobj.getChild; ProdCountCallBack relies on this to find which child, and so which SAP
     * code, a row belongs to.
     */
    private SparseArray<LinearLayout> mCachedListItemMap = new SparseArray<LinearLayout>();
    /**
     * For each child index, the image views for its main (res) and sub (ressub) URL; a type is
     * absent when that URL is empty, so lookups can return null.
     */
    private HashMap<Integer, HashMap<ResourceImageType, ResizeableImageView>> mImageViews;

    private int mScreenWidth;

    /**
     * Fractions of the screen width: RES_WEIGHT and RESSUB_WEIGHT set the requested width of the
     * main and sub images, LEFTMARGIN_WEIGHT the divider indent.
     */
    private static final float RES_WEIGHT = 0.30625f;
    private static final float RESSUB_WEIGHT = 0.075f;
    private static final float NEW_ORDER_COUNT_TEXT_WEIGHT = 0.05f;
    private static final float TOTAL_ORDER_COUNT_TEXT_WEIGHT = 0.56875f;
    private static final float LEFTMARGIN_WEIGHT = 0.046875f;

    /**
     * Passed to TextView.setTextSize(float), which reads them as scaled pixels (sp).
     */
    private static final int NEW_ORDER_COUNT_TXT_SIZE = 14;
    private static final int TOTAL_ORDER_COUNT_TXT_SIZE = 20;


    @Override
    public void onCreate(Activity activity, Bundle settedArguments) {
        super.onCreate(activity, settedArguments);
        // The application context builds the row views and reads resources, while mActivity is
        // used for screen width, image loading, the UI thread and navigation.
        mContext = activity.getApplicationContext();
        mLayoutView =  (LinearLayout) mInflater.inflate(R.layout.component_item_cmmn_1n00_layout, null);
        // Screen width fixes each row's width and the image and divider sizes computed later.
        mScreenWidth = UtilsScreen.getScreenWidth(mActivity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes counts on resume only when the resource loader reports state 2 and reload is
        // false; on first display the counts are requested by drawUI instead.
        if (mResourceLoader != null && mResourceLoader.getLoadingState() == 2 && !reload) {
            requestOrderNum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageViews != null) {
            // Walks indices 0 to size-1, matching the keys put by onResourceDownloadFinish; each
            // row may hold a main image, a sub image or both.
            for (int i = 0; i < mImageViews.size(); i++) {
                HashMap<ResourceImageType, ResizeableImageView> mItemIvMap = mImageViews.get(i);
                ResizeableImageView resIV = mItemIvMap.get(ResourceImageType.res);
                ResizeableImageView resubIV = mItemIvMap.get(ResourceImageType.ressub);
                if (resIV != null) {
                    recycleImage(resIV);
                }
                if (resubIV != null) {
                    recycleImage(resubIV);
                }
            }
            // Clearing both caches drops the view references, so later image or count callbacks
            // find nothing to update.
            mImageViews.clear();
        }
        mCachedListItemMap.clear();
    }


    @Override
    public void setCurrent(int index) {

    }

    @Override
    public void initView() {

    }


    @Override
    public void updateView() {

    }

    @Override
    public View getLayoutView() {
        return mLayoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri,
            Bitmap loadedImage) {
        super.onLoadImageComplete(resultcode, imageUri, loadedImage);

        if (loadedImage != null) {
            if (mImageViews != null) {
                // The loaded image is matched to views by the file name part of its URI, compared
                // with the file name of the URL each view carries as its tag.
                String iname = FileHelper.getNameFromUri(imageUri);
                for (int i = 0; i < mImageViews.size(); i++) {
                    HashMap<ResourceImageType, ResizeableImageView> mItemIvMap = mImageViews.get(i);
                    ResizeableImageView resIV = mItemIvMap.get(ResourceImageType.res);
                    ResizeableImageView resubIV = mItemIvMap.get(ResourceImageType.ressub);
                    String resImageName = resIV != null ? FileHelper.getNameFromUri(resIV.getTag().toString()) : null;
                    String resubImageName = resubIV != null ? FileHelper.getNameFromUri(resubIV.getTag().toString()) : null;
                    // A matched view is resized to the bitmap's own pixel size, which follows the
                    // width requested in onResourceDownloadFinish.
                    LayoutParams lp = new LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
                    // The main image is checked first, so if both URLs of a row share a file name
                    // only the main view gets the bitmap; every row whose name matches is updated,
                    // not just the first.
                    if (iname.equals(resImageName)) {
                        resIV.setImageBitmap(loadedImage);
                        resIV.setLayoutParams(lp);
                    } else if (iname.equals(resubImageName)) {
                        resubIV.setImageBitmap(loadedImage);
                        resubIV.setLayoutParams(lp);
                    }

                }
            }
        }

    }


    @Override
    public void onLoadJobComplete(int resultcode) {

    }

    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result) {

        super.onResourceDownloadFinish(errcode, result);
        // Only a successful download (errcode 0) with a result builds rows; a resource with no
        // children leaves the layout untouched.
        if (errcode == 0 && result != null) {
            mResobj = result;

            if (!mResobj.getAllChilds().isEmpty()) {
                // The new loader reports each finished image to this view's onLoadImageComplete.
                mResourceImageLoader = new ResourceImageLoader(mActivity);
                mResourceImageLoader.setImageLoaderCallback(this);
                ArrayList<String> resUrls = new ArrayList<>();
                ArrayList<String> resSubUrls = new ArrayList<>();

                mImageViews = new HashMap<>();
                try {
                    // Each child gets a map entry under its index even when both URLs are empty,
                    // so rows stay aligned with mResobj's children.
                    for (int i = 0; i < mResobj.getChildCount(); i++) {
                        ResourceObject mChildRo = ResourceObject.get(mResobj.getChild(i));
                        ResourceObjData mChildRoData = mChildRo.getResData();
                        String resUrl = mChildRoData.getResUrl();
                        String resSubUrl = mChildRoData.getResSubUrl();

                        HashMap<ResourceImageType, ResizeableImageView> map =
                            new HashMap<ResourceImageType, ResizeableImageView>();

                        if (!TextUtils.isEmpty(resUrl)) {
                            resUrls.add(resUrl);
                            ResizeableImageView view = createImageView(resUrl, mChildRo, ResourceImageType.res);
                            map.put(ResourceImageType.res, view);
                        }

                        if (!TextUtils.isEmpty(resSubUrl)) {
                            resSubUrls.add(resSubUrl);
                            ResizeableImageView view = createImageView(resSubUrl, mChildRo, ResourceImageType.ressub);
                            map.put(ResourceImageType.ressub, view);
                        }
                        mImageViews.put(i, map);
                    }
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }

                // Only the width comes from the screen and the height is passed as 0; on a
                // 1080-pixel screen main images are requested round(330.75) = 331 wide and sub
                // images round(81.0) = 81 wide.
                ImageSize imagesize = new ImageSize(Math.round(mScreenWidth * RES_WEIGHT), 0);
                ImageSize subImagesize = new ImageSize(Math.round(mScreenWidth * RESSUB_WEIGHT), 0);
                mResourceImageLoader.loadImageByUrl(resUrls, imagesize, null);
                mResourceImageLoader.loadImageByUrl(resSubUrls, subImagesize, null);


                // Rows are built right away with empty image views; bitmaps fill in later through
                // onLoadImageComplete.
                drawUI();
            }
        }
    }

    private void drawUI() {
        // All view changes go through runOnUiThread, so they happen on the main thread whichever
        // thread calls drawUI.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLayoutView != null) {
                    // Removing old rows and clearing the cache means a repeated call replaces the
                    // rows instead of appending to them.
                    mLayoutView.removeAllViews();
                }
                if (mCachedListItemMap != null && mCachedListItemMap.size() > 0) {
                    mCachedListItemMap.clear();
                }
                for (int i = 0; i < mImageViews.size(); i++) {

                    final LinearLayout mItemLayout = createLinearLayout();
                    HashMap<ResourceImageType, ResizeableImageView> mItemIvMap = mImageViews
                        .get(i);
                    ResizeableImageView resIV = mItemIvMap.get(ResourceImageType.res);
                    ResizeableImageView resubIV = mItemIvMap.get(ResourceImageType.ressub);
                    if (resIV != null) {
                        mItemLayout.addView(resIV, mItemLayout.getChildCount());
                    } else {
                        // An empty 0x0 view stands in for a missing main image so the order-count
                        // layout always sits at child index 1, where ProdCountCallBack reads it.
                        mItemLayout.addView(new View(mContext), mItemLayout.getChildCount(), new LayoutParams(0, 0));
                    }
                    mItemLayout.addView(createOrderNumLayout(), mItemLayout.getChildCount());
                    if (resubIV != null) {
                        mItemLayout.addView(resubIV, mItemLayout.getChildCount());
                    }
                    // the item id is the child index used on click
                    mItemLayout.setId(i);
                    mCachedListItemMap.put(i, mItemLayout);
                    // Each row is followed by a divider, so the list layout holds row, line, row,
                    // line in that order.
                    mLayoutView.addView(mItemLayout, mLayoutView.getChildCount());

                    View lineView = createLineView();
                    mLayoutView.addView(lineView, mLayoutView.getChildCount());

                    mItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The id is read at click time to pick the matching child, which
                                // NaviEngine runs against the parent resource; lookup failures are
                                // only logged.
                                ResourceObject ro = ResourceObject.get(mResobj.getChild(mItemLayout.getId()));
                                NaviEngine navieng = new NaviEngine(mResobj, ro, mActivity);
                                navieng.doAction();
                            } catch (TreeCodeRecord.NotExistInDBException e) {
                                WinLog.e(e);
                            } catch (JSONException e) {
                                WinLog.e(e);
                            }
                        }
                    });
                }
                // Counts are requested only after the rows exist, because the callback writes into
                // the cached rows.
                requestOrderNum();
            }
        });

    }


    private ResizeableImageView createImageView(String url, ResourceObject resobj, ResourceImageType res) {
        ResizeableImageView imageView = new ResizeableImageView(mActivity);
        // onLoadImageComplete compares against this URL tag; the drawable stays empty until the
        // bitmap arrives.
        imageView.setTag(url);
        imageView.setObj(resobj);
        imageView.setImageDrawable(null);
        return imageView;
    }


    private LinearLayout createLinearLayout() {
        // Each row spans the full screen width and wraps its height to its tallest child.
        LayoutParams ll = new LayoutParams(mScreenWidth, LayoutParams.WRAP_CONTENT);
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setLayoutParams(ll);
        return mLinearLayout;
    }


    private RelativeLayout createOrderNumLayout() {

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // Width 0 with weight 1 lets this area take all the width left between the main and sub
        // images.
        layoutParams.weight = 1;
        relativeLayout.setLayoutParams(layoutParams);
        // Child order matters: the total-count text goes in at index 0 and the new-count badge at
        // index 1, which is how ProdCountCallBack finds them.
        relativeLayout.addView(createTotalOrderTV(), relativeLayout.getChildCount());
        relativeLayout.addView(createNewOrderTV(), relativeLayout.getChildCount());
        relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        return relativeLayout;
    }

    private TextView createTotalOrderTV() {
        RelativeLayout.LayoutParams LL_TEXT =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.black));
        tv.setTextSize(TOTAL_ORDER_COUNT_TXT_SIZE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Pinned to the left and as tall as the row, with its text centred vertically.
        LL_TEXT.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv.setLayoutParams(LL_TEXT);
        return tv;
    }

    private TextView createNewOrderTV() {

        RelativeLayout.LayoutParams LL_TEXT =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.white));
        tv.setTextSize(NEW_ORDER_COUNT_TXT_SIZE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.wincrm_bg_border_red);
        tv.setSingleLine(true);
        // A 10-pixel right margin keeps the badge off the row's right edge; it is right-aligned
        // and vertically centred.
        LL_TEXT.rightMargin = 10;
        LL_TEXT.addRule(RelativeLayout.CENTER_VERTICAL);
        LL_TEXT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv.setLayoutParams(LL_TEXT);
        // Hidden until a nonzero new-order count arrives; INVISIBLE keeps its space in the layout.
        tv.setVisibility(View.INVISIBLE);
        return tv;
    }

    private View createLineView() {

        View view = new View(mContext);
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
        float f = mScreenWidth * LEFTMARGIN_WEIGHT;
        layoutParams.leftMargin = Math.round(f);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void requestOrderNum() {
        WinUserInfo mUserInfo = WinUserManager.getUserInfo(mContext);
        // With no user info no request is made, so the counts keep whatever they last showed.
        if (mUserInfo != null) {
            // Asks for order counts for the user's id; the answer arrives in ProdCountCallBack.
            MallManager.getOrderCount(mContext, mUserInfo.getId(), 1, new ProdCountCallBack());
        }
    }

    /**
     * Inner class so it can reach mContext, mResobj and mCachedListItemMap of the enclosing view.
     */
    class ProdCountCallBack implements MallCallback<List<M731OrderCountResponse>> {

        @Override
        public void onFail(int errorCode, String msg, String json) {
            // The toast text comes from ErrorInfoConstants for the error code; row texts are left
            // unchanged.
            new ForeTask() {

                @Override
                public void onFore() {
                    WinToast.show(mContext,
                        ErrorInfoConstants.getErrMsg(errorCode));
                }
            }.start();
        }

        @Override
        public void onSucc(final List<M731OrderCountResponse> result, String json) {

            new ForeTask() {

                @Override
                public void onFore() {
                    // Skips the update when drawUI has not built rows yet or onDestroy has cleared
                    // them.
                    if (mCachedListItemMap != null && mCachedListItemMap.size() > 0) {
                        for (int i = 0; i < mCachedListItemMap.size(); i++) {
                            LinearLayout mItemLayout = mCachedListItemMap.get(i);
                            if (mItemLayout != null && mItemLayout.getChildCount() > 0) {
                                // the second child of an item holds the order count texts
                                RelativeLayout mRl =
                                    (RelativeLayout) mItemLayout.getChildAt(1);
                                TextView OrderTotalNumTV = (TextView) mRl.getChildAt(0);
                                TextView newOrderNumTV = (TextView) mRl.getChildAt(1);

                                ResourceObject ro;
                                try {
                                    // Cache index i is also the child index, so row i is matched
                                    // through child i's SAP code.
                                    ro = ResourceObject.get(mResobj
                                        .getChild(i));
                                    // Every result whose orderStatus equals the SAP code is
                                    // applied, so with duplicates the last one wins; a row with no
                                    // match keeps its previous texts.
                                    for (int j = 0; j < result.size(); j++) {
                                        if (ro.getResData().getSapCode()
                                            .equals(result.get(j).orderStatus)) {
                                            String orderNewCount = result.get(j).orderNewCount;
                                            String orderTotalCount = result.get(j).orderTotalCount;
                                            // Empty or "0" hides the badge; more than two
                                            // characters is replaced by the ellipsis string, so
                                            // "7" and "42" show as they are while "123" shows the
                                            // ellipsis.
                                            if (TextUtils.isEmpty(orderNewCount)
                                                || "0".equals(orderNewCount)) {
                                                newOrderNumTV.setVisibility(View.INVISIBLE);
                                            } else {
                                                if (orderNewCount.length() > 2) {
                                                    orderNewCount = mContext.getResources().getString(R.string.ellipsis);
                                                }
                                                newOrderNumTV
                                                    .setText(orderNewCount);
                                                newOrderNumTV
                                                    .setVisibility(View.VISIBLE);
                                            }

                                            // The total is hidden on empty or "0", otherwise it is
                                            // inserted into the format_order_num string.
                                            if (TextUtils.isEmpty(orderTotalCount)
                                                || "0".equals(orderTotalCount)) {
                                                OrderTotalNumTV.setVisibility(View.INVISIBLE);
                                            } else {
                                                OrderTotalNumTV
                                                    .setText(mContext
                                                        .getString(
                                                            R.string.format_order_num,
                                                            orderTotalCount));
                                                OrderTotalNumTV
                                                    .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } catch (TreeCodeRecord.NotExistInDBException e) {
                                    WinLog.e(e);
                                } catch (JSONException e) {
                                    WinLog.e(e);
                                }
                            }
                        }
                    }
                }
            }.start();
        }
    }

}
