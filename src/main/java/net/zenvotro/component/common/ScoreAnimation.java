package net.zenvotro.component.common;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.R;
import net.zenvotro.component.protocol.datamodle.ScoreData;

/**
 * BA 得分动画: 在页面中央依次飘出每项任务的标题和奖励, 上升并淡出
 */
public class ScoreAnimation {

    private static final long DURATION = 1500;
    private static final long INTERVAL = 600;
    private static final int PADDING = 16;

    private Activity mActivity;
    private Handler mHandler;
    private List<TextView> mShowing = new ArrayList<TextView>();
    private List<Runnable> mPosted = new ArrayList<Runnable>();

    public ScoreAnimation(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void startAnimation(List<ScoreData> scoreDataList) {
        if (scoreDataList == null) {
            return;
        }
        long delay = 0;
        for (final ScoreData data : scoreDataList) {
            post(new Runnable() {
                @Override
                public void run() {
                    show(data);
                }
            }, delay);
            delay += INTERVAL;
        }
    }

    private void show(ScoreData data) {
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView tv = new TextView(mActivity);
        String reward = data.getReward();
        tv.setText(TextUtils.isEmpty(reward) ? data.getTitle()
                : mActivity.getString(R.string.score_animation_text, data.getTitle(), reward));
        tv.setTextColor(mActivity.getResources().getColor(R.color.component_score_animation_text));
        tv.setBackgroundColor(mActivity.getResources().getColor(R.color.component_score_animation_bg));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(PADDING, PADDING, PADDING, PADDING);
        content.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mShowing.add(tv);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, 0, -content.getHeight() / 4f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setFillAfter(true);
        tv.startAnimation(set);
        post(new Runnable() {
            @Override
            public void run() {
                content.removeView(tv);
                mShowing.remove(tv);
            }
        }, DURATION);
    }

    private void post(final Runnable r, long delay) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                mPosted.remove(this);
                r.run();
            }
        };
        mPosted.add(wrapper);
        mHandler.postDelayed(wrapper, delay);
    }

    public void onDestroy() {
        for (Runnable r : mPosted) {
            mHandler.removeCallbacks(r);
        }
        mPosted.clear();
        for (TextView tv : mShowing) {
            tv.clearAnimation();
            ((ViewGroup) tv.getParent()).removeView(tv);
        }
        mShowing.clear();
    }
}
