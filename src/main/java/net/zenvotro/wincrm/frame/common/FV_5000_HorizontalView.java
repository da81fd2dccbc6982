/*
 * Shows a resource's child images as swipeable full-width pages. Each distinct image URL gets one
 * page, with either a "current/total" counter or a dot indicator, an optional timed auto-advance,
 * and actions on the shown page: favorite, code jump, vote and chat send. onCreate wires the
 * layout and adapter. onResourceDownloadSuccess then builds one page view per URL and starts image
 * loading and the carousel. Later image-load callbacks call initView, which fills the pager's list
 * from the map once. The map, mPagerViews and mPageChildIndex share one order, so page position p
 * always means child mPageChildIndex[p]. Protocol replies come back through mUpdateHandler into
 * onUnhandledMessage, and vote replies come back through ResultHandler.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.p1xx.WinProtocol197;
import net.zenvotro.component.protocol.p1xx.WinProtocol198;
import net.zenvotro.component.protocol.p4xx.WinProtocol428;
import net.zenvotro.component.resmgr.db.TreeCodeFavoriteRecord;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObjAction;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.CirclePageIndicator;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.TouchImageView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two action icons, sp2 and vote, and tells them apart by
 * reference in onClick.
 */
public class FV_5000_HorizontalView extends ResourceDownloaderBaseFVViewv implements
        View.OnClickListener
{
    /**
     * Text guide: a "current/total" counter, with the indicator's bottom view hidden.
     */
    private static final int GUIDE_TXT = 0;
    /**
     * Dot guide: the indicator's bottom view is shown instead of the text counter; it is chosen
     * only under the Project.isMeCity() flag.
     */
    private static final int GUIDE_DOT = 1;
    private ViewCreator mViewCreator;
    /**
     * Keyed by image URL, so a later child whose URL is already present gets no page of its own;
     * insertion order lets values() line up with mPageChildIndex.
     */
    private LinkedHashMap<String, View> mPagerViewsMap = new LinkedHashMap<String, View>();
    /** Child index whose URL created each page, in page order. */
    private List<Integer> mPageChildIndex = new ArrayList<Integer>();
    private TextView mCurrentText;
    private TextView mTotalCount;
    private LinearLayout mPagenumberTotallayout;
    /**
     * The 1-based page number text; it starts as a single space until resetImgs sets it.
     */
    private String mOriginalNum = " ";
    private View totalView;
    private CirclePageIndicator mIndicator;
    public ViewPager mViewPager;
    private FV_5000_HorizontalView_Adapter mPagerAdapter;
    /**
     * Stays empty until initView copies in the map values, so the adapter reports zero pages
     * before then.
     */
    private List<View> mPagerViews;
    private ImageView mSp2Img;
    private ImageView mVoteImg;
    private Context mContext = null;
    private ResultHandler mResultHandler428 = null;
    /**
     * Turns a vote reply code into a toast: 0 shows the success string, and any other code shows
     * ErrorInfoConstants' message for that code.
     */
    private static class ResultHandler extends Handler
    {
        private Activity mActivity;

        public ResultHandler(Activity activity)
        {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    WinToast.show(mActivity.getApplicationContext(), R.string.qa_vote_success);
                    break;
                default:
                    WinToast.show(mActivity.getApplicationContext(), ErrorInfoConstants.getErrMsg(msg.what));
                    break;
            }
        }
    }
    private int mGuideType = GUIDE_TXT;
    @Override
    public void onCreate(Activity activity, Bundle args)
    {
        super.onCreate(activity, args);
        mContext = activity.getApplicationContext();
        totalView = mInflater.inflate(R.layout.wincrm_acvt_cmmn_fv_5000_view_layout, null);
        mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mViewPager = (ViewPager) totalView.findViewById(R.id.viewPager);
        mPagerViews = new ArrayList<View>();
        mPagerAdapter = new FV_5000_HorizontalView_Adapter();
        mViewPager.setAdapter(mPagerAdapter);
        mSp2Img = (ImageView) totalView.findViewById(R.id.sp2);
        mVoteImg = (ImageView) totalView.findViewById(R.id.vote);
        mSp2Img.setOnClickListener(this);
        mVoteImg.setOnClickListener(this);
        // Built here with the hosting activity so vote toasts can use its application context.
        mResultHandler428 = new ResultHandler(activity);
        if (Project.isMeCity())
        {
            mGuideType = GUIDE_DOT;
        }
        initGuide();
        // Chat mode is read only when the caller passes "chat_promotion"; the customer id comes
        // from the same bundle and stays null otherwise.
        if (args.containsKey("chat_promotion"))
        {
            mChatPromotion = args.getString("chat_promotion");
            mCustomerId = args.getString("customerId");
        }
    }

    @Override
    protected void onExecuteAction(ResourceObject ro)
    {
        // Collect actions are handled locally only under the PGeBook flag; every other non-null
        // action goes to the base class, and a null one is ignored.
        if (Project.isPGeBook() && ro != null && ro.getAction().getExecuteType()== ResourceObjAction.ActionExecuteType.collect)
        {
            if(mResObj != null)
            {
                // The pager position is mapped back to a child index. For example, if children 0
                // and 1 share a URL, page 1 shows child 2, so mPageChildIndex.get(1) returns 2.
                int nodeId = mViewPager.getCurrentItem();
                String treeCode = mResObj.getChild(mPageChildIndex.get(nodeId));
                TreeCodeFavoriteRecord tcfr = new TreeCodeFavoriteRecord();
                tcfr.isExist(treeCode);
                boolean collected = tcfr.isExist(treeCode);
                // An already-favorited tree code only shows the repeat toast and writes nothing.
                if(collected)
                {
                    WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_repeat);
                } else
                {
                    // A successful insert is also recorded as a click event under this view's name
                    // and the resource's center title.
                    boolean result  = tcfr.addToTable(treeCode);
                    if(result)
                    {
                        WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_succ);
                        WinStatUtils.AddClickEvent(
                                    mActivity.getApplicationContext(),
                                    "FV_5000_HorizontalView", mResObj.getTitle().getCenterTitle());
                    } else {
                        WinToast.show(mActivity.getApplicationContext(), R.string.mmbr_collect_fail);
                    }
                }
            }
        }
        else if (ro != null)
        {
            super.onExecuteAction(ro);
        }
    }
    /**HorizontalView Guide Layout*/
    private void initGuide()
    {
        mPagenumberTotallayout = (LinearLayout) totalView.findViewById(R.id.pagenumberpercent);
        // INVISIBLE rather than GONE keeps the counter's space in the layout until resetImgs
        // decides to show it.
        mPagenumberTotallayout.setVisibility(View.INVISIBLE);
        mCurrentText = (TextView) totalView.findViewById(R.id.currentnumber); 
        mTotalCount = (TextView) totalView.findViewById(R.id.totalnumber);

        RelativeLayout mControllRelative = (RelativeLayout) totalView.findViewById(R.id.horizontalviewcontrolllayout);

        // Raises the arrow and indicator layer above the pager so it stays on top and can receive
        // taps.
        mControllRelative.bringToFront();

        mIndicator = (CirclePageIndicator)totalView.findViewById(R.id.indicator);

        ImageView imageLeft = (ImageView)totalView.findViewById(R.id.leftcontorller);

        ImageView imageRight = (ImageView)totalView.findViewById(R.id.rightcontroller);

        // The indicator takes over the left and right arrow images and the current-number text.
        mIndicator.setLeftImageClick(imageLeft);
        mIndicator.setRightImageClick(imageRight);

        mIndicator.setBottomCurrentView(mCurrentText);

        // The text guide hides the indicator's bottom view; the dot guide shows it, and under the
        // MeCity flag it also switches the selected style and indicator colour.
        if(mGuideType == GUIDE_TXT)
        {
            mIndicator.setBottomViewVisiable(false);
        } else {
            mIndicator.setBottomViewVisiable(true);
            if(Project.isMeCity())
            {
                mIndicator.setSelectedType(1);
                mIndicator.setIndicatorColor(Color.parseColor("#BEBEBE"));
            }
        }
    }

    @Override
    public View getLayoutView()
    {
        return totalView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        View v;
        // Recycles the bitmap shown in every page view, whether or not it is attached to the pager
        // right now, before the collections are dropped.
        Iterator<Map.Entry<String, View>> iter = mPagerViewsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, View> entry = iter.next();
            v = entry.getValue();
            TouchImageView img = (TouchImageView) v.findViewById(R.id.imgView);
            if(img != null)
            {
                Drawable drawable = img.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable)
                {
                   BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                   Bitmap bitmap = bitmapDrawable.getBitmap();
                   if (bitmap != null && !bitmap.isRecycled())
                   {
                       bitmap.recycle();
                   }
               }
            }
        }
        // The lists are emptied and then set to null, so nothing keeps the inflated page views
        // alive after destroy.
        mPagerViews.clear();
        mPagerViewsMap.clear();
        mPagerViews = null;
        mPagerViewsMap = null;
        if (mViewCreator != null)
        {
            mViewCreator.onDestroyViewCreator();
        }
        // Passing null removes every pending callback and message, which includes any scheduled
        // carousel step.
        if(mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void updateCurrentView()
    {
        initView();
    }

    private void initView()
    {
        resetImgs();
        // The first refresh after the pages exist fills mPagerViews from the map and binds the
        // indicator; every later call only asks the pager to rebind.
        if (mResObj != null && mPagerViews.size() == 0)
        {
            mPagerViews.addAll(mPagerViewsMap.values());
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.setViewPager(mViewPager);
            mIndicator.notifyDataSetChanged();  
            // The progress dialog is dismissed only on that first fill.
            hideProgressDialog();
        } else
        {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void resetImgs()
    {
        // Shows the counter only for the text guide and only when there is more than one child.
        // For example, current item 0 with 3 children shows "1" and "/3". The total is the child
        // count.
        if (mResObj.getAllChilds().size() > 1 && mGuideType == GUIDE_TXT)
        {
            mPagenumberTotallayout.setVisibility(View.VISIBLE);
            mOriginalNum = mViewPager != null ? String.valueOf(mViewPager.getCurrentItem() + 1) : "1";
            mCurrentText.setText(mOriginalNum);
            mTotalCount.setText("/" + mResObj.getAllChilds().size());
        } 
    }

    @Override
    protected void onResourceDownloadSuccess()
    {
        // The ViewCreator is sized to the screen width and decides which image variant URL is used
        // for page keys, loading and display alike.
        mViewCreator = new ViewCreator(mResObj, mActivity.getScreenWidth());
        setLoadImageType(mViewCreator.getLoadImageType());
        for (int i = 0; i < mResObj.getAllChilds().size(); i++)
        {
            try
            {
                // The same URL derivation is repeated in instantiateItem, so a page can only be
                // found again if this type and lookup give the same string.
                String url = ResourceImageHelper.getImageUrl(ResourceObject.get(mResObj.getChild(i)), mViewCreator.getLoadImageType());
                if(!mPagerViewsMap.containsKey(url))
                {
                    mPagerViewsMap.put(url, mInflater.inflate(R.layout.wincrm_item_cmmn_gift_layout, null));
                    // The child index is recorded only when a new page is created, which keeps the
                    // index list in the same order as the map.
                    mPageChildIndex.add(i);
                }
            } catch (TreeCodeRecord.NotExistInDBException e)
            {
                // A child that fails lookup or parsing gets no page and no index entry, so the two
                // collections stay aligned.
                WinLog.e(e);
            } catch (JSONException e)
            {
                WinLog.e(e);
            }
        }   
        loadAllChildsImage();
        if(mResObj != null)
        {
            // the price field holds the carousel interval in seconds
            float price = mResObj.getResData().getPrice();
            // The resource's price is read as seconds. For example, 2.5 gives mDelay = 2500 ms;
            // zero or a negative value leaves mDelay at its default 0, and the carousel stays off.
            if(price > 0)
            {
                mDelay = (long)(price * 1000);
            }
        }
        setCarousel();
        
    }
    /**
     * A value of 0 disables every carousel start and stop.
     */
    private long mDelay;
    private Runnable mCarouselRunn = new Runnable(){
        @Override
        public void run() {
            int position = mViewPager.getCurrentItem();
            int next = position + 1;
            // Wraps from the last page back to the first. With 4 pages, position 3 advances to 0.
            if(position == mPagerAdapter.getCount() - 1)
            {
                next = 0;
            }
            mViewPager.setCurrentItem(next, true);
            // Reschedules itself, so it keeps running until the runnable is removed from the
            // handler.
            mHandler.postDelayed(this, mDelay);
        }
    };
    private void setCarousel(){
        if(mDelay > 0)
        {
            // Removing the runnable first means repeated starts, such as onResume followed by
            // onShow, leave only one pending step.
            mHandler.removeCallbacks(mCarouselRunn);
            mHandler.postDelayed(mCarouselRunn, mDelay);
        }
    }
    private void stopCarousel(){
        if(mDelay > 0)
        {
            mHandler.removeCallbacks(mCarouselRunn);
        }
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
    {
        // Any result code other than 161 and 160 refreshes the pager through initView.
        if(resultcode != 161 && resultcode != 160){
            initView();
        }
    }

    @Override
    protected void initTitleBar(ResourceObjTitle title) {
        super.initTitleBar(title);
        if (Project.isLoreal()) {
            // Under the Loreal flag and only for FC code "FC_3100", a non-empty right title
            // becomes a visible right button.
            if ("FC_3100".equals(mFcCode) && (title != null)) {
                String righTitle = title.getRightTitle();
                if (!TextUtils.isEmpty(righTitle)) {
                    mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                    mTitleBarView.setRightBtnTitle(title.getRightTitle());
                }
            }
        }
        // In chat mode, the right button sends the current page instead.
        if (CHAT.equals(mChatPromotion)) {
            mTitleBarView.setRightBtnVisiable(View.VISIBLE);
            mTitleBarView.setRightBtnTitle(mContext.getResources().getString(R.string.chat_send));
            mTitleBarView.setRightBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int item = mViewPager.getCurrentItem();
                    ResourceObject resourceObject = null;
                    try {
                        resourceObject = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(item)));
                    } catch (TreeCodeRecord.NotExistInDBException e1) {
                        WinLog.e(e1);
                    } catch (JSONException e1) {
                        WinLog.e(e1);
                    }

                    // With no resource or an empty description, the page's image URL is stored in
                    // TempData under "promotion_url" and the activity finishes.
                    if (resourceObject == null || TextUtils.isEmpty(resourceObject.getResData().getDesc())) {
                        TempData.put("promotion_url", ResourceImageHelper.getImageUrl(resourceObject, mViewCreator.getLoadImageType()));
                        mActivity.finish();
                    } else { 
                        // Otherwise protocol 198 is sent with the description and customer id. Its
                        // reply is posted to mUpdateHandler with the protocol type as what, the
                        // error as arg1 and the content as obj, for onUnhandledMessage to handle.
                        // Without a customer id, nothing is sent.
                        if (mCustomerId != null) {
                            WinProtocol198 winProtocol198 = new WinProtocol198(mActivity, resourceObject.getResData().getDesc(), mCustomerId);
                            winProtocol198.setCallback(new WinProtocolBase.onResultCallback() {

                                @Override
                                public void onProtocolResult(int type, Response response, String message) {
                                    Message msg = mUpdateHandler.obtainMessage(type);
                                    msg.arg1 = response.mError;
                                    msg.obj = response.mContent;
                                    mUpdateHandler.sendMessage(msg);
                                }
                            });
                            winProtocol198.sendRequest(true);
                            showProgressDialog();
                        }                     
                    }
                }
            });
        }
    }

    /**
     * Voting needs a signed-in user: with no user info the click does nothing, and otherwise
     * protocol 428 is sent with the current page's tree code and the user id.
     */
    private void onVoteClick() {
        WinUserManager userManager = new WinUserManager(mActivity.getApplicationContext());
        WinUserInfo usr = userManager.getUserInfo();
        if (usr != null) {
            String uid = usr.getId();
            WinProtocol428 protocol = new WinProtocol428(mContext, getTreeCode(), "393", uid);
            protocol.setCallback(callback_428);
            protocol.sendRequest(true);
        }
    }
    /**
     * Resolves the current page's child and returns its tree code, or null when there is no
     * resource or the lookup throws.
     */
    private String getTreeCode(){
        String result = null;
        if (mResObj != null) {
            int nodeId = mViewPager.getCurrentItem();
            try {
                result = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(nodeId))).getTreeCode();
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return result;
    }
    /**
     * Same lookup as getTreeCode, returning the child's SAP code; the sp2 icon depends on it and
     * the code jump uses it.
     */
    private String getSpaCode(){
        String result = null;
        if (mResObj != null) {
            int nodeId = mViewPager.getCurrentItem();
            try {
                result = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(nodeId))).getResData().getSapCode();
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return result;
    }
    /**
     * Same lookup again, returning the child's serial, which controls whether the vote icon is
     * shown.
     */
    private String getSerialCode(){
        String result = null;
        if (mResObj != null) {
            int nodeId = mViewPager.getCurrentItem();
            try {
                result = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(nodeId))).getResData().getSerial();
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return result;
    }
    /**
     * Only non-negative error codes reach ResultHandler, so negative codes produce no toast.
     */
    WinProtocolBase.onResultCallback callback_428 = new WinProtocolBase.onResultCallback() {
        @Override
        public void onProtocolResult(int type, Response response, String message) {
            if(response.mError >= 0)
            {
                mResultHandler428.sendEmptyMessage(response.mError);
            }
        }
    };
    private String mChatPromotion = null;
    private String mCustomerId = null;
    private final static String CHAT = "chat";
    /**
     * Serves the views in mPagerViews and uses mPageChildIndex to find the child each position
     * shows.
     */
    class FV_5000_HorizontalView_Adapter extends PagerAdapter
    {
        @Override
        public void destroyItem(View container, int position, Object object) {
            // Recycles and clears the page's bitmap before detaching it; the view itself stays in
            // the list and map, and instantiateItem loads its image again.
            TouchImageView img = (TouchImageView) mPagerViews.get(position).findViewById(R.id.imgView);
            if (img != null)
            {
               Drawable drawable = img.getDrawable();
               if (drawable != null && drawable instanceof BitmapDrawable)
               {
                  BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                  Bitmap bitmap = bitmapDrawable.getBitmap();
                  if (bitmap != null && !bitmap.isRecycled())
                  {
                      bitmap.recycle();
                  }
              }
              img.setImageBitmap(null);
            }
            ((ViewPager) container).removeView(mPagerViews.get(position));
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
            try {
                final ResourceObject ro = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(position)));
                String url = ResourceImageHelper.getImageUrl(ro, mViewCreator.getLoadImageType());
                View tmpView = mPagerViewsMap.get(url);
                // The click and image are bound only when the URL maps to a view and the activity
                // is still set.
                if (tmpView != null && mActivity != null)
                {
                    TouchImageView imageView = (TouchImageView) tmpView.findViewById(R.id.imgView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                    
                        @Override
                        public void onClick(View arg0) {
                            NaviEngine navi = new NaviEngine(mResObj,ro, mActivity);
                            navi.doAction();
                        
                        }
                    });
                    displayImageByType(ro, mViewCreator.getLoadImageType(), imageView);
                }
                ((ViewPager) container).addView(mPagerViews.get(position));
                // Under the PGeBook flag the sp2 icon is shown only when a SAP code exists, and
                // the vote icon only when the serial is empty; both read the pager's current item.
                if (Project.isPGeBook())
                {
                    String spa = getSpaCode();
                    String serial = getSerialCode();
                    if(TextUtils.isEmpty(spa))
                    {
                        mSp2Img.setVisibility(View.GONE);
                    } else {
                        mSp2Img.setVisibility(View.VISIBLE);                   
                    }
                    if(TextUtils.isEmpty(serial))
                    {
                        mVoteImg.setVisibility(View.VISIBLE);
                    } else {
                        mVoteImg.setVisibility(View.GONE);                   
                    }
                }
            } catch (TreeCodeRecord.NotExistInDBException e)
            {
                WinLog.e(e);
            } catch (JSONException e)
            {
                WinLog.e(e);
            }
            return mPagerViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are identified by the view object itself, because instantiateItem returns the
            // view.
            return view == object;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }
        @Override
        public Parcelable saveState()
        {
            // Returning null means the pager restores no adapter state.
            return null;
        }
        @Override
        public void startUpdate(View container)
        {
        }
    }
    @Override
    public void onClick(View v)
    {
        if(mSp2Img == v)
        {
            new NaviTreecodeJump(mActivity).doJump(getSpaCode());
        }
        else if(mVoteImg == v)
        {
            onVoteClick();
        }
    }
    @Override
    protected void onUnhandledMessage(Message msg)
    {
        try {
            int item = mViewPager.getCurrentItem();
            final ResourceObject resourceObject = ResourceObject.get(mResObj.getChild(mPageChildIndex.get(item)));
            hideProgressDialog();
            // A successful 197 reply stores the page's image URL under "promotion_url" and
            // finishes the activity.
            if (msg.what == 197) {
                if (msg.arg1 == 0) {
                    TempData.put("promotion_url", ResourceImageHelper.getImageUrl(resourceObject, mViewCreator.getLoadImageType()));
                    mActivity.finish();
                }
            } else if (msg.what == 198) {
                if (msg.arg1 == 0) {
                    // A successful 198 reply whose JSON "type" is "1" sends protocol 197 with the
                    // page's tree code, the account id, the customer id and the name, routed back
                    // here the same way. Any other type shows the coupon-sent dialog.
                    if ("1".equals((new JSONObject((String)msg.obj)).getString("type"))) {                            
                        WinProtocol197 winProtocol197 = new WinProtocol197(mActivity, resourceObject.getResData().getTreeCode(), AccountHelper.getInstance(mContext).getBaid(null), mCustomerId, resourceObject.getResData().getName());
                        winProtocol197.setCallback(new WinProtocolBase.onResultCallback() {
                            @Override
                            public void onProtocolResult(int type, Response response, String message) {
                                Message msg = mUpdateHandler.obtainMessage(type);
                                msg.arg1 = response.mError;
                                msg.obj = response.mContent;
                                mUpdateHandler.sendMessage(msg);
                            }
                        });
                        winProtocol197.sendRequest(true);
                        showProgressDialog();
                    } else {
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = mActivity.getString(R.string.mmbr_loreal_coupon_sent);
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                } else {
                    // A failed 198 reply shows the error text for its code, or the check-in
                    // failure string when that text is empty.
                    String errMsg = ErrorInfoConstants.getErrMsg(msg.arg1);
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = mActivity.getResources().getString(R.string.mmbr_checkin_fail);
                    }
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = errMsg;
                    WinDialogHelper.showMessageDialog(mActivity, wdp);
                }
            }
        } catch (JSONException e) {
            WinLog.e(e);
        } catch (TreeCodeRecord.NotExistInDBException e) {
            WinLog.e(e);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing or hiding stops auto-advance; onResume and onShow restart it through
        // setCarousel.
        stopCarousel();
    }
    @Override
    public void onHide() {
        super.onHide();
        stopCarousel();
    }
    @Override
    public void onResume() {
        super.onResume();
        setCarousel();
    }
    @Override
    public void onShow() {
        super.onShow();
        setCarousel();
    }
}
