package net.zenvotro.wincrm.frame.mall;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.widget.ResizeableImageView;

/**
 * Pages of images for the mall's carousels, one ResizeableImageView a page. A page that has no
 * image yet when it is shown gets the loader's cached copy of getImageUrl(position), if there is one.
 */
public abstract class MallBaseViewPagerAdapter extends PagerAdapter {

    private ResourceImageLoader mImageLoader;
    private List<ResizeableImageView> mViews = new ArrayList<ResizeableImageView>();

    public MallBaseViewPagerAdapter(ResourceImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * The image of the page, null when it has none.
     */
    public abstract String getImageUrl(int position);

    /**
     * The pages, in order; the list is used as it is, not copied.
     */
    public void setDatas(List<ResizeableImageView> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ResizeableImageView view = mViews.get(position);
        String url = getImageUrl(position);
        if (view.getDrawable() == null && !TextUtils.isEmpty(url)) {
            mImageLoader.displayImage(url, view.getImageView(), null);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Lets go of the pages and their images.
     */
    public void onDestory() {
        for (ResizeableImageView view : mViews) {
            view.setImageDrawable(null);
        }
        mViews = new ArrayList<ResizeableImageView>();
        notifyDataSetChanged();
    }
}
