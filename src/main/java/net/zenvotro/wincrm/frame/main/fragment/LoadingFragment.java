package net.zenvotro.wincrm.frame.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.main.support.FragmentFinished;

/**
 * The splash page. Arguments: long "offset", how long it shows in ms (1000 when absent), and
 * boolean "setbackground": when true the splash also becomes the window background, so the pages
 * that follow fade in over it instead of over a blank window.
 */
public class LoadingFragment extends Fragment
{
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mFinishRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (getActivity() instanceof FragmentFinished)
            {
                ((FragmentFinished) getActivity()).onFragmentFinished(LoadingFragment.class);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        long offset = args == null ? 1000 : args.getLong("offset", 1000);
        if (args != null && args.getBoolean("setbackground"))
        {
            getActivity().getWindow().setBackgroundDrawableResource(R.drawable.wincrm_bg_start_loading);
        }
        mHandler.postDelayed(mFinishRunnable, offset);
        return inflater.inflate(R.layout.wincrm_frgmt_loading_layout, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A page that is gone no longer ends itself.
        mHandler.removeCallbacks(mFinishRunnable);
    }
}
