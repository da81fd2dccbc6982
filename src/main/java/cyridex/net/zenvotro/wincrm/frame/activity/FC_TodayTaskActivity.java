/*
 * Shows a daily task screen: a list whose header holds a check-in strip with a movable head image,
 * a check-in button and two featured task rows, with up to three more tasks as list rows below.
 * When the user is logged in, onCreate sends the 289 request, which fills the header, rows and
 * check-in count, and the 134 request, which supplies the head photo. Both post their view work to
 * mHandler, which is created with the activity. Tapping check-in sends the 126 request, which
 * raises mCiCount, may start a Timer-driven walk of the header container, and broadcasts animation
 * and score intents one second later. A registered receiver marks tasks complete when a broadcast
 * names their treecode; mTodayTaskData1, mTodayTaskData2 and the adapter's list are shared by the
 * 289 callback, the click listeners and that receiver.
 */
package cyridex.net.zenvotro.wincrm.frame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.BainfoModel;
import net.zenvotro.component.protocol.datamodle.M126Result;
import net.zenvotro.component.protocol.datamodle.ScoreData;
import net.zenvotro.component.protocol.p1xx.WinProtocol126;
import net.zenvotro.component.protocol.p1xx.WinProtocol134;
import net.zenvotro.component.usermgr.BaUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

import cyridex.net.zenvotro.wincrm.R;
import cyridex.net.zenvotro.wincrm.protocol.model.M289Response;
import cyridex.net.zenvotro.wincrm.protocol.p2xx.WinProtocol289;

public class FC_TodayTaskActivity extends WinStatBaseActivity {

    private static final String TAG = FC_TodayTaskActivity.class.getSimpleName();
    /**
     * Number of tasks this screen shows itself: entry 0 drives check-in, entries 1 and 2 fill the
     * header items, and 3 to 5 become list rows. Entries from index 6 on are broadcast instead. It
     * is also the modulus for the walk frames, which matches the six entries of mAnimArray.
     */
    private static final int DISPLAY_ITEM = 6;

    private TitleBarView mTitleBarView;
    private ListView mListView;
    private TodayTaskAdapter mTodayTaskAdapter;

    private ViewGroup mHeadViewGroup;
    private ImageView mHeadImg;
    private ImageView mHeadImgAround;
    private ImageView mCheckIn;
    private ImageView mCheckInCount;

    private View mItem1;
    private ImageView mIcon1;
    private TextView mTitle1;
    private ImageView mSmallIcon1;
    private TextView mDesc1;
    private ImageView mCompleteImageView1;

    private View mItem2;
    private ImageView mIcon2;
    private TextView mTitle2;
    private ImageView mSmallIcon2;
    private TextView mDesc2;
    private ImageView mCompleteImageView2;

    LayoutInflater mLayoutInflater;
    /**
     * Entries 1 and 2 of the 289 task list. They stay null until a reply has that many entries,
     * and are read later by the header click listeners and by the receiver.
     */
    private ScoreData mTodayTaskData1;
    private ScoreData mTodayTaskData2;
    private RelativeLayout mHeaderContainer;
    private Handler mHandler = new Handler();
    /**
     * Check-in count, parsed from the 289 reply and raised by one on each successful 126 reply. It
     * is used modulo 7 to pick a count image and to place the header container.
     */
    private int mCiCount;
    /**
     * Seven count images, indexed by mCiCount % 7, so index 0 to 6.
     */
    private int[] mResArray = {R.drawable.img_zero, R.drawable.img_one, R.drawable.img_two,
            R.drawable.img_three, R.drawable.img_four, R.drawable.img_five, R.drawable.img_six};
    /**
     * Six walk frames, indexed by mCount % DISPLAY_ITEM, so index 0 to 5.
     */
    private int[] mAnimArray = {R.drawable.img_animation_zero, R.drawable.img_animation_one,
            R.drawable.img_animation_two, R.drawable.img_animation_three,
            R.drawable.img_animation_four, R.drawable.img_animation_five};

    /**
     * Timer runs this off the main thread, so it only posts mRunnable to mHandler, which does the
     * view changes.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.post(mRunnable);
        }
    };
    /**
     * One walk step, built in onCreate and posted for every timer tick.
     */
    private Runnable mRunnable;
    private Timer mTimer;
    /**
     * Walk state set by startWalkAnimation: mCount is the number of steps done, mInterval the
     * pixels per step, mStart the starting left margin and mNum the total steps.
     */
    private int mCount;
    private int mInterval;
    private int mStart;
    private int mEnd;
    private int mNum;

    private CompleteUpdateBroadcastReceiver mCompleteUpdateBroadcastReceiver;
    /**
     * Used by request134 when a photo URL is present; only completion does anything, so a failed
     * load leaves mHeadImg as it was.
     */
    ImageLoadingListener mImageLoadingListener;
    private WinCrmProgressDialog mPrgDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_today_task_layout);

        // initView inflates the header with this inflater, so it must be set first.
        mLayoutInflater = LayoutInflater.from(this);
        initView();

        mCompleteUpdateBroadcastReceiver = new CompleteUpdateBroadcastReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cyridex.net.zenvotro.action.BA_UPDATE_COMPLETE");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(mCompleteUpdateBroadcastReceiver, intentFilter);

        // rounds the loaded head image before showing it
        mImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                // loadImage is given no target view, so this is the only place the fetched bitmap
                // reaches mHeadImg.
                mHeadImg.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        // Without a login neither request is sent, and mHeaderContainer is never made visible,
        // because only a successful 289 reply does that.
        if (WinUserManager.getUserManager(this).isLogin()) {
            request289();
            request134();
        }

        // Each tick adds one to mCount and, up to mNum, moves the left margin to mStart +
        // mInterval * mCount and swaps the frame. With duration 1000, mNum is 10, and with a 700
        // px strip mInterval is 700 / 70 = 10. Ten ticks then move the container 100 px, one
        // seventh of the strip, showing frames 1, 2, 3, 4, 5, 0, 1, 2, 3, 4.
        mRunnable = new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderContainer
                        .getLayoutParams();
                mCount++;
                if (mCount <= mNum) {
                    int top = lp.topMargin;
                    lp.setMargins(mStart + mInterval * mCount, top, 0, 0);
                    mHeaderContainer.setLayoutParams(lp);
                    mHeadImgAround.setImageResource(mAnimArray[(mCount) % (DISPLAY_ITEM)]);
                }
                // On the last step the timer is stopped and the image settles on one fixed frame.
                if (mCount == mNum) {
                    mTimer.cancel();
                    mHeadImgAround.setImageResource(R.drawable.img_animation_two);
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCompleteUpdateBroadcastReceiver);
        if (null != mHandler) {
            // Drops pending posts, such as the delayed broadcasts from request126 and any queued
            // walk steps, so none of them run against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the progress dialog, then asks for the task list of the current account. The callback
     * hides the dialog and posts all parsing and view updates to mHandler. Entries are handed out
     * by index: 0 to the check-in button, 1 and 2 to the header items, 3 to 5 to the adapter, and
     * 6 onward to broadcasts.
     */
    private void request289() {
        showPrgDlg(getString(R.string.start_activity_waiting));
        WinProtocol289 winProtocol289 = new WinProtocol289(this, AccountHelper.getInstance(this)
                .getBaid(null));
        winProtocol289.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, final Response response, String desp) {
                hidePrgDlg();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {

                        // On a non-zero error nothing changes and the header stays hidden.
                        if (response.mError == 0) {

                            // Made visible before parsing, so it stays visible even if the JSON
                            // below fails.
                            mHeaderContainer.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jsonObject = new JSONObject(response.mContent);
                                M289Response m289Response = M289Response.parseData(jsonObject);

                                // checkin
                                try {
                                    // A missing or non-numeric count throws here and falls back to
                                    // 0.
                                    mCiCount = Integer.parseInt(m289Response.getCicount());
                                } catch (Exception e) {
                                    mCiCount = 0;
                                }

                                // Modulo 7 keeps the index within the seven images; a count of 9
                                // shows image 2.
                                mCheckInCount.setImageResource(mResArray[mCiCount % 7]);

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderContainer
                                        .getLayoutParams();
                                int top = lp.topMargin;
                                // The container sits over the slot of the latest check-in; each
                                // slot is strip width / 7. With a 700 px strip and a count of 3,
                                // the margin is 100 * 2 + 2 = 202. A count of 0 gets 2, the same
                                // as a count of 1.
                                if (mCiCount == 0) {
                                    lp.setMargins(2, top, 0, 0);
                                } else {
                                    lp.setMargins(
                                            mCheckInCount.getWidth() / 7 * (mCiCount - 1) + 2,
                                            top, 0, 0);
                                }
                                mHeaderContainer.setLayoutParams(lp);

                                List<ScoreData> todayTaskDataList = m289Response
                                        .getScoreDataList();
                                if (todayTaskDataList.size() > 0) {

                                    // Entry 0 only controls the check-in button. With type "2" it
                                    // shows the done image and is disabled, so it can't send 126
                                    // again.
                                    if ("2".equals(todayTaskDataList.get(0).getType())) {
                                        // checkin image
                                        mCheckIn.setImageResource(R.drawable.img_checkin_done);
                                        mCheckIn.setEnabled(false);
                                    }
                                }

                                // With fewer than two entries, mTodayTaskData1 stays null and
                                // mItem1 gets no listener.
                                if (todayTaskDataList.size() > 1) {
                                    // get item1 data
                                    mTodayTaskData1 = todayTaskDataList.get(1);
                                    // Type "2" entries show their invalid icon, and type "3"
                                    // entries show the complete marker; the list rows follow the
                                    // same rules.
                                    if ("2".equals(mTodayTaskData1.getType())) {
                                        ImageLoader.getInstance().displayImage(
                                        		mTodayTaskData1.getInvalidIcon(), mIcon1);
                                    } else {
                                    	ImageLoader.getInstance().displayImage(mTodayTaskData1.getIcon(), mIcon1);
                                    }
                                    mTitle1.setText(mTodayTaskData1.getTitle());
                                    mDesc1.setText(mTodayTaskData1.getReward());
                                    if ("3".equals(mTodayTaskData1.getType())) {
                                        mCompleteImageView1.setVisibility(View.VISIBLE);
                                    } else {
                                        mCompleteImageView1.setVisibility(View.GONE);
                                    }

                                    // The listener reads mTodayTaskData1 at click time, so a later
                                    // 289 reply or a receiver update is what counts.
                                    mItem1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Type "2" entries don't navigate when tapped.
                                            if (!"2".equals(mTodayTaskData1.getType())) {
                                                NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(
                                                        FC_TodayTaskActivity.this);
                                                naviTreecodeJump.doJump(mTodayTaskData1
                                                        .getTreecode());
                                            }
                                        }
                                    });
                                }
                                // Same handling as item 1, for entry 2 and the second header item.
                                if (todayTaskDataList.size() > 2) {
                                    // get item2 data
                                    mTodayTaskData2 = todayTaskDataList.get(2);
                                    if ("2".equals(mTodayTaskData2.getType())) {
                                        ImageLoader.getInstance().displayImage(
                                        		mTodayTaskData2.getInvalidIcon(), mIcon2);
                                    } else {
                                    	ImageLoader.getInstance().displayImage(mTodayTaskData2.getIcon(), mIcon2);
                                    }
                                    mTitle2.setText(mTodayTaskData2.getTitle());
                                    mDesc2.setText(mTodayTaskData2.getReward());
                                    if ("3".equals(mTodayTaskData2.getType())) {
                                        mCompleteImageView2.setVisibility(View.VISIBLE);
                                    } else {
                                        mCompleteImageView2.setVisibility(View.GONE);
                                    }
                                    mItem2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!"2".equals(mTodayTaskData2.getType())) {
                                                NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(
                                                        FC_TodayTaskActivity.this);
                                                naviTreecodeJump.doJump(mTodayTaskData2
                                                        .getTreecode());
                                            }
                                        }
                                    });
                                }
                                // Copies indices 3 up to min(6, size) − 1, so at most three rows.
                                // With 5 entries, the rows are indices 3 and 4. With 3 or fewer
                                // entries, the adapter keeps its previous list, which is null, and
                                // so empty, on the first load.
                                if (todayTaskDataList.size() > 3) {
                                    List<ScoreData> adapterDataList = new ArrayList<ScoreData>();
                                    for (int j = 3; j < Math.min(6, todayTaskDataList.size()); j++) {
                                        adapterDataList.add(todayTaskDataList.get(j));
                                    }
                                    mTodayTaskAdapter.setTodayTaskDataList(adapterDataList);
                                    mTodayTaskAdapter.notifyDataSetChanged();
                                }
                                // Only a list longer than six entries triggers the broadcasts;
                                // with 8 entries, indices 6 and 7 go out inside BaUserInfo.
                                // Shorter lists send neither the animation nor the score
                                // broadcast.
                                if (todayTaskDataList.size() > (DISPLAY_ITEM)) {
                                    BaUserInfo baUserInfo = new BaUserInfo();
                                    List<ScoreData> scoreDataList = new ArrayList<ScoreData>();
                                    for (int j = (DISPLAY_ITEM); j < todayTaskDataList.size(); j++) {
                                        scoreDataList.add(todayTaskDataList.get(j));
                                    }
                                    baUserInfo.setScoreDataList(scoreDataList);

                                    Intent intent = new Intent();
                                    intent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
                                    intent.putExtra("ba_animation", baUserInfo);
                                    sendBroadcast(intent);

                                    // Uses the same action and bundle keys as request126, so
                                    // receivers handle both alike.
                                    Intent intentScore = new Intent();
                                    intentScore
                                            .setAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("useScore",
                                            m289Response.getUseScore());
                                    bundle.putString("allScore",
                                            m289Response.getAllScore());
                                    bundle.putString("ration",
                                            m289Response.getRation());
                                    bundle.putString("rank",
                                            m289Response.getRank());
                                    bundle.putString("level",
                                            m289Response.getLevel());
                                    bundle.putString("star",
                                            m289Response.getStar());
                                    intentScore.putExtras(bundle);
                                    sendBroadcast(intentScore);
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged; any views already updated above
                                // keep their new state.
                                WinLog.e(e);
                            }

                        }
                    }
                };
                mHandler.post(run);
            }
        });
        winProtocol289.sendRequest(true);
    }

    /**
     * Loads the head photo URL. There is no progress dialog, and on a non-zero error nothing
     * happens, so mHeadImg keeps its current image.
     */
    private void request134() {
        WinProtocol134 winProtocol134 = new WinProtocol134(getApplicationContext(),
                AccountHelper.getInstance(this).getBaid(null));
        winProtocol134.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int type, Response response, final String desp) {
                if (response.mError == 0) {

                    // Built in the callback before posting; only the view work runs through
                    // mHandler.
                    final BainfoModel bainfoModel = new BainfoModel(response.mContent,
                            FC_TodayTaskActivity.this);

                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty URL uses the bundled avatar, rounded here. Otherwise
                            // the image loads asynchronously and mImageLoadingListener rounds and
                            // sets it.
                            if (TextUtils.isEmpty(bainfoModel.getmPhotourl())) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.component_img_mmbr_avatar_user);
                                mHeadImg.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(bitmap));
                            } else {
                                ImageLoader.getInstance().loadImage(bainfoModel.getmPhotourl(),
                                        mImageLoadingListener);
                            }
                        }
                    };
                    mHandler.post(run);
                }
            }
        });
        winProtocol134.sendRequest(true);
    }

    /**
     * Performs the check-in. The click handler has already shown the dialog, which this callback
     * hides. A successful reply raises mCiCount and updates the button and count image. It starts
     * the walk for counts 2 to 6, and sends the animation and score broadcasts after a one-second
     * delay.
     */
    private void request126() {
        WinProtocol126 winprotocol126 = new WinProtocol126(this, AccountHelper.getInstance(this)
                .getBaid(null));
        winprotocol126.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int type, final Response response, String desp) {
                hidePrgDlg();
                if (response.mError == 0) {

                    try {
                        // The JSONObject constructor throws on content that isn't valid JSON,
                        // which skips the increment, the view updates and both broadcasts.
                        JSONObject jsonObject = new JSONObject(response.mContent);
                        M126Result.parseData(jsonObject);

                        // Raised before the posted runnable and the walk check below read it, so
                        // both see the new count.
                        mCiCount++;

                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // checkin image
                                mCheckIn.setImageResource(R.drawable.img_checkin_done);
                                mCheckIn.setEnabled(false);

                                mCheckInCount.setImageResource(mResArray[mCiCount % 7]);
                                // At a count of 7, modulo 7 would give image 0, so the image is
                                // replaced with image 1 and the container goes back to the first
                                // slot at margin 2.
                                if (mCiCount == 7) {

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderContainer
                                            .getLayoutParams();
                                    int top = lp.topMargin;
                                    lp.setMargins(2, top, 0, 0);
                                    mHeaderContainer.setLayoutParams(lp);

                                    mCheckInCount.setImageResource(mResArray[1]);
                                }
                            }
                        };
                        mHandler.post(run);

                        // A count of 1 stays in the first slot, because the margin formula gives 2
                        // for it as for 0. A count of 7 jumps back to the start, so only 2 to 6
                        // walk one slot to the right.
                        if (mCiCount > 1 && mCiCount < 7) {
                            // The walk starts from the container's current left edge and covers
                            // one slot in 1000 ms.
                            startWalkAnimation(mHeaderContainer.getLeft(), 1000);
                        }

                        Runnable run2 = new Runnable() {

                            @Override
                            public void run() {
                                // Parsed again from the same 126 content, this time as BaUserInfo,
                                // to fill both broadcasts.
                                BaUserInfo baUserInfo = BaUserInfo.parseData(response.mContent);
                                Intent intent = new Intent();
                                intent.setAction("cyridex.net.zenvotro.action.BA_ANIMATION");
                                intent.putExtra("ba_animation", baUserInfo);
                                sendBroadcast(intent);

                                Intent intentScore = new Intent();
                                intentScore.setAction("cyridex.net.zenvotro.action.BA_UPDATE_SCORE");
                                Bundle bundle = new Bundle();
                                bundle.putString("useScore",
                                        baUserInfo.getUseScore());
                                bundle.putString("allScore",
                                        baUserInfo.getAllScore());
                                bundle.putString("ration", baUserInfo.getRation());
                                bundle.putString("rank", baUserInfo.getRank());
                                bundle.putString("level", baUserInfo.getLevel());
                                bundle.putString("star", baUserInfo.getStar());
                                intentScore.putExtras(bundle);
                                sendBroadcast(intentScore);
                            }
                        };

                        // Delayed by the same 1000 ms as the walk duration.
                        mHandler.postDelayed(run2, 1000);
                    } catch (JSONException e) {
                        // On failure the dialog is already hidden and nothing else changes.
                        WinLog.e(e);
                    }

                }
            }
        });
        winprotocol126.sendRequest(true);
    }

    /**
     * Builds the header from its own layout, wires the check-in tap and the item views, then
     * attaches the header and adapter to the list. On older Android versions addHeaderView must
     * come before setAdapter, which is the order kept here.
     */
    private void initView() {

        initTitleBar();

        mListView = (ListView) findViewById(R.id.listView);
        mTodayTaskAdapter = new TodayTaskAdapter(this);

        mHeadViewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.today_task_header_layout,
                null);
        mHeaderContainer = (RelativeLayout) mHeadViewGroup.findViewById(R.id.header_container);
        mHeadImg = (ImageView) mHeadViewGroup.findViewById(R.id.headImg);
        mHeadImgAround = (ImageView) mHeadViewGroup.findViewById(R.id.headImg_anim);
        mCheckInCount = (ImageView) mHeadViewGroup.findViewById(R.id.checkin_count);
        mCheckIn = (ImageView) mHeadViewGroup.findViewById(R.id.checkin);
        // Sets the statistics page before sending 126; the dialog shown here is hidden by the 126
        // callback.
        mCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrgDlg(getString(R.string.start_activity_waiting));
                setPageId("FC_Register_Click");
                setPageDesp(getString(R.string.ba_statistic_register_click));
                request126();
            }
        });

        mItem1 = mHeadViewGroup.findViewById(R.id.item1);
        mIcon1 = (ImageView) mHeadViewGroup.findViewById(R.id.icon1);
        mTitle1 = (TextView) mHeadViewGroup.findViewById(R.id.title1);
        mSmallIcon1 = (ImageView) mHeadViewGroup.findViewById(R.id.smallicon1);
        mCompleteImageView1 = (ImageView) mHeadViewGroup
                .findViewById(R.id.completeImageView1);
        mDesc1 = (TextView) mHeadViewGroup.findViewById(R.id.desc1);

        mItem2 = mHeadViewGroup.findViewById(R.id.item2);
        mIcon2 = (ImageView) mHeadViewGroup.findViewById(R.id.icon2);
        mTitle2 = (TextView) mHeadViewGroup.findViewById(R.id.title2);
        mSmallIcon2 = (ImageView) mHeadViewGroup.findViewById(R.id.smallicon2);
        mDesc2 = (TextView) mHeadViewGroup.findViewById(R.id.desc2);
        mCompleteImageView2 = (ImageView) mHeadViewGroup
                .findViewById(R.id.completeImageView2);

        // The header takes list position 0, which the item click listener skips.
        mListView.addHeaderView(mHeadViewGroup);
        mListView.setAdapter(mTodayTaskAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the parent accounts for the header, so position 1 maps to
                // adapter entry 0.
                if (position != 0) {
                    ScoreData todayTaskData = (ScoreData) parent.getItemAtPosition(position);
                    // The title checks only choose statistics ids. Unlike the header items, a row
                    // navigates to its treecode whatever its type.
                    if (!TextUtils.isEmpty(todayTaskData.getTitle())
                            && todayTaskData.getTitle().contains(
                                    getString(R.string.upload_head_image))) {
                        setPageId("FC_UpdateHead_Click");
                        setPageDesp(getString(R.string.ba_statistic_upload_header_click));
                    }

                    if (!TextUtils.isEmpty(todayTaskData.getTitle())
                            && todayTaskData.getTitle().contains(
                                    getString(R.string.complete_personal_information))) {
                        setPageId("FC_PerfectInfo_Click");
                        setPageDesp(getString(R.string.ba_statistic_perfect_info_click));
                    }

                    NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(
                            FC_TodayTaskActivity.this);
                    naviTreecodeJump.doJump(todayTaskData.getTreecode());
                }
            }

        });
    }

    /**
     * The back action records the exit page for statistics, then hands navigation back to
     * NaviEngine.
     */
    public void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(getString(R.string.today_task));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageId("FC_BATodayTask");
                setPageDesp(getString(R.string.ba_statistic_today_task_exit));
                NaviEngine.doJumpBack(FC_TodayTaskActivity.this);
            }
        };
        mTitleBarView.setBackListener(listener);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void hidePrgDlg() {
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
        }
    }

    /**
     * One dialog is created on first use and reused. The message passed on the first call is the
     * one it keeps, and a second show while visible is skipped.
     */
    private void showPrgDlg(String message) {
        if (mPrgDialog == null) {
            mPrgDialog = new WinCrmProgressDialog(this, "", message);
        }
        if (mPrgDialog.isShowing() == false) {
            mPrgDialog.show();
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView smallicon;
        public TextView desc;
        public ImageView completeImageView;
    }

    /**
     * Backs the rows below the header. request289 sets the list, and the receiver changes entry
     * types in place before calling notifyDataSetChanged.
     */
    class TodayTaskAdapter extends BaseAdapter {

        private List<ScoreData> mTodayTaskDataList;
        private LayoutInflater inflater;
        private ViewHolder viewHolder;
        private Context mContext;

        public TodayTaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setTodayTaskDataList(List<ScoreData> todayTaskDataList) {
            this.mTodayTaskDataList = todayTaskDataList;
        }

        public List<ScoreData> getTodayTaskDataList() {
            return this.mTodayTaskDataList;
        }

        @Override
        public int getCount() {
            // A list that was never set gives zero rows, so getItem is never called on null.
            return null == mTodayTaskDataList ? 0 : mTodayTaskDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTodayTaskDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its tagged holder; a new row is inflated and tagged only
            // when none is given.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.item_today_task_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.smallicon = (ImageView) convertView.findViewById(R.id.smallicon);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.completeImageView = (ImageView) convertView
                        .findViewById(R.id.completeImageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ScoreData todayTaskData = (ScoreData) getItem(position);
            // Same icon and complete-marker rules as the two header items.
            if ("2".equals(todayTaskData.getType())) {
                ImageLoader.getInstance().displayImage(todayTaskData.getInvalidIcon(),
                        viewHolder.icon);
            } else {
            	ImageLoader.getInstance().displayImage(todayTaskData.getIcon(), viewHolder.icon);
            }
            viewHolder.title.setText(todayTaskData.getTitle());
            viewHolder.desc.setText(todayTaskData.getReward());
            if ("3".equals(todayTaskData.getType())) {
                viewHolder.completeImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.completeImageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Cancels any running walk, resets the counters and ticks every 100 ms after a 100 ms delay.
     * mNum is duration / 100, and mInterval is strip width / (7 * mNum), rounded down. With 1000
     * ms and a 690 px strip, mNum is 10 and mInterval is 9, so the walk covers 90 px.
     */
    private void startWalkAnimation(int start, int duration) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mStart = start;
        mCount = 0;
        mNum = duration / 100;
        mInterval = mCheckInCount.getWidth() / (7 * (mNum));
        mTimer.schedule(mTimerTask, 100, 100);

    }

    /**
     * Handles the completion broadcast registered in onCreate, whose "treecode" extra names the
     * finished task.
     */
    public class CompleteUpdateBroadcastReceiver extends BroadcastReceiver {

        private Context mContext;

        public CompleteUpdateBroadcastReceiver(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String treeCode = intent.getStringExtra("treecode");
            // A header item whose treecode matches shows its complete marker; a missing extra
            // matches nothing.
            if (mTodayTaskData1 != null && mTodayTaskData1.getTreecode().equals(treeCode)) {
                mCompleteImageView1.setVisibility(View.VISIBLE);
            }
            if (mTodayTaskData2 != null && mTodayTaskData2.getTreecode().equals(treeCode)) {
                mCompleteImageView2.setVisibility(View.VISIBLE);
            }

            List<ScoreData> scoreDataList = mTodayTaskAdapter.getTodayTaskDataList();
            if (scoreDataList != null) {
                for (ScoreData scoreData : scoreDataList) {
                    if (scoreData.getTreecode().equals(treeCode)) {
                        // Type "3" makes getView show the complete marker on the refresh below;
                        // break stops at the first matching row.
                        scoreData.setType("3");
                        break;
                    }
                }
            }
            mTodayTaskAdapter.notifyDataSetChanged();
        }
    }
}
