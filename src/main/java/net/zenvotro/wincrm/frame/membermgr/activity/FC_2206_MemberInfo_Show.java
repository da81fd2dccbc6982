/*
 * Read-only screen of the signed-in member's profile: photo, mobile number, name, gender,
 * birthday, province and city, and school details. onCreate prepares the area lookup, the
 * head-image loader and the title bar, then updateUI fills the views from WinUserManager's current
 * user. The edit button opens FC_2206_MemberInfo_PerfectInfo for a result. A RESULT_OK return sets
 * mNeedUpdateProfile and refreshes the views, and both back paths pass that flag to the caller as
 * RESULT_OK or RESULT_CANCELED. A remote head picture arrives asynchronously through
 * onLoadImageComplete, while the default avatar is decoded locally.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public class FC_2206_MemberInfo_Show extends WinStatBaseActivity implements
ResourceImageLoader.ImageLoaderCallback{

    /**
     * Request code for the edit screen; onActivityResult does not check it and treats every
     * returned result the same way.
     */
    private static final int RESULT_MODIFY = 2;
    private final String TAG = FC_2206_MemberInfo_Show.class.getSimpleName();

    private TitleBarView mTitleBar;
    private ImageView mivProfile;
    private TextView mtvProfileName;
    private TextView mtvName;
    private TextView mtvGendar;
    private TextView mtvBirthDay;
    private TextView mtvCity;
    private TextView mtvUniversity;
    private TextView mtvCollege;
    private TextView mtvMajor;
    private TextView mtvEnterYear;

    private Activity mContext;

    /**
     * Set once an edit returns RESULT_OK and never cleared, so leaving this screen reports
     * RESULT_OK to its caller after any successful edit during the visit.
     */
    private boolean mNeedUpdateProfile = false;
    private WinUserManager mUserMgr;
    /**
     * Default avatar decoded in updateUI; onDestroy recycles it and clears the field.
     */
    private Bitmap mBitmap;
    private AreaDBWrapper mDBWrapper;
    /**
     * Its callback is this activity, so loaded head pictures arrive in onLoadImageComplete.
     */
    private ResourceImageLoader mHeadImageLoader;  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_fc2206_show_layout);
        mContext = this;
        // A project flag picks a separate province/city file for the area lookup; otherwise null
        // is passed.
        mDBWrapper = AreaDBWrapper.getInstance(Project.isLoreal()? "/afiles/province_city_loreal.txt" : null);
        List<AreaCity> citylist = mDBWrapper.getCities();
        // When the wrapper has no cities, AreaManager is given the default province/city file.
        if (citylist.size() == 0) {
            AreaManager am = AreaManager.getInstance(this);
            am.setAreaFiles(new String[]{"/afiles/province_city.txt"});
        }
        this.mUserMgr = WinUserManager.getUserManager(this);
        // Page code and description used by the statistics base class.
        this.setPageInfo("FC_2206",null,null);
        this.setPageDesp(getString(R.string.member_info_title));
        mHeadImageLoader = new ResourceImageLoader(this);
        mHeadImageLoader.setImageLoaderCallback(this);
        // Order matters: the views must be found before initTitleBar and updateUI write into them.
        getView();
        initTitleBar();
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the mobile number is refreshed on resume; the other fields are refreshed by
        // updateUI after an edit returns RESULT_OK.
        if (mUserMgr.getUserInfo() != null) {
            mtvProfileName.setText(mUserMgr.getUserInfo().getMobileNum());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBWrapper = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit button is re-enabled on any return, whatever the result code.
        mTitleBar.setRightBtnEnabled(true);
        if (resultCode == RESULT_OK) {
            mNeedUpdateProfile = true;
            updateUI();
        } 
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK if any edit succeeded during this visit, otherwise RESULT_CANCELED.
        if (mNeedUpdateProfile) {
            this.setResult(RESULT_OK);
        } else {
            this.setResult(RESULT_CANCELED);
        }
        NaviEngine.doJumpBack(mContext);
    }


    //titlebar initial
    private void initTitleBar() {
        mTitleBar.setTitle(getString(R.string.member_info_title));
        // Same result logic as onBackPressed, so the title-bar back arrow and the device back key
        // report alike.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNeedUpdateProfile) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                NaviEngine.doJumpBack(mContext);
            }

        };
        mTitleBar.setBackListener(listener);
        mTitleBar.setBackBtnVisiable(View.VISIBLE);
        mTitleBar.setRightBtnVisiable(View.VISIBLE);
        Drawable img = getResources().getDrawable(R.drawable.wincrm_bg_titlebar_rightbtn_modify);
        // The same image for both button states, with a word on it.
        mTitleBar.setRightBtnResource("", img, img);
        mTitleBar.setRightBtnTitle(getString(R.string.edit));
        View.OnClickListener rightbtnlistener = new View.OnClickListener() {  

            @Override  
            public void onClick(View v) { 
                //Add click event for stat.
                WinStatUtils.AddClickEvent(mContext,"FC-2206-PerfectInfo",WinCRMConstant.getFCDescription("FC-2206-PerfectInfo"));
                Intent intent = new Intent(mContext, FC_2206_MemberInfo_PerfectInfo.class);
                // The edit screen's return is handled in onActivityResult under RESULT_MODIFY.
                NaviEngine.doJumpForwardWithResult(mContext, intent, RESULT_MODIFY);
            }
        };
        mTitleBar.setRightBtnListener(rightbtnlistener);

        mTitleBar.setRightBtnEnabled(true);
    }

    public void getView() {
        mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
        mivProfile = (ImageView)findViewById(R.id.meminfo_profile_img);
        mtvProfileName = (TextView)findViewById(R.id.meminfo_profile_name);
        mtvName = (TextView)findViewById(R.id.user_name);
        mtvGendar = (TextView)findViewById(R.id.user_gender);
        mtvBirthDay = (TextView)findViewById(R.id.user_birthday);
        mtvCity = (TextView)findViewById(R.id.user_loc);
        mtvUniversity = (TextView)findViewById(R.id.user_university);
        mtvCollege = (TextView)findViewById(R.id.user_college);
        mtvMajor = (TextView)findViewById(R.id.user_major);
        mtvEnterYear = (TextView)findViewById(R.id.user_enteryear);
    }


    /**
     * Loads the current user's head picture through the given loader.
     */ 
    public static void loadHeadPic(Context context, ResourceImageLoader resourceImageLoader){
        // Static so other screens can call it. Nothing is requested when there is no user or the
        // head picture path is null or empty. The loaded image goes to whatever callback the given
        // loader has.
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

    @SuppressWarnings("deprecation")
    private void updateUI() {
        WinUserInfo uinfo = mUserMgr.getUserInfo();
        mtvProfileName.setText(uinfo.getMobileNum());
        // A head picture URL means an asynchronous load; otherwise the bundled avatar is decoded
        // and rounded here. An OutOfMemoryError while decoding is only logged and leaves mBitmap
        // as it was, so nothing is set if it was still null.
        if (!TextUtils.isEmpty(WinUserManager.getUserManager(this).getUserInfo().getHeadPic())){
            loadHeadPic(this, mHeadImageLoader);
        } else {
            try {
                mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.component_img_mmbr_avatar_user);
            }catch(OutOfMemoryError e) {
                WinLog.e(e);
            }
            if (mBitmap != null){
                mivProfile.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(mBitmap));
            }
        }
        // Empty fields leave their text view untouched, so a value shown earlier stays when
        // updateUI runs again after an edit.
        if (!TextUtils.isEmpty(uinfo.getLastName())) {
            mtvName.setText(uinfo.getLastName());
        }
        // Gender defaults to the male label; only a value equal to the stored female string
        // switches it, so an empty or unknown value also shows male.
        String gender = getString(R.string.user_gender_male);
        if (!TextUtils.isEmpty(uinfo.getGender())){
            if(uinfo.getGender().equals(getString(R.string.user_gender_female_fromdb))){
                gender = getString(R.string.user_gender_female);
            }
        }
        mtvGendar.setText(gender);
        if (!TextUtils.isEmpty(uinfo.getBirthday())) {
            // The stored birthday is turned into display form by
            // FC_2206_MemberInfo_PerfectInfo.changeToShowFormat.
            mtvBirthDay.setText(FC_2206_MemberInfo_PerfectInfo.changeToShowFormat(uinfo.getBirthday()));
        }
        String provinceId = uinfo.getProvinceId();
        String cityId = uinfo.getCityId();
        // Location is the province name, then a space and the city name. Each part is added only
        // when its id is non-empty and the name found for it is non-empty. With only a city known,
        // the text starts with a space.
        String strLocation = "";
        if(!TextUtils.isEmpty(provinceId) && mDBWrapper.getProvinceNameById(provinceId) != null && !mDBWrapper.getProvinceNameById(provinceId).equals("")) {
            strLocation = mDBWrapper.getProvinceNameById(provinceId);
        }
        if(!TextUtils.isEmpty(cityId) && mDBWrapper.getCityNameById(cityId) != null && !mDBWrapper.getCityNameById(cityId).equals("")) {
            strLocation += " " + mDBWrapper.getCityNameById(cityId);
        }
        mtvCity.setText(strLocation);
        if (!TextUtils.isEmpty(uinfo.getCustUniversity())) {
            mtvUniversity.setText(uinfo.getCustUniversity());
        }
        if (!TextUtils.isEmpty(uinfo.getCustCollege())) {
            mtvCollege.setText(uinfo.getCustCollege());
        }
        if (!TextUtils.isEmpty(uinfo.getCustMajors())) {
            mtvMajor.setText(uinfo.getCustMajors());
        }
        if (!TextUtils.isEmpty(uinfo.getCustEnterYear())) {
            mtvEnterYear.setText(uinfo.getCustEnterYear());
        }
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri,
            Bitmap loadedImage) {
        // A null image keeps the current picture; otherwise it is shown with rounded corners.
        if(loadedImage != null){
            mivProfile.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(loadedImage));
        }
    }

    @Override
    public void onLoadJobComplete(int resultcode) {
    }
}
