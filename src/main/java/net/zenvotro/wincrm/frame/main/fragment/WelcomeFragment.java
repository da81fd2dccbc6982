package net.zenvotro.wincrm.frame.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Arrays;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

/**
 * Pages through the images of the assets folder welcome, in file name order. The start button
 * shows on the last image and ends the page.
 */
public class WelcomeFragment extends Fragment
{
    private static final String ASSETS_WELCOME = "welcome";

    private String[] mImages = new String[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.wincrm_frgmt_welcome_layout, container, false);
        try
        {
            // On IOException mImages keeps its empty array, so the pager has no pages and the
            // start button still appears, letting the user leave.
            mImages = getResources().getAssets().list(ASSETS_WELCOME);
            // Names sort as strings, so 10.jpg comes before 2.jpg; zero-padded names keep the
            // intended order.
            Arrays.sort(mImages);
        }
        catch (IOException e)
        {
            WinLog.e(e);
        }

        final View startBtn = v.findViewById(R.id.welcome_start);
        // This is the state for page 0: the button shows at once only when there is at most one
        // image. For example, it is visible with one image, and hidden with three until page 2 is
        // selected.
        startBtn.setVisibility(mImages.length <= 1 ? View.VISIBLE : View.GONE);
        startBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((FragmentFinished) getActivity()).onFragmentFinished(WelcomeFragment.class);
            }
        });

        ViewPager pager = (ViewPager) v.findViewById(R.id.welcome_pager);
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return mImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage("assets://" + ASSETS_WELCOME + "/" + mImages[position], iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Removes the page's view so that off-screen pages do not pile up in the
                // container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                startBtn.setVisibility(position == mImages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        return v;
    }
}
