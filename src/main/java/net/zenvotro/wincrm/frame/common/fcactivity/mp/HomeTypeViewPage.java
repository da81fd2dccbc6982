/*
 * Builds an auto-advancing image carousel with a page indicator and adds it into a container found
 * in the given view. creator must run before startViewCreator: initView creates the handler, the
 * list of image views and the adapter, then initIndicator wires the indicator to the pager.
 * startViewCreator makes one image view per item and requests the images by URL.
 * onLoadImageComplete places each loaded bitmap and triggers a height check that resizes the
 * carousel to the tallest drawable. mImageViews is shared by the adapter, the load callback and
 * the height check, and onViewDestroy cancels pending work on both handlers.
 */
package net.zenvotro.wincrm.frame.common.fcactivity.mp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.widget.CirclePageIndicator;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.mall.MallBaseViewPagerAdapter;

public class HomeTypeViewPage extends HomeTypeBase {

    /**
     * 轮播图视图
     */
    private ViewPager mViewPager;

    /**
     * 首页图片轮播指示器
     */
    private CirclePageIndicator mIndicator;

    /**
     * 图片Adapter
     */
    private ImageAdapter mAdapter;

    /**
     * 首页轮播视图
     */
    protected List<ResizeableImageView> mImageViews;

    /**
     * 首页轮播时间
     */
    private long mImageSwitchDelay = 3000;

    /**
     * 首页轮播轮播器
     */
    private Handler mHandler;

    /**
     * 首页轮播父容器
     */
    private LinearLayout mLayoutByBrand;

    /**
     * 轮播
     */
    private View mLayoutView;

    /**
     * Kept even when empty so that setImgCarousel refuses to schedule advances when there is
     * nothing to show.
     */
    private List<Data399Item> mCarouselImg;

    /**
     * Stays 0 until a loaded drawable reports a positive height; while it is 0, each completed
     * load posts another height check.
     */
    private int mCarouselHeight;

    /**
     * 图片轮播高度
     */
    private Runnable getImgHeightRunnable = new Runnable() {
        @Override
        public void run() {
            int height = 0;

            for (ResizeableImageView iv : mImageViews) {
                Drawable d = iv.getDrawable();
                if (d != null) {
                    height = Math.max(height, d.getIntrinsicHeight());
                }
            }

            // Once any drawable has a height, the header takes the tallest one. For example,
            // drawables of 400 and 520 pixels give 520.
            if (height > 0) {
                resetHeaderHeight(height);
                mCarouselHeight = height;
            }

            // If no drawable is measurable yet, the check reposts itself every 1000 ms on the UI
            // handler until one is, or until onViewDestroy clears that handler.
            if (height <= 0) {
                UtilsThread.getUIHandler().postDelayed(getImgHeightRunnable, 1000);
            }
        }
    };

    public HomeTypeViewPage(ResourceDownloaderBaseActivity activity) {
        super(activity);
    }

    public View creator(View inflate) {
        View v =  initView(inflate);
        initIndicator();
        return v;
    }

    private View initView(View inflate) {
        // 首页轮播父容器
        mLayoutByBrand = (LinearLayout) inflate.findViewById(R.id.layoutByBrand);

        // 轮播视图
        View viewPage = View.inflate(mActivity,
                R.layout.wincrm_acvt_home_pager_layout, null);
        mLayoutView = viewPage.findViewById(R.id.homeContainerRL);
        mViewPager = (ViewPager) viewPage.findViewById(R.id.homeViewPager);
        mViewPager.removeAllViews();
        // 指示器
        mIndicator = (CirclePageIndicator) viewPage.findViewById(R.id.homeIndicatorCPI);
        // 轮播器定义
        mHandler = new Handler();
        // 轮播图片集合
        mImageViews = new ArrayList<>();
        // The pager layout is appended to the container rather than replacing its existing
        // children.
        mLayoutByBrand.addView(viewPage);

        // The adapter is attached before any data exists; startViewCreator later fills it through
        // setDatas.
        setAdapter();
        return viewPage;
    }

    private void setAdapter() {
        mAdapter = new ImageAdapter(mResourceImageLoader);
        mViewPager.setAdapter(mAdapter);
    }

    public void startViewCreator(List<Data399Item> carouselImg) {
        mCarouselImg = carouselImg;

        if (!UtilsCollections.isEmpty(carouselImg)) {
            showImgCarousel(carouselImg);
            setImgCarousel();
        }
    }

    /**
     * @param data399Items
     * @Description: 一级页首页轮播图片初始化
     */
    private void showImgCarousel(List<Data399Item> data399Items) {

        // 轮播图片url
        ArrayList<String> mUrls = new ArrayList<>();

        // Each item's view is tagged with the item itself, because both the adapter's getImageUrl
        // and onLoadImageComplete read the url back from that tag. Clicks go to this object.
        for (Data399Item item : data399Items) {
            mUrls.add(item.url);
            ResizeableImageView imageView = new ResizeableImageView(mActivity);
            imageView.setTag(item);
            imageView.setImgLoading(null);
            imageView.setOnClickListener(this);

            mImageViews.add(imageView);
        }

        // The indicator is shown only when there are at least two pages to switch between.
        if (mImageViews.size() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }

        // Provisional height of half the screen width, for example 540 on a 1080-wide screen. It
        // holds until getImgHeightRunnable measures a loaded image.
        resetHeaderHeight(mScreenWidth / 2);

        mAdapter.setDatas(mImageViews);

        // 轮播图片加载
        if (!UtilsCollections.isEmpty(mUrls)) {
            mResourceImageLoader.loadImageByUrl(mUrls, new ImageSize(mScreenWidth, 0), getDisplayBannerImageOptions(R.drawable.wincrm_bg_retail_home_carousel));
        }
    }

    /**
     * Applies the height both to the pager's parent view and to mLayoutView. If the parent has no
     * layout params, new ones are created with MATCH_PARENT width.
     */
    private void resetHeaderHeight(int height) {
        ViewParent parent = mViewPager.getParent();
        ViewGroup.LayoutParams lp;
        if (parent != null) {
            View view = (View) parent;
            lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(-1, height);
            } else {
                lp.height = height;
            }
            view.setLayoutParams(lp);
        }

        lp = mLayoutView.getLayoutParams();
        lp.height = height;
        mLayoutView.setLayoutParams(lp);
    }

    /**
     * @Title: initIndicator
     * @Description: 初始化首页轮播指示器
     */
    private void initIndicator() {
        mIndicator.setFillColor(mActivity.getResources().getColor(R.color.gray_f3f5f7));
        mIndicator.setSelectedColor(mActivity.getResources().getColor(R.color.blue_b1e3ff));
        mIndicator.setVisibility(View.GONE);
        mIndicator.setBottomViewVisiable(true);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setShowPageNum(false);
        // The carousel runnable does not repost itself. The next automatic advance is scheduled
        // here whenever a page is selected, so a manual swipe also restarts the full delay.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                setImgCarousel();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 继续轮播
     */
    public void setCarousel() {
        setImgCarousel();
    }

    /**
     * 停止轮播
     */
    public void stopCarousel() {
        stopImgCarousel();
    }

    /**
     * Also clears all callbacks and messages on the UI handler, which cancels any pending
     * getImgHeightRunnable.
     */
    public void onViewDestroy() {
        if (mAdapter != null) {
            mAdapter.onDestory();
        }

        if (mResourceImageLoader != null) {
            mResourceImageLoader.release();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        UtilsThread.getUIHandler().removeCallbacksAndMessages(null);
    }

    /**
     * @Title: setImgCarousel
     * @Description: 图片轮播
     */
    private void setImgCarousel() {
        // Removing before posting keeps at most one pending advance on mHandler, however often a
        // page is selected. The post is skipped if the delay is not positive, the handler has not
        // been created yet, or there are no items.
        if (mImageSwitchDelay > 0 && mHandler != null && !UtilsCollections.isEmpty(mCarouselImg)) {
            mHandler.removeCallbacks(mImgCarouselRunn);
            mHandler.postDelayed(mImgCarouselRunn, mImageSwitchDelay);
        }
    }

    /**
     * @Title: stopImgCarousel
     * @Description: 停止图片轮播
     */
    private void stopImgCarousel() {
        if (mImageSwitchDelay > 0 && mHandler != null) {
            mHandler.removeCallbacks(mImgCarouselRunn);
        }
    }

    /**
     * 首页广告主页轮播
     */
    private Runnable mImgCarouselRunn = new Runnable() {
        @Override
        public void run() {
            int position = mViewPager.getCurrentItem();
            int next = (position + 1);

            // Wraps around at the last page. With three pages, position 2 advances to 0.
            if (position == mAdapter.getCount() - 1) {
                next = 0;
            }

            mViewPager.setCurrentItem(next, true);
        }
    };

    /**
     * Matches the loaded bitmap to image views by the file name taken from each URI rather than
     * the full URL, so every view whose url has the same file name receives the bitmap. The cast
     * requires every view's tag to be a Data399Item, which showImgCarousel ensures.
     */
    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        if (loadedImage != null && !mImageViews.isEmpty()) {
            String iName = FileHelper.getNameFromUri(imageUri);
            for (ResizeableImageView iv : mImageViews) {
                String url = ((Data399Item) iv.getTag()).url;
                String viName = FileHelper.getNameFromUri(url);
                // 按文件名匹配加载完成的图片
                if (TextUtils.equals(iName, viName)) {
                    iv.setImageBitmap(loadedImage);
                    if (mCarouselHeight <= 0) {
                        UtilsThread.getUIHandler().post(getImgHeightRunnable);
                    }
                }
            }
        }
    }

    private class ImageAdapter extends MallBaseViewPagerAdapter {

        public ImageAdapter(ResourceImageLoader imageLoader) {
            super(imageLoader);
        }

        @Override
        public String getImageUrl(int position) {
            String url = null;

            // Returns null for a view without a tag. The position must be within mImageViews.
            ResizeableImageView riv = mImageViews.get(position);
            if (riv.getTag() != null) {
                url = ((Data399Item) riv.getTag()).url;
            }

            return url;
        }
    }
}
