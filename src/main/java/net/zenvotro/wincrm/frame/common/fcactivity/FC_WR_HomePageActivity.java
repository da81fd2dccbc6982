/*
 * Builds a home page whose list rows are groups of downloaded items keyed by lowercase type code.
 * on399ResourceDownloadSuccess collects the distinct types other than "1", getDataForItem fills
 * mProdDatas with one group per type, and updateView passes the map to ProHomeAdapter. Once the
 * adapter reports its images loaded, the view-pager and headline holders are kept so resume, pause
 * and destroy can start, stop and release their carousels. A scroll listener fades in the title
 * bar background as the first rows scroll away.
 */
package net.zenvotro.wincrm.frame.common.fcactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.xlistview.XListView4Chat;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.ResourceDownloader399BaseActivity;
import net.zenvotro.wincrm.frame.common.fcactivity.adapter.ProHomeAdapter;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeHeadLine;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeViewPage;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.ILoadComplete;

/**
 * 首页
 * 
 * 
 */

public class FC_WR_HomePageActivity extends ResourceDownloader399BaseActivity {

    /**商品数据*/
    private LinkedHashMap<String, List<Data399Item>> mProdDatas = new LinkedHashMap<String, List<Data399Item>>();
    private ProHomeAdapter mAdapter;
    private List<Data399Item> mHomeDataList;
    /**
     * Items already placed in a group; it is not cleared between getDataForItem calls.
     */
    private List<Data399Item> mTempBoxList = new ArrayList<Data399Item>();
    /**
     * Distinct lowercase type codes, excluding "1".
     */
    private List<String> mKeys = new ArrayList<String>();
    private HomeTypeViewPage mAdapterViewPage;
    private HomeTypeHeadLine mAdapterHeadLine;
    private XListView4Chat mList;

    /**
     * Background of the title bar container; the scroll listener changes only its alpha.
     */
    private Drawable mTitleDrawable;
    private Bitmap mBitmapTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.wincrm_acvt_wr_home_layout);

        this.mActivity = this;
        mHomeDataList = new ArrayList<Data399Item>();
        this.mTitleBarView = (TitleBarView)this.findViewById(R.id.title_bar);
        // The decoded bitmap is kept in a field so onDestroy can recycle it.
        mBitmapTitle = BitmapFactory.decodeResource(getResources(), R.drawable.component_bg_title_bar);
        BitmapDrawable drawableTitle = new BitmapDrawable(getResources(), mBitmapTitle);

        mTitleBarView.setBackground(drawableTitle);

        mTitleDrawable = mTitleBarView.getContainer().getBackground();

        // 设置图片宽度
        setImageWidth(mScreenWidth);

        // 初始化listView
        initXlistView();
        // 初始化Adapter
        initAdapter();
    }

    /**
     * 初始化List
     */
    private void initXlistView() {
        mList = (XListView4Chat) findViewById(R.id.homeContentXVC);
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        if (null == mAdapter) {
            mAdapter = new ProHomeAdapter(mActivity, mProdDatas);
            // The first call creates the adapter around mProdDatas and attaches it; later calls
            // only hand it the map again.
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setArrayList(mProdDatas);
        }
    }

    private void updateView() {
        // 更新Adapter
        initAdapter();

        // 图片加载完成
        mAdapter.setLoadComplete(new ILoadComplete() {

            @Override
            public void loadImageComplete() {
                mAdapterViewPage = mAdapter.getViewPage();
                mAdapterHeadLine = mAdapter.getHeadLine();
            }
        });

        // 延迟一秒关闭进度框
        UtilsThread.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 1000);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置轮播图
        setCarousel();

        // Pauses image loading during scroll and fling, and also drives the title fade.
        mList.setOnScrollListener(new PauseOnScrollChangeListener(ImageLoader.getInstance(),true,true));

    }

    /**
     * 设置轮播图
     */
    private void setCarousel() {
        // 设置轮播图
        if (null != mAdapterViewPage) {
            mAdapterViewPage.setCarousel();
        }
        // 设置轮播图
        if (null != mAdapterHeadLine) {
            mAdapterHeadLine.setCarousel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止轮播
        stopCarousel();
    }

    /**
     * 停止轮播图
     */
    private void stopCarousel() {
        // 停止轮播
        if (null != mAdapterViewPage) {
            mAdapterViewPage.stopCarousel();
        }
        // 停止轮播
        if (null != mAdapterHeadLine) {
            mAdapterHeadLine.stopCarousel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        destoryCarousel();
        // Recycled only after the carousels have been released.
        mBitmapTitle.recycle();
    }

    /**
     * 释放轮播图资源
     */
    private void destoryCarousel() {
        // 释放资源
        if (null != mAdapterViewPage) {
            mAdapterViewPage.onViewDestroy();
        }
        // 释放资源
        if (null != mAdapterHeadLine) {
            mAdapterHeadLine.onViewDestroy();
        }
    }

    @Override
    protected void on399ResourceDownloadSuccess() {
        this.mHomeDataList = this.mData399Entity.list;

        if (UtilsCollections.isEmpty(mHomeDataList)) {
            // 提示暂无数据
            mList.setEmptyView(findViewById(R.id.empty_iv));
        } else {
            String type;
            // Scanning backwards, then reading mKeys backwards, orders groups by each type's last
            // position: types a, b, a, c give mKeys c, a, b and insertion order b, a, c in the
            // LinkedHashMap.
            for (int i = mHomeDataList.size() - 1; i >= 0; i--) {
                type = mHomeDataList.get(i).type;
                // Type "1" and empty types never form a group; case is folded, so "A" and "a"
                // share a key.
                if (!TextUtils.isEmpty(type) && !type.equals("1")) {
                    type = type.toLowerCase();
                    if (!mKeys.contains(type)) {
                        mKeys.add(type);
                    }
                }
            }

            for (int i = mKeys.size() - 1; i >= 0; i--) {
                getDataForItem(mKeys.get(i), this.mHomeDataList);
            }

            updateView();
        }
    }

    private void getDataForItem(String actualTypeParam, List<Data399Item> mData) {
        List<Data399Item> carouselImg = new ArrayList<Data399Item>();
        // The whole list is scanned. mTempBoxList collects every item
        // already claimed by an earlier type.
        List<Data399Item> mSubList = mData;

        for (Data399Item item : mSubList) {
            String actualType = item.type;
            // equalsIgnoreCase matches the lowercase key against items of any case; contains
            // relies on Data399Item equality. Reaching an already claimed item ends the scan, so
            // later matches are dropped.
            if (actualTypeParam.equalsIgnoreCase(actualType)) {
                if (mTempBoxList.contains(item)) {
                    break;
                }
                mTempBoxList.add(item);
            } else {
                continue;
            }
            carouselImg.add(item);
        }

        // A type with no collected items adds no entry to mProdDatas.
        if (carouselImg.size() > 0) {
            mProdDatas.put(actualTypeParam.toLowerCase(), carouselImg);
        }
    }

    @Override
    protected void initBeforeResourceDownloadSuccess() {
        mDataSrc = mResObj.getResData().getSapCode();

        // For example, sap code S and business type B give the key S_B; if either is empty, the
        // sap code alone is used.
        if (!TextUtils.isEmpty(mUserInfo.getBusinessType()) && !TextUtils.isEmpty(mDataSrc)) {
            mDataSrc = mDataSrc + "_" + mUserInfo.getBusinessType();
        }
    }

    @Override
    public void updateCurrentView() {
    }

    public class PauseOnScrollChangeListener  extends PauseOnScrollListener {

        public PauseOnScrollChangeListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            int mTitleAlpha = 0;
            // Only the first two rows fade the title; below them it stays opaque.
            if (firstVisibleItem < 2) {
                View v = view.getChildAt(0);
                // v is the first visible child; the absolute value of its top is how far it has
                // scrolled out, and a missing child counts as 0.
                int t = v == null ? 0 : Math.abs(v.getTop());
                if (t <= 0) {
                    mTitleAlpha = 0;
                } else {
                    // Alpha grows with the scrolled share of the child: a 400 px child at top -100
                    // gives t 100, scale 0.25 and alpha 63; past its full height the bar is
                    // opaque.
                    if (t > 0 && t <= v.getHeight()) {
                        float scale = (float) t / v.getHeight();
                        float alpha = 255.0F*scale;
                        mTitleAlpha = (int) alpha;
                    } else {
                        mTitleAlpha = 255;
                    }
                }
            } else {
                mTitleAlpha = 255;
            }
            mTitleDrawable.setAlpha(mTitleAlpha);
        }
    }
}
