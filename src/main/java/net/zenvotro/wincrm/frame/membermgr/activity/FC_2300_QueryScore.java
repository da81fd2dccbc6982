/*
 * Shows the signed-in member's points, name, card or mobile number and head picture, with a button
 * to exchange points for gifts. On each onResume it redirects to FC_2132_Login if nobody is signed
 * in. Otherwise it fills the views from the cached user info and, while mUpdateScore is set, asks
 * WinUserManager to reload the user. The reload result passes through loadUserInfoListener into
 * ScoreInfoHandler, which redraws the score when the error code is 0 and clears mUpdateScore.
 * Pressing the exchange button sets mUpdateScore again, so coming back from the gift screen
 * triggers a fresh reload.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class FC_2300_QueryScore extends ResourceDownloaderBaseActivity {
    
    private Activity mContext;
    
    private TextView mTotalScore;
    
    private TextView mName;
    
    private TextView mMemberNo;
    
    private ImageView mHeadImage;
    
    private WinUserManager mUserMgr;
    
    /**
     * Message code for the result of the user-info reload.
     */
    private static final int ACTION_GETSCOREINFO = 1;
    
    protected ImageLoader mImgLoader;
    
    private ScoreInfoHandler mScoreInfoHandler;
    
    /**
     * Request code for the login screen; onActivityResult closes this screen when login does not
     * return RESULT_OK.
     */
    private final static int RESULT_LOGIN = 2; 
    
    private String mGiftTreecode = "root_loreal_member_integral";

    /**
     * When true, the next onResume reloads user info. It is set in onCreate and by the exchange
     * button, and cleared after a successful reload.
     */
    private boolean mUpdateScore;
    private loadUserInfoListener mloadUserInfoListener; 
    private ResourceImageLoader mHeadImageLoader;

    // Refreshes the score once the user info request has succeeded.
    private static class ScoreInfoHandler extends Handler {
        /**
         * The activity is held only weakly, so a late message does not keep a finished activity
         * alive; once it is collected, the message does nothing.
         */
        private final WeakReference<FC_2300_QueryScore> mRefAcvt;
        
        public ScoreInfoHandler(FC_2300_QueryScore acvt) {
            mRefAcvt = new WeakReference<FC_2300_QueryScore>(acvt);
        }
        
        @Override
        public void handleMessage(Message message) {
            FC_2300_QueryScore acvt = mRefAcvt.get();
            if (null != acvt) {
                switch (message.what) {
                    case ACTION_GETSCOREINFO:
                        // arg1 carries the response error code; a non-zero value leaves the shown
                        // score and mUpdateScore unchanged, so the next onResume tries again.
                        if (message.arg1 == 0) {
                            acvt.updateScroeInfo();
                            acvt.mUpdateScore = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    private class loadUserInfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String txnId, Object data) {
            // The error code goes into arg1 and the transaction id into obj. Posting through the
            // handler, which was created in onCreate, moves the UI update onto that thread.
            Message message = mScoreInfoHandler.obtainMessage(ACTION_GETSCOREINFO, response.mError, 0, txnId);
            mScoreInfoHandler.sendMessage(message);
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_queryscore_layout);
        mContext = this;
        mHeadImage = (ImageView) this.findViewById(R.id.headImg);
        mTotalScore = (TextView) findViewById(R.id.total_score);
        mName = (TextView) findViewById(R.id.name);
        mMemberNo = (TextView) findViewById(R.id.member_no);
        mUserMgr = WinUserManager.getUserManager(this);
        mScoreInfoHandler = new ScoreInfoHandler(this);
        mUpdateScore = true;
        mloadUserInfoListener = new loadUserInfoListener();
        mHeadImageLoader = new ResourceImageLoader(this);
        mHeadImageLoader.setImageLoaderCallback(mHeadImageCallBack);
    }
    
    /**
     * Reads points from the cached user info, so calling it before a reload shows the previous
     * values; the user info must be non-null here.
     */
    public void updateScroeInfo() {
        String totalScore = getString(R.string.member_score_all_score)
                + mUserMgr.getUserInfo().getTotalPoints();
        
        mTotalScore.setText(totalScore);
        String s = getString(R.string.member_score_this_month)
                + mUserMgr.getUserInfo().getMonthPoints();
        
    }
    
    public void setTextViewFormatContent(TextView tv, String text) {
        // Everything after the first colon is tinted and sized to 1.5 times the view's text size;
        // for Points:120 at size 20, only 120 is drawn at size 30. With no colon, indexOf gives
        // -1, so the span starts at 0 and covers the whole text.
        final int beforeed = text.indexOf(":") + 1;
        final int after = text.length();
        final int size = (int) (tv.getTextSize() * 1.5); 
        final Spannable sp = new SpannableString(text);
        
        sp.setSpan(new ForegroundColorSpan(Color.rgb(192, 159, 94)), beforeed,
                after, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(size), beforeed, after,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mUserMgr.isLogin()) {
            initTitleBar();
            updateScroeInfo();
            initScoreForGiftBtn();
            
            String firstName = mUserMgr.getUserInfo().getFirstName();
            String lastName = mUserMgr.getUserInfo().getLastName();
            
            // The first name is followed directly by the last name with no separator; when both
            // are empty the name view keeps its previous text.
            if(!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)){
                String name = null;
                if(!TextUtils.isEmpty(firstName)){
                    name = firstName ;
                }
                if(!TextUtils.isEmpty(lastName)){
                    if(name != null){
                        name += lastName;
                    }else{
                        name = lastName;
                    }
                }
                mName.setText(name);
            }
            
            // The card number is preferred, and the mobile number is shown only without one; with
            // neither, the view is left as it is.
            if (mUserMgr.getUserInfo().getCardNo() != null 
                    && !mUserMgr.getUserInfo().getCardNo().equals("")) {
                mMemberNo.setText(mUserMgr.getUserInfo().getCardNo());
            } else if (mUserMgr.getUserInfo().getMobileNum() != null 
                    && !mUserMgr.getUserInfo().getMobileNum().equals("")) {
                mMemberNo.setText(mUserMgr.getUserInfo().getMobileNum());
            }
            loadHeadPic(this, mHeadImageLoader);
            // A plain resume after a successful reload reuses the cached values and sends no
            // request.
            if(mUpdateScore){
                mUserMgr.loadUserInfo(new loadUserInfoListener());
            }
        } else {
            // When nobody is signed in, login opens for a result with this screen's code as pfc. A
            // failed login backs out in onActivityResult, and after a successful login the next
            // onResume fills the screen.
            Intent intent = new Intent(this, FC_2132_Login.class);
            intent.putExtra("pfc", mFcCode);
            NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN, 0);
        }
    }

    /**
     * The loaded picture reaches mHeadImageCallBack, which the loader was given in onCreate.
     */
    public static void loadHeadPic(Context context, ResourceImageLoader resourceImageLoader){
        WinUserInfo userInfo = WinUserManager.getUserInfo(context);
        if(userInfo != null){
            String path = userInfo.getHeadPic();
            if(path != null && !path.equals("")){
                ArrayList<String>urls = new ArrayList<String>();
                urls.add(path);
                resourceImageLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled; a successful login and any other request code fall
        // through and leave onResume to populate the screen.
        if(requestCode == RESULT_LOGIN) {
            if (resultCode != RESULT_OK) {
                NaviEngine.doJumpBack(mContext);
                return;
            }
        }
    }
    
    private void initScoreForGiftBtn() {
        Button btn = (Button)findViewById(R.id.exchange_gift_by_score);
        String exchange_gift_by_score = UtilsConfigProperties.getExchangeGiftScore();
        // A configured value of exactly 0 hides the button. INVISIBLE keeps its space in the
        // layout, and the listener below is still attached. Each resume runs this again and
        // replaces the previous listener.
        if (!TextUtils.isEmpty(exchange_gift_by_score) 
                &&  exchange_gift_by_score.equals("0")) {
            btn.setVisibility(View.INVISIBLE);
        }
        
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(FC_2300_QueryScore.this.mContext,"FC-2300-Exchange",WinCRMConstant.getFCDescription("FC-2300-Exchange"));
                mUpdateScore = true;
                // The jump target is the resource's sap code. Until the download finishes, mResObj
                // or its data is null, so a tap only logs the click and sets mUpdateScore.
                if (mResObj != null && null != mResObj.getResData()) {
                    NaviTreecodeJump scoreJump = new NaviTreecodeJump(FC_2300_QueryScore.this);
                    scoreJump.doJump(mResObj.getResData().getSapCode());
                }
            }
        });
        
    }
    
    private ResourceImageLoader.ImageLoaderCallback mHeadImageCallBack = new ResourceImageLoader.ImageLoaderCallback() {
        
        @Override
        public void onLoadJobComplete(int resultcode) {
        }
        
        @Override
        public void onLoadImageComplete(int resultcode, String imageUri,
                Bitmap loadedImage) {
            // A null image keeps the current head picture.
            if (loadedImage != null) {
                mHeadImage.setImageBitmap(UtilsBitmap
                        .getRoundedCornerBitmap(loadedImage));
            }
        }
    };
    
    private void initTitleBar() {
        // Called on every resume, so the title and the back listener are set again each time.
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(getString(R.string.member_score_query));
        
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
            
        };
        titlebarview.setBackListener(listener);
    }

    @Override
    public void updateCurrentView() {
        
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Only the progress dialog is dismissed here; the exchange button reads mResObj later,
        // when tapped.
        hideProgressDialog();
    }
}
