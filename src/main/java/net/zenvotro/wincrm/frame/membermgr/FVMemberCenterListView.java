/*
 * Builds a list-style member-center screen: a profile panel with avatar, name, member number and
 * daily check-in link sits above a list of child resources. Taps on the profile or the check-in
 * link go to their screens only for a logged-in user, otherwise to login. After the download, the
 * first child with code FC_2200 is taken out of the list and kept, and its long description is
 * used as the check-in rule. Rows are built by a ViewCreator that exists only after
 * onResourceDownloadSuccess. The profile is refreshed by the profile-changed broadcast, by any
 * activity result and by updateCurrentView.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.component.Const;
import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceBaseAdapter;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.common.ViewCreator;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2200_MemberInfo;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2206_MemberInfo_Show;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_CheckinPerDayActivity;

import org.json.JSONException;

public class FVMemberCenterListView extends ResourceDownloaderBaseFVViewv {

    private View totalView;

    private ImageView mHeadImage;

    private TextView mName;

    private TextView mMemberNo;

    private TextView mCheckinPerDay;

    private LinearLayout mProfile;

    /**
     * The FC_2200 child removed from the list, or null until the download finds one.
     */
    private ResourceObject mResourceObject;

    private ListView mList;

    private MainPageListAdapter mMainPageListAdapter;

    private ResourceImageLoader mHeadImageLoader;

    private UpdateProfileBroadCastReceiver mUpdateProfileBroadCastReceiver;

    /**
     * Created only in onResourceDownloadSuccess; MainPageListAdapter.getView calls it, so rows can
     * be built only after the download.
     */
    private ViewCreator mViewCreateor;

    private WinUserInfo mUserInfo;

    /**
     * A bitmap that loads has its corners rounded for the avatar, while a null result leaves the
     * current image in place.
     */
    private ResourceImageLoader.ImageLoaderCallback mHeadImageCallBack = new ResourceImageLoader.ImageLoaderCallback() {
        @Override
        public void onLoadJobComplete(int resultcode) {

        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            if (loadedImage != null) {
                mHeadImage.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(loadedImage));
            }
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        totalView = mInflater.inflate(R.layout.wincrm_acvt_mmbr_list_layout, null);
        mList = (ListView) totalView.findViewById(R.id.list);
        mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mProfile = (LinearLayout) totalView.findViewById(R.id.profile);
        mProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WinUserManager.getUserManager(mActivity).isLogin()) {
                    // The activity is chosen by project and started for a result, so
                    // onActivityResult redraws the profile when the user returns.
                    Intent intent = new Intent(mActivity, Project.isStudentunion() ?
                            FC_2206_MemberInfo_Show.class : FC_2200_MemberInfo.class);
                    NaviEngine.doJumpForwardWithResult(mActivity, intent, Const.LOGIN_REQUEST_CODE);
                } else {
                    NaviEngine.doJumpToLogin(mActivity, Const.LOGIN_REQUEST_CODE);
                }
            }
        });
        mHeadImage = (ImageView) totalView.findViewById(R.id.headImg);
        mName = (TextView) totalView.findViewById(R.id.name_value);
        mMemberNo = (TextView) totalView.findViewById(R.id.member_number_value);
        mCheckinPerDay = (TextView) totalView.findViewById(R.id.checkinperday);
        mCheckinPerDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WinUserManager.getUserManager(mActivity).isLogin()) {
                    Intent intent = new Intent(mActivity, FC_CheckinPerDayActivity.class);
                    // The rule extra stays null until the download has found an FC_2200 child.
                    intent.putExtra("rule", mResourceObject != null ? mResourceObject.getResData().getLongDesc() : null);
                    NaviEngine.doJumpForward(mActivity, intent);
                } else {
                    NaviEngine.doJumpToLogin(mActivity, Const.LOGIN_REQUEST_CODE);
                }
            }
        });

        // The adapter is created against mResObj as it stands here; onResourceDownloadSuccess
        // later swaps in the trimmed data source.
        mMainPageListAdapter = new MainPageListAdapter(mResObj, getResourceImageLoader(), mLoadImageType);

        mList.setAdapter(mMainPageListAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // Positions map straight to children because this ListView has no header
                    // offset.
                    NaviEngine navieng = new NaviEngine(mResObj,
                            ResourceObject.get(mResObj.getChild(position)),
                            mActivity);
                    navieng.doAction();
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }

            }
        });

        // The avatar has its own loader, so its callback handles only the head picture and not the
        // list images.
        mHeadImageLoader = new ResourceImageLoader(mActivity);
        mHeadImageLoader.setImageLoaderCallback(mHeadImageCallBack);

        updateProfile();
        mUpdateProfileBroadCastReceiver = new UpdateProfileBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.zenvotro.wincrm.ACTION_USER_PROFILE_CHANGED");
        mActivity.registerReceiver(mUpdateProfileBroadCastReceiver, filter);
        mUserInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
        // In the student-union project this runs after updateProfile, so the mobile number and the
        // total points overwrite the name and card number set there.
        if (Project.isStudentunion() && mUserInfo != null) {
            mName.setText(mUserInfo.getMobileNum());
            mMemberNo.setText(mUserInfo.getTotalPoints() + "");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ViewCreator exists only if a download succeeded.
        if (mViewCreateor != null) {
            mViewCreateor.onDestroyViewCreator();
        }
        mActivity.unregisterReceiver(mUpdateProfileBroadCastReceiver);
    }

    private void updateProfile() {
        WinUserManager userManager = WinUserManager.getUserManager(mActivity);
        WinUserInfo userInfo = userManager.getUserInfo();
        if (userInfo != null) {
            String firstName = userInfo.getFirstName();
            String lastName = userInfo.getLastName();
            // The name joins the non-empty parts with a space, so first name "F" and last name "L"
            // give "F L", and "L" alone gives "L"; if both are empty the name text is left
            // unchanged.
            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                String name = null;
                if (!TextUtils.isEmpty(firstName)) {
                    name = firstName;
                }
                if (!TextUtils.isEmpty(lastName)) {
                    if (name != null) {
                        name = name + " " + lastName;
                    } else {
                        name = lastName;
                    }
                }
                mName.setText(name);
            }
            // The card number takes priority over the mobile number, and if both are empty the
            // member number text is left unchanged.
            if (userInfo.getCardNo() != null && !userInfo.getCardNo().equals("")) {
                mMemberNo.setText(userInfo.getCardNo());
            } else if (userInfo.getMobileNum() != null && !userInfo.getMobileNum().equals("")) {
                mMemberNo.setText(userInfo.getMobileNum());
            }
        } else {
            // With no user info both fields show the not-logged-in text and the default avatar is
            // used.
            mName.setText(R.string.mmbr_unlogin);
            mMemberNo.setText(R.string.mmbr_unlogin);
        }

        if (WinUserManager.getUserManager(mActivity).getUserInfo() != null) {
            loadHeadPic(mActivity, mHeadImageLoader);
        } else {
            mHeadImage.setImageResource(R.drawable.component_img_mmbr_avatar_user);
        }
    }

    /**
     * Static so that any loader can be used; the result arrives through that loader's callback,
     * and an empty or null path starts no load.
     */
    public static void loadHeadPic(Context context, ResourceImageLoader resourceImageLoader) {
        WinUserInfo userInfo = WinUserManager.getUserInfo(context);
        if (userInfo != null) {
            String path = userInfo.getHeadPic();
            if (path != null && !path.equals("")) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(path);
                // The URL list holds only the single path, and null size and options are passed.
                resourceImageLoader.loadImageByUrl(urls, (ImageSize) null, (DisplayImageOptions) null);
            }
        }
    }

    /**
     * Name of the preferences file and key for the flag that is set once the score-for-gift dialog
     * has been shown.
     */
    private static final String CRM_SETTING = "crm_setting";
    private static final String SCORE_FORGIFT_SHOWED = "score_forgift_showed";

    public boolean isScoreForGiftDialogShowed() {
        // Reads false until setScoreForGiftFlag has stored true.
        boolean isShowed = mActivity.getSharedPreferences(CRM_SETTING,
                Context.MODE_PRIVATE).getBoolean(SCORE_FORGIFT_SHOWED, false);
        return isShowed;
    }

    public void setScoreForGiftFlag() {
        SharedPreferences shared = mActivity.getSharedPreferences(CRM_SETTING, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag can be read right after this returns.
        shared.edit().putBoolean(SCORE_FORGIFT_SHOWED, true).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the profile for every request and result code, including the login and
        // member-info screens opened above.
        updateProfile();
    }

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void updateCurrentView() {
        if (mMainPageListAdapter != null)
            mMainPageListAdapter.notifyDataSetChanged();
        // The user info is fetched again here so that the student-union override shows data from
        // after any login change.
        mUserInfo = WinUserManager.getUserManager(mActivity).getUserInfo();
        if (Project.isStudentunion() && mUserInfo != null) {
            mName.setText(mUserInfo.getMobileNum());
            mMemberNo.setText(mUserInfo.getTotalPoints() + "");
        }
    }

    public class MainPageListAdapter extends ResourceBaseAdapter {

        public MainPageListAdapter(ResourceObject resobj, ResourceImageLoader imageloader,
                ResourceImageHelper.ResourceImageType loadtype) {
            super(resobj, imageloader, loadtype);
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is built fresh by the ViewCreator, without reusing convertView, and
            // receives that row's bitmap or null.
            return mViewCreateor.createView(mActivity, mFvCode, mInflater, position, loadImage(position));
        }

    }

    @Override
    protected void onResourceDownloadSuccess() {
        // The loop stops at the first match, because removing a child shifts the indexes that
        // follow; a child that cannot be resolved is logged and skipped.
        for (int i = 0; i < mResObj.getChildCount(); i++) {
            try {
                ResourceObject ro = ResourceObject.get(mResObj.getChild(i));
                if ("FC_2200".equals(ro.getFCCode())) {
                    mResourceObject = ro;
                    mResObj.getAllChilds().remove(i);
                    break;
                }
            } catch (TreeCodeRecord.NotExistInDBException e) {
                WinLog.e(e);
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        // The adapter receives the list with the FC_2200 entry already removed.
        mMainPageListAdapter.setDataSource(mResObj);
        mViewCreateor = new ViewCreator(mResObj, UtilsScreen.getScreenWidth(mActivity));
        // If the list has no image type, there is nothing to load, so the progress dialog is
        // hidden and the list redrawn now; otherwise the images are loaded with the width from the
        // ViewCreator.
        if (mViewCreateor.getLoadImageType() != ResourceImageHelper.ResourceImageType.notype) {
            setLoadImageType(mViewCreateor.getLoadImageType());
            setImageWidth(mViewCreateor.getLoadImageWidth());
            mMainPageListAdapter.setLoadImageType(mViewCreateor.getLoadImageType());
            loadAllChildsImage();
        } else {
            hideProgressDialog();
            if (mMainPageListAdapter != null) {
                mMainPageListAdapter.notifyDataSetChanged();
            }
        }

    }

    public Bitmap loadImage(int i) {
        // Returns null while the adapter does not yet exist.
        return mMainPageListAdapter != null ? mMainPageListAdapter
                .getLoadedImage(i) : null;

    }

    public class UpdateProfileBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the name, member number and avatar on each profile-changed broadcast.
            updateProfile();
        }

    }
}
