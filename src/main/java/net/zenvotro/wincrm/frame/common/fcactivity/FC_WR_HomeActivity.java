/*
 * Builds a home page list from a downloaded item list. on399ResourceDownloadSuccess sorts items by
 * type code into carousel, brand, headline and banner groups, hands the first three to
 * HomePageViewCreator as a list header, and shows the banners as list rows through ProAdapter. The
 * resume, pause and destroy callbacks start, stop and release the carousel only once creator
 * exists, which happens after data has arrived. Tapping a banner row navigates by its brand and
 * common tree code, or else by its own tree code.
 */
package net.zenvotro.wincrm.frame.common.fcactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.ResourceDownloader399BaseActivity;
import net.zenvotro.wincrm.frame.common.fcactivity.adapter.ProAdapter;

/**
 * 399首页
 *
 */

public class FC_WR_HomeActivity extends ResourceDownloader399BaseActivity  implements AdapterView.OnItemClickListener {

    private Activity mActivity;

    private XListView4Chat mList;

    private HomePageViewCreator creator;

    private ProAdapter adapter;

    private List<Data399Item> mCarouselImg;

    private List<Data399Item> mBrandCategory;

    private List<Data399Item> mHeadLines;

    private List<Data399Item> mBanner;

    /**
     * Type codes that pick an item's group; items with any other type are skipped.
     */
    private static final String ITEM_CAROUSE_TYPE = "2";

    private static final String ITEM_BRAND_TYPE = "3";

    private static final String ITEM_HEADLINE_TYPE = "4";

    private static final String ITEM_BANNER_TYPE = "5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_wr_home_layout);
        mActivity = this;
        this.mTitleBarView = (TitleBarView)this.findViewById(R.id.title_bar);
        mList = (XListView4Chat) findViewById(R.id.homeContentXVC);
        mCarouselImg = new ArrayList<Data399Item>();
        mBrandCategory = new ArrayList<Data399Item>();
        mHeadLines = new ArrayList<Data399Item>();
        mBanner = new ArrayList<Data399Item>();
        setImageWidth(mScreenWidth);
        // The adapter wraps mBanner, the same list filled after the download, and is attached to
        // the list only then.
        adapter = new ProAdapter(mActivity,mBanner);
        // Both pull gestures are off, so the list is never reloaded or paged from here.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
        mList.setOnItemClickListener(this);

    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (creator != null) {
            // 停止轮播图
            creator.stopCarousel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (creator != null) {
            // 轮播图
            creator.setCarousel();
        }
        // Set on every resume; image loading pauses while the list scrolls or flings.
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (creator != null) {
            // 释放图片视图
            creator.OnViewDestroy();
        }
    }


    @Override
    protected void on399ResourceDownloadSuccess() {
        // An empty download shows the empty image and returns without building a header or
        // attaching the adapter.
        if(UtilsCollections.isEmpty(mData399Entity.list)){
            this.findViewById(R.id.empty_iv).setVisibility(View.VISIBLE);
        }else{
            for (Data399Item item : mData399Entity.list) {
                if(item.type.equals(ITEM_CAROUSE_TYPE)){
                    mCarouselImg.add(item);
                }else if(item.type.equals(ITEM_BRAND_TYPE)){
                    mBrandCategory.add(item);
                }else if(item.type.equals(ITEM_HEADLINE_TYPE)){
                    mHeadLines.add(item);
                }else if(item.type.equals(ITEM_BANNER_TYPE)){
                    mBanner.add(item);
                }
            }
            creator = new HomePageViewCreator();
            // Items were present but none had a known type code, so the empty image is shown
            // instead of a header.
            if (UtilsCollections.isEmpty(mCarouselImg) && UtilsCollections.isEmpty(mBrandCategory) &&
                    UtilsCollections.isEmpty(mHeadLines) && UtilsCollections.isEmpty(mBanner)) {
                this.findViewById(R.id.empty_iv).setVisibility(View.VISIBLE);
            } else {
                mList.addHeaderView(creator.creator(this, mInflater));
                if(UtilsCollections.isEmpty(mBanner)){
                    // 8 is the value of View.GONE; the recommendation section is hidden when there
                    // are no banners.
                    creator.setRecommendLayoutVis(8);
                }
                creator.startViewCreator(mCarouselImg,mBrandCategory,mHeadLines);
                this.findViewById(R.id.empty_iv).setVisibility(View.GONE);
            }
            mList.setAdapter(adapter);
            adapter.setDataSource(mBanner);
            hideProgressDialog();
        }
    }

    @Override
    protected void initBeforeResourceDownloadSuccess() {
        // The data source key is the sap code of the resource's data.
        mDataSrc = mResObj.getResData().getSapCode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is narrowed to int and must index mBanner; negative or too large ids are ignored,
        // e.g. with 3 banners an id of 3 does nothing.
        int temId = (int) id;
        if(temId>(mBanner.size()-1)||temId<0||UtilsCollections.isEmpty(mBanner)){
            return;
        }

        Data399Item item = mBanner.get((int) id);
        // Brand code plus common tree code wins: both go into a bundle with param1 as the title,
        // and the jump targets commonTreeCode; otherwise a non-empty treecode is used, and with
        // neither the tap does nothing.
        if (!TextUtils.isEmpty(item.brandCode) && !TextUtils.isEmpty(item.commonTreeCode)) {
            NaviTreecodeJump jump = new NaviTreecodeJump(mActivity);
            Bundle bundle = new Bundle();
            bundle.putString("brandCode", item.brandCode);
            bundle.putString("commonTreeCode", item.commonTreeCode);
            bundle.putString("title",item.param1);
            jump.setExtraBundle(bundle);
            jump.doJump(item.commonTreeCode);
        } else if (!TextUtils.isEmpty(item.treecode)) {
            NaviTreecodeJump.jumpByTreecode(mActivity, item.treecode);
        }
    }
}
