/*
 * Inflates the home page header, keeps its four slots, and later fills the carousel, brand and
 * headline slots from server items by handing each to its row helper. creator must run before
 * startViewCreator and setRecommendLayoutVis, because both use the slots it finds. Only the pager
 * and headline helpers are kept. So setCarousel, stopCarousel and OnViewDestroy reach those two
 * alone, and do nothing for a part that was never built.
 */
package net.zenvotro.wincrm.frame.common.fcactivity;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.winbase.datasrc.entity.Data399Item;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeBrand;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeHeadLine;
import net.zenvotro.wincrm.frame.common.fcactivity.mp.HomeTypeViewPage;

/**
 * The list header of the retail home page (FC_WR_HomeActivity): the carousel, the brands and the
 * headlines, each built by its home row helper, then the title of the recommended banners.
 */
public class HomePageViewCreator {

    private ResourceDownloaderBaseActivity mActivity;
    private View mCarouselLayout;
    private View mBrandLayout;
    private View mHeadLineLayout;
    private View mRecommendLayout;
    private HomeTypeViewPage mViewPage;
    private HomeTypeHeadLine mHeadLine;

    public View creator(ResourceDownloaderBaseActivity activity, LayoutInflater inflater) {
        mActivity = activity;
        // No parent is given here; the caller places the returned view.
        View header = inflater.inflate(R.layout.wincrm_acvt_wr_home_header_layout, null);
        mCarouselLayout = header.findViewById(R.id.home_carousel_layout);
        mBrandLayout = header.findViewById(R.id.home_brand_layout);
        mHeadLineLayout = header.findViewById(R.id.home_headline_layout);
        mRecommendLayout = header.findViewById(R.id.home_recommend_layout);
        return header;
    }

    /**
     * @param visibility View.VISIBLE, INVISIBLE or GONE for the recommended banners' title
     */
    public void setRecommendLayoutVis(int visibility) {
        mRecommendLayout.setVisibility(visibility);
    }

    /**
     * Builds each part that has items; an empty part stays empty. The carousels start at once.
     */
    public void startViewCreator(List<Data399Item> carouselImg, List<Data399Item> brandCategory,
                                 List<Data399Item> headLines) {
        // An empty carousel list leaves mViewPage null, and the carousel controls below check for
        // that.
        if (!UtilsCollections.isEmpty(carouselImg)) {
            mViewPage = new HomeTypeViewPage(mActivity);
            mViewPage.creator(mCarouselLayout);
            mViewPage.startViewCreator(carouselImg);
        }
        if (!UtilsCollections.isEmpty(brandCategory)) {
            // The brand helper is kept only in this local, so the carousel controls and
            // OnViewDestroy never reach it.
            HomeTypeBrand brand = new HomeTypeBrand(mActivity);
            brand.creator(mBrandLayout);
            brand.startViewCreator(brandCategory);
        }
        if (!UtilsCollections.isEmpty(headLines)) {
            // Unlike the other two helpers, the headline helper takes its items in creator and has
            // no separate start call.
            mHeadLine = new HomeTypeHeadLine(mActivity);
            mHeadLine.creator(headLines, mHeadLineLayout);
        }
    }

    /**
     * 继续轮播
     */
    public void setCarousel() {
        // Each helper is reached only if startViewCreator built its part.
        if (mViewPage != null) {
            mViewPage.setCarousel();
        }
        if (mHeadLine != null) {
            mHeadLine.setCarousel();
        }
    }

    /**
     * 停止轮播
     */
    public void stopCarousel() {
        if (mViewPage != null) {
            mViewPage.stopCarousel();
        }
        if (mHeadLine != null) {
            mHeadLine.stopCarousel();
        }
    }

    /**
     * 释放轮播图资源
     */
    public void OnViewDestroy() {
        if (mViewPage != null) {
            mViewPage.onViewDestroy();
        }
        if (mHeadLine != null) {
            mHeadLine.onViewDestroy();
        }
    }
}
