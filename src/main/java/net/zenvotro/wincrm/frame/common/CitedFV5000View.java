/*
 * Shows a resource's child images as a swipeable pager with a dot indicator, and turns pages
 * automatically when the resource's price field is positive. The base class loads the resource and
 * builds mImageViews. onResourceDownloadFinish then refreshes the adapter on the UI thread, jumps
 * to mIndex, reads the delay and starts the timer. Each loaded bitmap may make the header taller.
 * The timer runs only while the view is not paused, hidden or destroyed, and every page selection
 * posts it again. onCreate must run before any lifecycle or load callback, because it creates the
 * adapter, pager and handler they use.
 */
package net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

import net.zenvotro.component.Project;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.widget.CirclePageIndicator;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.wincrm.R;

public class CitedFV5000View extends CitedImageBaseView {

    private ViewPager mViewPager;
    private ImageAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    /**
     * Tallest height applied so far. -1 means none yet, so the resetHeaderHeight(0) call in
     * onCreate still passes the greater-than check.
     */
    private int mVpHeight = -1;
    /**
     * Page to show once the resource arrives, taken from the optional page_index argument; it
     * stays 0 without it.
     */
    private int mIndex;

    private View mLayoutView;
    /**
     * True when a ready layout was passed through initBeforeCreate; resetHeaderHeight then leaves
     * all sizes alone.
     */
    private boolean mOptimizeMode = false;

    /**
     * Milliseconds between automatic page turns, taken from the resource's price; 0 keeps the
     * carousel off.
     */
    private long mDelay;
    private Handler mHandler;
    private Runnable mCarouselRunn;
    /**
     * Lifecycle flags checked by setCarousel; while any one of them is set, no new page turn is
     * posted.
     */
    private boolean mPaused;
    private boolean mHidden;
    private boolean mDestroyed;

    @Override
    public void initBeforeCreate(Object... args) {
        // A first argument is used as the layout instead of inflating one; it must be a View, or
        // the cast throws.
        super.initBeforeCreate(args);
        if (args.length > 0) {
            mLayoutView = (View)args[0];
            mOptimizeMode = true;
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);

        mCarouselRunn = new CarouseRunnable(this);

        if (args.containsKey("page_index")) {
            mIndex = args.getInt("page_index", 0);
        }

        //获取布局
        if (mLayoutView == null) {
            // The layout is inflated only when initBeforeCreate did not supply one.
            mLayoutView = mInflater.inflate(R.layout.wincrm_wgt_cmmn_top_viewpager, null);    
        }

        mViewPager = (ViewPager) mLayoutView.findViewById(R.id.wgt_cmmn_top_vp);
        mAdapter = new ImageAdapter();
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mIndicator = (CirclePageIndicator) mLayoutView.findViewById(R.id.wgt_cmmn_top_indicator);
        mIndicator.setIndicatorColor(mActivity.getResources().getColor(R.color.indicator_color));
        mIndicator.setSelectedColor(mActivity.getResources().getColor(R.color.indicator_selector_color));

        // For these project flags the indicator uses selected type 1 with equal dot radii; other
        // projects keep the indicator defaults.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha() || Project.isC4() || Project.isStudentunion() ||
                Project.isHersheysXP() || Project.isBayerConsumer()) {
            mIndicator.setSelectedType(1);
            mIndicator.setSameRadius();
        }

        // Hidden until a download shows more than one image.
        mIndicator.setVisibility(View.GONE);

        mIndicator.setBottomViewVisiable(true);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mIndexListener != null) {
                    mIndexListener.onIndexChanged(position);
                }

                // Posting again on every selection restarts the full delay, whether the page
                // changed by swipe or by the carousel. This is also what keeps the carousel going,
                // since CarouseRunnable does not post itself again.
                setCarousel();
            }
        });

        // Sets the header to 0 high until images arrive; optimize mode skips this.
        resetHeaderHeight(0);

        // Carousel posts go to the main looper, so page turns run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only grows, never shrinks, the pager's parent and the root layout to the given height,
     * making MATCH_PARENT-wide params when none exist. Trace: -1 becomes 0 in onCreate, then 1
     * after the download if no bitmap came first, then 480 for a 480-pixel bitmap; a later
     * 300-pixel bitmap leaves it at 480.
     */
    private void resetHeaderHeight(int height) {
        if (mOptimizeMode) {
            return;
        }

        if (height > mVpHeight) {
            // A detached pager skips the parent step, but mVpHeight and the root layout still
            // update.
            ViewParent parent = mViewPager.getParent();
            ViewGroup.LayoutParams lp;
            if (parent != null) {
                View view = (View)parent;
                lp = view.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                } else {
                    lp.height = height;
                }
                
                view.setLayoutParams(lp);
            }

            mVpHeight = height;
            lp = mLayoutView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            } else {
                lp.height = height;
            }
            
            mLayoutView.setLayoutParams(lp);
        }
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri,
            Bitmap loadedImage) {
        super.onLoadImageComplete(resultcode, imageUri, loadedImage);

        // A null bitmap (failed load) changes nothing here; the base class may retry it.
        if (loadedImage != null) {
            resetHeaderHeight(loadedImage.getHeight());
            mAdapter.notifyDataSetChanged();
            // Views are matched by the file name of their tag URL, so every view with that name
            // gets the bitmap.
            String iname = FileHelper.getNameFromUri(imageUri);
            for (ResizeableImageView iv:mImageViews) {
                if (FileHelper.getNameFromUri(iv.getTag().toString()).equals(iname)) {
                    iv.setImageBitmap(loadedImage);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mHandler != null) {
            // A null token removes every pending carousel post, and mDestroyed blocks any later
            // setCarousel.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLoadJobComplete(int resultcode) {
        super.onLoadJobComplete(resultcode);
        // Clears the loader's memory cache once a load job is done.
        mResourceImageLoader.clearMemoryCache();
    }

    @Override
    public View getLayoutView() {
        return mLayoutView;
    }

    @Override
    public void onResourceDownloadFinish(final int errcode, final ResourceObject result) {
        super.onResourceDownloadFinish(errcode, result);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The indicator shows only with two or more images; with one it stays GONE.
                if (mImageViews != null && mImageViews.size() > 1) {
                    mIndicator.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
                // Applied after notifyDataSetChanged so the adapter already reports the new page
                // count.
                mViewPager.setCurrentItem(mIndex);

                // Lifts the header from 0 to 1 unless a bitmap has already made it taller.
                resetHeaderHeight(1);

                if (mResobj != null) {
                    // The price is read as seconds: 3.5 gives 3500 ms. Zero or a negative price
                    // keeps the previous delay.
                    float price = mResobj.getResData().getPrice();
                    if (price > 0)
                        mDelay = (long)(price * 1000);
                }
                setCarousel();
            }
        });
    }

    /**
     * Replaces any pending post with one fresh delay, so repeated calls never stack page turns.
     */
    private void setCarousel() {
        if (mDelay > 0 && !mPaused && !mHidden && !mDestroyed) {
            mHandler.removeCallbacks(mCarouselRunn);
            mHandler.postDelayed(mCarouselRunn, mDelay);
        }
    }

    private void stopCarousel() {
        // With mDelay at 0 nothing was ever posted, so there is nothing to remove.
        if (mDelay > 0) {
            mHandler.removeCallbacks(mCarouselRunn);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        
        stopCarousel();
    }

    @Override
    public void onHide() {
        super.onHide();
        mHidden = true;
        
        stopCarousel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;

        setCarousel();
    }

    @Override
    public void onShow() {
        super.onShow();
        mHidden = false;
        
        setCarousel();
    }

    @Override
    public void setCurrent(int index) {
        // Out-of-range indexes are ignored, including every index before images load, while the
        // count is 0.
        if (index >= 0 && index < mAdapter.getCount()) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * The pages are the prebuilt views in mImageViews, so each page object is the view itself,
     * which is why isViewFromObject compares identity.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews == null ? 0 : mImageViews.size();
        }

        /**
         * Create the page for the given position.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ResizeableImageView view = mImageViews.get(position);
            String url = view.getTag().toString();
            // The image is requested each time a page is created, because destroyItem recycled the
            // earlier bitmap.
            mResourceImageLoader.displayImage(url, view.getImageView(), null);
            ((ViewPager)container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ResizeableImageView view = mImageViews.get(position);
            // Frees the bitmap of a page the pager drops; instantiateItem reloads it if the page
            // comes back.
            recycleImage(view);
            ((ViewPager) container).removeView(view);

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores its input.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    static class CarouseRunnable implements Runnable {

        /**
         * Held weakly, and the class is static, so a post left in the main-looper queue does not
         * keep the view alive.
         */
        private WeakReference<CitedFV5000View> mRef;

        public CarouseRunnable(CitedFV5000View ref) {
            mRef = new WeakReference<>(ref);
        }

        @Override
        public void run() {
            CitedFV5000View v = mRef.get();
            if (v != null) {
                // Steps one page ahead and wraps from the last page to the first: with 3 pages,
                // item 2 goes to 0.
                int position = v.mViewPager.getCurrentItem();
                int next = position + 1;
                if (position == v.mAdapter.getCount() - 1) {
                    next = 0;
                }

                v.mViewPager.setCurrentItem(next, true);
            }
        }
    }

    class ImageClickedListener implements View.OnClickListener {

        private int index;
        private ResourceObject resobj;
        public ImageClickedListener(int index, ResourceObject obj) {
            this.index = index;
            this.resobj = obj;
        }

        @Override
        public void onClick(View v) {
            NaviEngine navi = new NaviEngine(mResobj, resobj, mActivity);
            navi.setExtraParams(String.valueOf(index));
            navi.doAction();
        }
    }
}
