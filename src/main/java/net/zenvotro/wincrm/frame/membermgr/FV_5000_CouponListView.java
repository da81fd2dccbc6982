/*
 * Shows coupons as swipeable full-width image pages, one per child of the resource object, with a
 * circle indicator bound to the pager. After the download succeeds, onResourceDownloadSuccess
 * inflates one page for each child with an image URL, keyed by tree code in mPagerViewsMap, and
 * starts loading every URL. Each finished load calls initView, which binds bitmaps and click
 * listeners and copies the map's views into mPagerViews, the list the adapter reads. A page shows
 * the sub image once its coupon is marked used and the main image otherwise. Tapping an unused
 * coupon opens a code dialog, and a matching code marks it used and refreshes the pages.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObjData;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.CouponManager;
import net.zenvotro.component.widget.CirclePageIndicator;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

public class FV_5000_CouponListView extends ResourceDownloaderBaseFVViewv
{
    /**
     * Page views keyed by tree code; the LinkedHashMap keeps the order in which children were
     * visited in onResourceDownloadSuccess, and that becomes the page order.
     */
    private LinkedHashMap<String, View> mPagerViewsMap;
    /**
     * Copy of the map's values that CouponListAdapter indexes by position for count, add and
     * remove.
     */
    private List<View> mPagerViews;
    private CirclePageIndicator mIndicator;
    private CouponListAdapter mPagerAdapter;
    public ViewPager mViewPager;
    private View totalView;
    /**
     * Both image URLs of each coupon, keyed by tree code and written in onResourceDownloadSuccess.
     */
    private Map<String,ResUrls> allUrls;

    private CouponManager mCouponMgr;

    /**
     * Views and collections are built here before any download callback; the adapter starts with
     * an empty list, so the pager shows no pages until initView copies the map.
     */
    @Override
    public void onCreate(Activity actv, Bundle bd)
    {
        super.onCreate(actv, bd);
        totalView = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_5000_view_layout,null);
        mTitleBarView = (TitleBarView)totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mIndicator = (CirclePageIndicator) totalView.findViewById(R.id.indicator);
        mViewPager =(ViewPager) totalView.findViewById(R.id.viewPager);
        mPagerViews = new ArrayList<View>();
        mPagerViewsMap = new LinkedHashMap<String, View>();
        mPagerAdapter = new CouponListAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        allUrls = new HashMap<String, ResUrls>();
        mCouponMgr = CouponManager.getCouponManager(mActivity);
    }

    @Override
    public View getLayoutView()
    {
        return totalView;
    }


    /**
     * Releases the references to all page views held by both collections.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPagerViews.clear();
        mPagerViewsMap.clear();
    }

    @Override
    public void updateCurrentView() {
        this.initView();
    }

    /**
     * Rebinds every page's image and click listener, then syncs the adapter's list from the map;
     * while mResObj is null only the two notify calls run.
     */
    private void initView()
    {
        if(mResObj != null)
        {
            resetImgs();
            // The progress dialog is hidden while the list is still empty, which is the pass that
            // first copies pages in, or every pass if there are none.
            if(mPagerViews.size() == 0)
                hideProgressDialog();
            // The list is recopied only when the sizes differ, and values come in the map's
            // insertion order, so page positions follow child order.
            if(mPagerViews.size() != mPagerViewsMap.size())
            {
                mPagerViews.clear();
                mPagerViews.addAll(mPagerViewsMap.values());
            }

        }
        // Both notifications run even when nothing changed, so the pager and indicator refresh
        // after every image load.
        mPagerAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
    }

    /**
     * Children whose tree code has no page view (no URLs) are skipped, and so are those whose
     * record is missing or unparsable, which are only logged. For each remaining page it picks the
     * image type from the used state, attaches a new CouponClickListener that inflates its own
     * dialog view, and sizes the image to the screen width.
     */
    private void resetImgs() {
        // 有子节点 则循环遍历处理子节点
        List<String> childs = mResObj.getAllChilds();
        ResizeableImageView imageView;
        for (String child : childs) {
            ResourceObject ro = null;
            try {
                ro = ResourceObject.get(child);
                View tmpView = mPagerViewsMap.get(ro.getTreeCode());
                if(tmpView == null) continue;
                if(mActivity == null) continue;
                Bitmap bmp;
                // Used coupons show the ressub image and unused ones the res image, so marking a
                // coupon used and calling initView swaps its picture.
                if(mCouponMgr.isCouponUsed(ro.getTreeCode()))
                    bmp = loadBitmapByType(ro, ResourceImageHelper.ResourceImageType.ressub);
                else
                    bmp = loadBitmapByType(ro, ResourceImageHelper.ResourceImageType.res);
                imageView = (ResizeableImageView) tmpView.findViewById(R.id.imgView);
                imageView.setOnClickListener(new CouponClickListener(ro.getResData()));
                // When no bitmap is available yet, the view keeps its current content but still
                // gets the click listener.
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    // Height keeps the aspect ratio at full screen width, and multiplying before
                    // dividing keeps integer precision. For example, a 600x300 bitmap on a
                    // 1080-pixel screen gives 300*1080/600 = 540.
                    int height = bmp.getHeight()*getScreenWidth()/bmp.getWidth();
                    imageView.setSize(getScreenWidth(), height);
                }

            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            }catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    /**
     * Builds one page for each child with at least one non-empty URL and queues every non-empty
     * URL for download, so a child with both URLs adds two entries. A repeated tree code replaces
     * the earlier page view in the map and so yields one page.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        //对下载所有页面的响应数据进行处理
        ArrayList<String> tmpUrls = new ArrayList<String>();
        for(String s : mResObj.getAllChilds()) {
            ResourceObject obj = null;
            try {
                obj = ResourceObject.get(s);
                ResourceObjData objData = obj.getResData();
                if(objData == null)
                    continue;
                String url = objData.getResUrl();
                String subUrl =objData.getResSubUrl();
                if(TextUtils.isEmpty(url) && TextUtils.isEmpty(subUrl))
                    continue;
                if(!TextUtils.isEmpty(url))
                    tmpUrls.add(url);
                if(!TextUtils.isEmpty(subUrl))
                    tmpUrls.add(subUrl);
                ResUrls resUrls=new ResUrls(url,subUrl);
                allUrls.put(obj.getTreeCode(), resUrls);
                // Page views are created blank here; resetImgs fills them once bitmaps can be
                // loaded.
                mPagerViewsMap.put(obj.getTreeCode(), mInflater.inflate(R.layout.wincrm_item_mmbr_5000_coupon,null));
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            }catch (JSONException e) {
                WinLog.e(e);
            }
        }
        // Each finished download reports back through onLoadImageComplete.
        loadAllImageByUrl(tmpUrls);
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap bitmap) {
        // 加载失败的结果码不刷新，其余情况显示完整图片
        if (resultcode != 161 && resultcode != 160)
        {
            // A single successful load rebinds all pages, not only the one for imageUri.
            initView();
        }
    }

    /**
     * Holder pairing a coupon's main and sub image URLs; either one may be empty.
     */
    static class ResUrls {

        public String url;
        public String subUrl;

        public ResUrls(String url, String subUrl) {
            this.url = url;
            this.subUrl = subUrl;
        }
    }

    /**
     * Serves views straight from mPagerViews through the View-container overloads, and each page's
     * object is its own view, which isViewFromObject checks by identity. saveState returns null,
     * so no pager state is saved or restored.
     */
    class CouponListAdapter extends PagerAdapter
    {
        /**
         * Removes by position from the current list, so the list must not have changed since that
         * item was instantiated.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView(mPagerViews.get(position));
        }

        @Override
        public void finishUpdate(View container)
        {

        }

        @Override
        public int getCount()
        {
            return mPagerViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager)container).addView(mPagerViews.get(position));
            return mPagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }
    }

    /**
     * Handles a tap on one coupon page; the dialog body is inflated and filled once in the
     * constructor and reused for every tap on this listener.
     */
    class CouponClickListener implements View.OnClickListener
    {
        private TextView titleTv;
        private TextView desTv;
        private EditText pwdEt;
        private ResourceObjData mObjData;
        private View mView;

        public CouponClickListener(ResourceObjData objData)
        {
            mObjData = objData;
            mView = LayoutInflater.from(mActivity).inflate(R.layout.wincrm_dlg_use_coupon_layout, null);
            titleTv = (TextView) mView.findViewById(R.id.use_coupon_title);
            titleTv.setText(mObjData.getName());
            desTv = (TextView) mView.findViewById(R.id.use_coupon_des);
            String desc = mObjData.getDesc();
            // Turns literal backslash-r and backslash-n sequences in the description into real
            // line breaks; a null description is passed through unchanged.
            if(desc != null)
                desc = desc.replace("\\r", "\r").replace("\\n","\n");
            desTv.setText(desc);
            pwdEt = (EditText)mView.findViewById(R.id.use_coupon_pwd_et);
        }

        @Override
        public void onClick(View v)
        {
            // Taps on a coupon already marked used do nothing.
            if(!mCouponMgr.isCouponUsed(mObjData.getTreeCode()))
            {
                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                wdp.mMainView = mView;
                wdp.okBtnTxt = mActivity.getString(R.string.submit);
                wdp.okOnClick = new WinDialog.WinDialogOnClick() {
                    @Override
                    public void OnClick(WinDialog dialog) {
                        String pwd = pwdEt.getText().toString().trim();
                        // The trimmed entry must equal the record's SAP code exactly; dismiss is
                        // called only on a match, and a mismatch shows an error toast.
                        if(pwd.equals(mObjData.getSapCode())) {
                            dialog.dismiss();
                            mCouponMgr.setCouponUsed(mObjData.getTreeCode());
                            WinStatUtils.AddClickEvent(mActivity, "FC_GET_COUPON", mObjData.getName());
                            // initView swaps this page to the used image, and the field is cleared
                            // afterwards so a reopened dialog starts empty.
                            initView();
                            WinToast.show(mActivity, mActivity.getString(R.string.mmbr_coupon_used_succ, mObjData.getName()));
                            pwdEt.getText().clear();
                        } else {
                            WinToast.show(mActivity, mActivity.getString(R.string.mmbr_coupon_err_pwd, mObjData.getName()));
                        }
                    }
                };
                // Cancelling also clears the entry, because mView and its text field are shared
                // across every opening of this dialog.
                wdp.onCancel = new Runnable() {
                    @Override
                    public void run() {
                        pwdEt.getText().clear();
                    }
                };
                WinDialogHelper.showConfirmDialog(mActivity, wdp);
            }
        }
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
