/*
 * Shows the children of a downloaded resource object as a grid of image-and-title tiles, with a
 * logout button in the title bar. onCreate inflates the layout and fixes the grid's padding and
 * spacing. When the base class reports a finished download, onResourceDownloadSuccess reads the
 * column count from the resource parameters, derives the column width, starts loading every
 * child's image and builds the adapter. Finished image loads and updateCurrentView only refresh
 * the adapter, or build it if it is missing. Tapping a tile navigates through NaviEngine, with a
 * score check on one project; logout asks for confirmation, sends protocol 140 and on success
 * removes the account and jumps to the login screen.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol140;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObjParameter;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.WinCRMApp;
import cyridex.net.zenvotro.wincrm.frame.activity.WinbaLoginActivity;

import org.json.JSONException;

public class FV_2001_GridFVView
        extends ResourceDownloaderBaseFVViewv
        implements View.OnClickListener {

    private static final String TAG = FV_2001_GridFVView.class.getSimpleName();

    private View mTotalView = null;
    private GridView mGridView = null;
    private FV_2001_GridView_Adapter mAdapter = null;
    private Button mBtnBaLogout;

    /**
     * Default column count, kept unless the resource parameters supply a "max" value that parses
     * as an int.
     */
    private int mNumColumn = 2;
    private Activity mActivity;
    private ResourceObjParameter mParameter = null;
    /**
     * Created on the first confirmed logout and reused after that; callback140 dismisses it.
     */
    private ProgressDialog mProDialog;

    /**
     * Reply handler for the logout request. Error code 0 removes the current account and forwards
     * to the login activity, finishing this one; any other code shows a failure toast from the
     * ForeTask's onFore.
     */
    WinProtocolBase.onResultCallback callback140 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int type, final Response response, String message) {
            // Dismissed unconditionally, which relies on the dialog having been created before the
            // request was sent.
            mProDialog.dismiss();
            if (response.mError == 0) {
                AccountHelper.getInstance(WinCRMApp.getApplication()).removeCurAccount();
                NaviEngine.doJumpForwardFinish(mActivity, new Intent(mActivity, WinbaLoginActivity.class));
            } else {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        WinToast.show(mActivity, R.string.chat_quit_fail);
                    }
                }.start();
            }
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mActivity = activity;
        mTotalView = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_2001_gride_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        mBtnBaLogout = (Button) mTotalView.findViewById(R.id.titleba_right_btn);
        mBtnBaLogout.setOnClickListener(this);
        TextView mTxtBaName = (TextView) mTotalView.findViewById(R.id.titleba_right_txt);
        String userName = AccountHelper.getInstance(mActivity).getUserName();
        mTxtBaName.setText(mActivity.getString(R.string.ba_name_label) + userName);
        // hide the back button.
        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        /* caculate the GridView properties */
        mGridView = (GridView) mTotalView.findViewById(R.id.gv_images);
        // These values feed the column-width formula in onResourceDownloadSuccess, so they must be
        // set before the download finishes.
        mPaddingSapce = 10;
        mVerSpace = 5;
        mHorSpace = 5;
        mGridView.setPadding(mPaddingSapce, mPaddingSapce, mPaddingSapce, mPaddingSapce);
        mGridView.setVerticalSpacing(mVerSpace);
        mGridView.setHorizontalSpacing(mHorSpace);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
        // Falls back to match-parent width margin params when the grid has none, so the zero
        // margins can still be applied.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(0, 0, 0, 0);
        mGridView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // The logout button is the only view that registers this listener.
        if (v == mBtnBaLogout) {
            // These dialogs are built on the activity context, which supplies the window token
            // they need to display.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
            .setMessage(R.string.chat_check_quit).setPositiveButton(
                    R.string.chat_forece_logout_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String baid = AccountHelper.getInstance(WinCRMApp.getApplication()).getBaid(null);

                            // The account's baid goes into the protocol 140 request together with
                            // the literal "1".
                            WinProtocol140 w140 = new WinProtocol140(
                                    WinCRMApp.getApplication(),
                                    "1", baid);
                            w140.setCallback(callback140);
                            // The progress dialog is created once and reused on later logout
                            // attempts. It exists before the request goes out, as the reply
                            // dismisses it.
                            if (mProDialog == null) {
                                mProDialog = new ProgressDialog(mActivity);
                                mProDialog.setCancelable(true);
                                mProDialog.setIndeterminate(false);
                            }
                            mProDialog.show();
                            w140.sendPostRequest(true);

                        }
                    }).setNegativeButton(R.string.chat_forece_logout_cancle, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    protected AdapterView<?> getLongPrsAdapterView() {
        // The grid is the adapter view the base class uses for long presses.
        return mGridView;
    }

    @Override
    protected DisplayImageOptions getImageLoaderOptions() {
        // Images are cached on disk, stretched exactly to the target size and decoded as full
        // 32-bit ARGB bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new SimpleBitmapDisplayer())
        .build();
        return options;
    }

    /**
     * Resolves the child at this position to a ResourceObject and loads its bitmap with the
     * current load type. Returns null when the child is missing from the database or its JSON
     * fails to parse, after logging the error.
     */
    public Bitmap loadImage(int position) {

        try {
            return loadBitmapByType(ResourceObject.get(mResObj.getChild(position)), getLoadImageType());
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
        // The adapter exists only after initView, so the first call builds it and later calls just
        // redraw the cells.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            initView();
        }
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // Redraws all cells so that each one picks up its newly loaded bitmap through
        // getLoadedImage.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // The ViewCreator is used only to pick the image load type for the screen width, then
        // released.
        ViewCreator viewCreator = new ViewCreator(this.mResObj, this.getScreenWidth());
        this.setLoadImageType(viewCreator.getLoadImageType());
        viewCreator.onDestroyViewCreator();

        initTitleBar(mResObj.getTitle());
        // The column count must be settled here, because the width calculation below divides by
        // it.
        initNumColumn();

        /** calculate and set the size of the product image */
        mColumnWidth = (this.getScreenWidth()
                - mPaddingSapce * 2
                - mHorSpace * (mNumColumn - 1))
                / mNumColumn;

        // Example: a 720 px screen with padding 10, spacing 5 and 2 columns gives (720 - 20 - 5) /
        // 2 = 347 by integer division. The height is set to 0 instead of being derived from the
        // width.
        setImageWidth(mColumnWidth);
        setImageHeight(0);
        // Loading starts before the adapter is built; loads that finish later refresh it through
        // onLoadImageComplete.
        this.loadAllChildsImage();

        initView();
    }

    /**
     * Reads "max" from the first parameter of type "I"; the column count changes only when that
     * value is non-empty and parses, and parse errors are logged.
     */
    private void initNumColumn() {
        mParameter = this.mResObj.getParam();
        if (mParameter != null) {
            ResourceObjParameter.ParaElement paraEle = null;
            int n = mParameter.mParameters.size();
            for (int i = 0; i < n; i++) {
                paraEle = mParameter.mParameters.get(i);
                // Breaking here leaves paraEle on the first "I" element. If none matches, paraEle
                // stays on the last element, and with an empty list it stays null.
                if ("I".equals(paraEle.getType())) {
                    break;
                }
            }

            if (paraEle != null) {
                String numColumn = paraEle.getValue("max");
                if (!TextUtils.isEmpty(numColumn)) {
                    try {
                        int num = Integer.parseInt(numColumn);
                        mNumColumn = num;
                    } catch (Exception e) {
                        WinLog.e(e);
                    }
                }
            }
        }
    }

    private int mColumnWidth = 0;
    private int mPaddingSapce = 0;
    private int mHorSpace = 0;
    private int mVerSpace = 0;

    /**
     * Builds a new adapter on every call, then sets the column count, the adapter and the item
     * click listener. It does nothing until onCreate has stored the activity.
     */
    private void initView() {
        if (mActivity != null) {

            mAdapter = new FV_2001_GridView_Adapter(mResObj, getResourceImageLoader(),
                    getLoadImageType());
            mGridView.setNumColumns(mNumColumn);

            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mActivity != null) {
                        try {
                            ResourceObject ro = ResourceObject.get(mResObj.getChild(position));
                            // On this project, a tile whose price exceeds the stored "root_score"
                            // int shows a message dialog instead of navigating. Example: price
                            // 120.0 with a score of 100 opens the dialog, while price 80.0
                            // navigates.
                            if (Project.isDihonet()) {
                                String targetTreeCode = ro.getTreeCode();

                                float fscore = ro.getResData().getPrice();
                                String score = "" + UtilsSharedPreference.getIntValue(mActivity, "root_score");
                                if (!TextUtils.isEmpty(score) && fscore > Float.parseFloat(score)) {
                                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                                    wdp.msgTxt = mActivity.getString(R.string.meber_point_little);
                                    WinDialogHelper.showMessageDialog(mActivity, wdp);
                                } else {
                                    // The tree code, SAP code, description, title and price travel
                                    // to NaviEngine in the bundle under these keys.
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
                                // Other projects navigate with no extra data.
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

    /**
     * Reuses a recycled cell when one is given, sizes the image per project, then shows the image
     * and title either by default or as the resource parameters direct.
     */
    public class FV_2001_GridView_Adapter
            extends ResourceBaseAdapter {

        FV_2001_GridView_Adapter(ResourceObject resobj, ResourceImageLoader imageloader,
                ResourceImageHelper.ResourceImageType loadtype) {
            super(resobj, imageloader, loadtype);
        }

        /**
         * These fields keep their values between getView calls, so an item with an empty title
         * sees len and textWidth from the previous title.
         */
        int imageWidth;
        int imageHeight;
        int len;
        float textWidth;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            if (convertView != null) {
                result = convertView;
            } else {
                result = mInflater.inflate(R.layout.wincrm_item_cmmn_2000_layout, null);
                result.setPadding(0, 0, 0, 0);
            }

            // Size for pic or top title
            ResizeableImageView imgView = (ResizeableImageView) result
                    .findViewById(R.id.product_image);

            // On this project the image is a square of the column width, centered inside a framed
            // background.
            if (Project.isMeCity()) {
                imgView.setSize(mColumnWidth, mColumnWidth);
                result.setBackgroundResource(R.drawable.wincrm_bg_cmmn_fv_5200_small_img);
                imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                result.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView textview = (TextView) result.findViewById(R.id.product_name);
            String title = getItemTitle(position);
            if (!TextUtils.isEmpty(title)) {
                len = title.length();
                // The estimated title width is the character count times the pixel text size
                // converted as if it were sp. Example: 10 characters at 24 px with a scaled
                // density of 1 give 240.
                float ts = textview.getTextSize();
                float pixls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ts,
                        mActivity.getResources().getDisplayMetrics());
                textWidth = len * pixls;
            }

            // Without parameters, every cell shows its image and a single-line title, ellipsized
            // at the end and capped at the image width minus 10.
            if (mParameter == null) {
                imgView.setImageBitmap(getLoadedImage(position));
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setSingleLine(true);
                textview.setMaxWidth(FV_2001_GridFVView.this.getImageWidth() - 10);
                textview.setText(getItemTitle(position));
            } else {
                // Both views start hidden. Each "I" element shows the image and each "T" element
                // shows the title, so any other type leaves them hidden.
                imgView.setVisibility(View.GONE);
                textview.setVisibility(View.GONE);
                ResourceObjParameter.ParaElement paraEle = null;
                int n = mParameter.mParameters.size();
                for (int i = 0; i < n; i++) {
                    paraEle = mParameter.mParameters.get(i);
                    if ("I".equals(paraEle.getType())) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageBitmap(getLoadedImage(position));
                    } else if ("T".equals(paraEle.getType())) {
                        float fPx = 0;
                        float scale = mActivity.getResources().getDisplayMetrics().density;

                        imageWidth = FV_2001_GridFVView.this.getImageWidth();
                        // textWidth>0 if( title is not null)
                        if (textWidth >= imageWidth) {

                            // The title shrinks only at a density of exactly 1 and only when its
                            // estimate reaches the image width. (imageWidth - 20) / len is integer
                            // division. Example: width 347 and 20 characters give 327 / 20 = 16,
                            // so the size becomes 16.5 sp.
                            if (scale == 1) { // android
                                // SP( scale not modify)
                                float text = (imageWidth - 20) / len;
                                fPx = text * scale + 0.5f;
                                textview.setTextSize(fPx);
                            }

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
}
