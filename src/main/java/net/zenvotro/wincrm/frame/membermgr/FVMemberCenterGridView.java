/*
 * Builds a member-center screen in which a profile header sits above a grid of child resources,
 * each opening its own target when tapped. onCreate inflates the layout, sets the grid spacing,
 * picks one of two header implementations by project and registers a receiver that refreshes that
 * header when the profile-changed broadcast arrives. Once the resource download succeeds, the
 * column count is read from the resource, the column width is derived and the child images are
 * loaded before the adapter is built. onDestroy must follow onCreate, because it releases the
 * header and unregisters the same receiver.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinHeaderGridView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.aiyingshi.AysMemberCenterHead;

import org.json.JSONException;

public class FVMemberCenterGridView extends ResourceDownloaderBaseFVViewv {

    private final String TAG = FVMemberCenterGridView.class.getSimpleName();

    private View mTotalView = null;

    private WinHeaderGridView mGridView = null;

    private int mNumColumn = 2;

    private FV_2000_GridView_Adapter mAdapter = null;

    private BaseMemberCenterHead mHeadView;

    private ResourceObjParameter mParameter = null;

    private int mColumnWidth = 0;

    /**
     * Side padding per column, used in the column-width formula in onResourceDownloadSuccess.
     */
    private int mPaddingSapce = 0;
    private int mHorSpace = 0;
    private int mVerSpace = 0;
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);

        mTotalView = mInflater.inflate(R.layout.wincrm_acvt_mmbr_grid_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        mActivity.registerReceiver(mBroadCastReceiver, new IntentFilter("net.zenvotro.wincrm.ACTION_USER_PROFILE_CHANGED"));
        mGridView = (WinHeaderGridView) mTotalView.findViewById(R.id.gv_images);
        // The horizontal spacing set here also feeds the column-width formula, so it has to match
        // the value given to the grid.
        mPaddingSapce = 0;
        mVerSpace = 5;
        mHorSpace = 5;
        mGridView.setPadding(0, 0, 0, 10);
        mGridView.setVerticalSpacing(mVerSpace);
        mGridView.setHorizontalSpacing(mHorSpace);
        mGridView.setChildMargin(10, 10);
        // The grid may have no layout params yet, so the code falls back to full width and
        // wrap-content before it clears the margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(0, 0, 0, 0);
        mGridView.setLayoutParams(lp);
        if (Project.isAiyingshi()) {
            mHeadView = new AysMemberCenterHead(mActivity);
        } else {
            mHeadView = new NormalMemberCenterHead(mActivity);
        }
        // The header is added before any adapter exists, and the click handler counts it as
        // leading grid positions.
        mGridView.addHeaderView(mHeadView.getLayout());
        mHeadView.updateProfile();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header is released first and then the receiver is unregistered, so no profile
        // broadcast can reach a header that is already torn down.
        mHeadView.onDestory();
        mActivity.unregisterReceiver(mBroadCastReceiver);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the header so that it can react to activities it started.
        mHeadView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected AdapterView<?> getLongPrsAdapterView() {
        return mGridView;
    }

    @Override
    public void updateCurrentView() {
        // The first call builds the adapter and later calls only redraw; this depends on mResObj
        // already being set when initView runs.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            initView();
        }
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri,
            Bitmap loadedImage) {
        // Redraws the grid so that a bitmap that has just finished loading replaces the empty
        // cell.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        if (mResObj != null) {
            // The ViewCreator is used only to find the image load type and is destroyed straight
            // away.
            ViewCreator viewCreator = new ViewCreator(mResObj, getScreenWidth());
            setLoadImageType(viewCreator.getLoadImageType());
            viewCreator.onDestroyViewCreator();

            initTitleBar(mResObj.getTitle());

            initNumColumn();
            // Column width is the screen width minus the padding and the gaps, split across the
            // columns in integer division; with a width of 1080, padding 0, 2 columns and a gap of
            // 5 this gives (1080 - 0 - 5) / 2 = 537.
            mColumnWidth = (getScreenWidth() - mPaddingSapce * mNumColumn - mHorSpace * (mNumColumn - 1)) / mNumColumn;
            setImageWidth(mColumnWidth);
            // A height of 0 is passed together with the computed width.
            setImageHeight(0);
            loadAllChildsImage();
            initView();
        }
    }

    private void initNumColumn() {
        String num = mResObj.getResData().getSpec();
        // The count is taken only when the spec is non-empty and all digits, so "3" gives three
        // columns while "" or "3a" keeps the previous value, which starts at 2.
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            mNumColumn = Integer.parseInt(num);
        }

        // The adapter checks this parameter to choose between the plain layout and the layout
        // driven by parameters.
        mParameter = mResObj.getParam();
    }

    private void initView() {
        if (mActivity != null) {
            // A new adapter is built on each call, so a repeat call replaces the data source and
            // the click listener.
            mAdapter = new FV_2000_GridView_Adapter(mResObj, getResourceImageLoader(), getLoadImageType());
            mGridView.setNumColumns(mNumColumn);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (null != mActivity && mResObj != null) {
                        // The code counts each header as one full row of mNumColumn positions;
                        // with one header and 2 columns, position 3 maps to child 1, and positions
                        // 0 and 1 are ignored.
                        int headcount = mGridView.getHeaderViewCount() * mNumColumn;
                        WinLog.t(position + ":" + headcount);
                        if (position - headcount >= 0) {
                            try {
                                NaviEngine navieng = new NaviEngine(mResObj,
                                        ResourceObject.get(mResObj.getChild(position - headcount)),
                                        mActivity);
                                navieng.doAction();
                            }
                            catch (TreeCodeRecord.NotExistInDBException e) {
                                WinLog.e(e);
                            }
                            catch (JSONException e) {
                                WinLog.e(e);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    public Bitmap loadImage(int i) {
        try {
            // Returns null when the child cannot be resolved from the database or its JSON fails
            // to parse, after logging the error.
            return loadBitmapByType(ResourceObject.get(mResObj.getChild(i)), getLoadImageType());
        }
        catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
        catch (JSONException e) {
            WinLog.e(e);
        }

        return null;
    }

    private class FV_2000_GridView_Adapter extends ResourceBaseAdapter {

        /**
         * These three fields belong to the adapter rather than to one getView call, so values from
         * one item remain there when the next item is bound.
         */
        float textWidth;

        int len;

        int imageWidth;

        FV_2000_GridView_Adapter(ResourceObject resobj, ResourceImageLoader imageloader,
                ResourceImageHelper.ResourceImageType loadtype) {
            super(resobj, imageloader, loadtype);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View result;
            // A recycled row is reused as it is, and only fresh rows get their padding cleared.
            if (convertView != null) {
                result = convertView;
            } else {
                result = mInflater.inflate(R.layout.wincrm_item_cmmn_2000_layout, null);
                result.setPadding(0, 0, 0, 0);
            }
            ResizeableImageView imgView = (ResizeableImageView) result.findViewById(R.id.product_image);
            // In the MeCity project each image is forced to a square of one column width on a
            // drawable background; in other projects the background is set to 0, which is
            // transparent.
            if (Project.isMeCity()) {
                imgView.setSize(mColumnWidth, mColumnWidth);
                result.setBackgroundResource(R.drawable.wincrm_bg_cmmn_fv_5200_small_img);
                imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                result.setBackgroundColor(0);
            }
            TextView textview = (TextView) result.findViewById(R.id.product_name);
            String title = getItemTitle(position);
            if (!TextUtils.isEmpty(title)) {
                len = title.length();
                float ts = textview.getTextSize();
                // Estimates the title's width as its character count times the text size converted
                // as an SP value; for example, 6 characters at a size of 20 on a density-1 screen
                // give 120.
                float pixls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ts, mActivity.getResources().getDisplayMetrics());
                textWidth = len * pixls;
            }
            // With no parameter the row always shows the image and a single-line title, ellipsized
            // and capped at the image width minus 10.
            if (mParameter == null)  {
                imgView.setImageBitmap(getLoadedImage(position));
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setSingleLine(true);
                textview.setMaxWidth(getImageWidth() - 10);
                textview.setText(getItemTitle(position));
            } else {
                // Both views start hidden, and only parameter elements of type "I" or "T" make
                // them visible again; other types are ignored.
                imgView.setVisibility(View.GONE);
                textview.setVisibility(View.GONE);
                int n = mParameter.mParameters.size();

                for (int i = 0; i < n; i++) {
                    ResourceObjParameter.ParaElement paraEle = mParameter.mParameters.get(i);
                    if ("I".equals(paraEle.getType())) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageBitmap(getLoadedImage(position));
                    } else if ("T".equals(paraEle.getType())) {
                        float scale = mActivity.getResources().getDisplayMetrics().density;
                        imageWidth = getImageWidth();
                        // The text is shrunk only on density-1 screens when the estimate reaches
                        // the image width; with an image width of 100 and 6 characters, (100 - 20)
                        // / 6 is 13 by integer division, so the size becomes 13.5.
                        if (len > 0 && textWidth >= imageWidth && scale == 1) {
                            float text = (imageWidth - 20) / len;
                            float fPx = text * scale + 0.5f;
                            textview.setTextSize(fPx);
                        }
                        textview.setVisibility(View.VISIBLE);
                        textview.setSingleLine(true);
                        textview.setText(getItemTitle(position));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Initialized with the object, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHeadView.updateProfile();
        }
    };
}
