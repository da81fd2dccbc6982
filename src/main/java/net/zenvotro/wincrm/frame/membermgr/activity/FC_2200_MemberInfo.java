/*
 * Android screen that shows the logged-in member's profile (name, gender, birthday, mobile number,
 * province, city, street, zip code and head picture), lets the user edit it and save it through
 * WinUserManager, and offers logout and a password-change shortcut. onCreate builds the views,
 * then either fills them from the cached user info or first sends the user to the login screen and
 * fills them once it returns RESULT_OK. Text watchers and pickers mirror edits into the m* string
 * fields, and updateUserInfo validates those fields, copies them into the user info and starts the
 * upload. Network callbacks never touch views directly: they post messages to UserInfoHandler or
 * LocalHandler, which hold the activity weakly and update the UI. A new head picture goes from the
 * bottom menu through the gallery or camera, then the crop activity, into mHeadImageData, which
 * the next save uploads.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.libadapter.winchat.WinPushHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.protocol.p1xx.WinProtocol140;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserAddress;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinAddressPickerDialog;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winif.OnCitySelectListener;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.BottomMenuWindow;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import net.zenvotro.wincrm.frame.membermgr.sign.FC_2160_ModifyPassword;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnCitySelectListener to receive the address picker's choice and
 * BottomMenuWindow.checkMenuListener to receive the head-picture menu choice; the fields below are
 * shared between UI callbacks and the two handlers.
 */
public class FC_2200_MemberInfo extends WinStatBaseActivity
        implements OnCitySelectListener, BottomMenuWindow.checkMenuListener {

    private static final String TAG = FC_2200_MemberInfo.class.getSimpleName();

    private final boolean DEBUG = true;

    /** action , get user infomation*/
    private static final int ACTION_GETUSERINFO = 1;

    /** action, update user infomation*/
    private static final int ACTION_UPDATEUSERINFO = 2;

    /** get user info time out*/
    private static final int ACTION_GETUSER_TIMEOUT = 3;

    /** logout*/
    private static final int ACTION_LOGOUT = 6;

    /** update success*/
    private static final int UPDATE_SUCCESS = 5;

    /**
     * Name length at which the name watcher warns while the name field has focus; with 15, the
     * warning fires when the trimmed text reaches exactly 15 characters.
     */
    public static final int NAME_MAX_LEN = 15;

    /**
     * Street length at which the address watcher toasts; the toast fires when the trimmed text is
     * exactly 150 characters long.
     */
    public static final int ADDRESS_MAX_LEN = 150;

    /**
     * Exact length a zip code must have to be saved; updateUserInfo rejects a five-character entry
     * such as "12345", and the zip field warns on blur when its length differs.
     */
    public static final int ZIPCODE_LEN = 6;

    /**
     * Message codes 4 and 5 for UserInfoHandler, which switch the zip and name length warnings on
     * or off. Code 5 is also the value of UPDATE_SUCCESS, but that code is only sent to
     * LocalHandler, so the two do not meet in one switch.
     */
    public static final int SHOW_ZIP_TOAST = 4;

    public static final int SHOW_NAME_TOAST = 5;

    /**
     * Values of the "from" intent extra, stored in mFrom. MEMBER_INFO shows the password button;
     * SCORE_FOR_GIFT hides logout, makes back return RESULT_CANCELED and makes a successful save
     * return RESULT_OK to the caller.
     */
    public static final int MEMBER_INFO = 10;

    public static final int SCORE_FOR_GIFT = 11;

    /**
     * request code for login.
     */
    private static final int RESULT_LOGIN = 3;
    
    /**
     * Whether the profile was complete when last shown or saved; onUpdateUserInfo appends the
     * award text only when this flips from false to true after a save.
     */
    private boolean mIsProfileCompleted = false;

    /** indicator to distinguish which jumped this activity.*/
    private int mFrom = MEMBER_INFO;

    /** common user manager*/
    private static WinUserManager mUserMgr;

    /** activity*/
    private Activity mContext;

    /** progress dialog*/
    private ProgressDialog mProgressDialog;

    /** flag update userinfo or not.*/
    private boolean mUpdateUserInfo;

    /** pfc*/
    private String mPFcCode;

    /** fc code*/
    private String mFcCode;

    /** title bar*/
    private TitleBarView mTitleBar;

    /** Button ok */
    private Button mBtnOk;

    /** Button logout */
    private Button mBtnLogout;

    private ImageView mPhoto;

    /** update user info callback*/
    private UpdateUserinfoListener mUpdateUserInfoListener;

    /** get user info callback*/
    private GetUserInfoListener mGetUserInfoListener;

    private UserInfoHandler mUserInfoHandler;

    /** birthday*/
    private TextView mBirthdayView;

    /**
     * Set through UserInfoHandler while the zip field has focus; the zip watcher shows its length
     * warning only while this is true.
     */
    private boolean mShowZipToast = false;

    /**
     * Set through UserInfoHandler while the name field has focus; the name watcher shows its
     * length warning only while this is true.
     */
    private boolean mShowNameToast = false;

    /** name*/
    private EditText mNameView;

    /** zip view*/
    private EditText mZipView;

    /** detail address*/
    private EditText mDetailAddress;

    /**
     * Becomes true after a successful save; the title-bar back button then sets RESULT_CANCELED
     * with no data before leaving.
     */
    private boolean mNeedUpdateProfile = false;

    /** province and city database*/
    private AreaDBWrapper mDBWrapper;

    private TextView mProvinceView;

    private TextView mCityView;

    private LinearLayout mPhotoView;

    protected ImageLoader mImgLoader;

    /**
     * Working copies of the edited values. Text watchers, the pickers and updateValue(true) fill
     * them; updateUserInfo reads them, and updateValue(false) clears them after each attempt that
     * reaches the end.
     */
    private String mName;

    /**
     * Kept in yyyyMMdd form, unlike the birthday view, which shows the formatted date;
     * updateValue(true) reads it from user info only when it is null, so a picked date survives
     * until it is saved.
     */
    private String mBirthDay;

    private String mGender;

    /**
     * Holds the province name while editing; updateUserInfo replaces it with the ID from
     * mDBWrapper just before comparing it with the address.
     */
    private String mProvince;

    /**
     * Holds the city name while editing; updateUserInfo replaces it with the city ID from
     * mDBWrapper at save time.
     */
    private String mCity;

    private String mStreet;

    private String mZipCode;

    private String mEmail;

    /** 头像上传所需字段**/
    private byte[] mHeadImageData = null;

    /**
     * Random UUID plus ".png", set together with mHeadImageData when a crop returns under request
     * code 4, and passed with it to WinUserManager.updateUserInfo.
     */
    private String mUploadFileName = "";

    /**
     * True once a cropped picture is waiting. It alone marks the profile as changed, and when it
     * is false the copy sent to the server has its head picture emptied.
     */
    private boolean mUpdateHeadImage = false;

    //头像大图显示
    private ResourceImageLoader mHeadImageLoader;

    /**
     * Receives the results of loadHeadPic; job completion is ignored, and a non-null image
     * replaces the avatar with a rounded-corner copy.
     */
    private ResourceImageLoader.ImageLoaderCallback mHeadImageCallBack = new ResourceImageLoader.ImageLoaderCallback() {

        @Override
        public void onLoadJobComplete(int resultcode) {
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {

            if (loadedImage != null) {
                
                Bitmap bitmap = UtilsBitmap.getRoundedCornerBitmap(loadedImage);
                
                mPhoto.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Static so LocalHandler can call it with the activity it resolved. It queues a single-URL
     * load only when user info exists and has a non-empty head picture; otherwise the default
     * avatar set by updateUI stays.
     */
    public static void loadHeadPic(Context context, ResourceImageLoader loader) {
        
        WinUserInfo userinfo = WinUserManager.getUserInfo(context);

        if (userinfo!= null) {
            String headPic = userinfo.getHeadPic();
            if (headPic != null && !headPic.equals("")) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(headPic);
                loader.loadImageByUrl(list, (ImageSize) null, (DisplayImageOptions) null);
            }
        }
    }

    /**
     * Receives UPDATE_SUCCESS after a successful save, kept apart from mUserInfoHandler.
     */
    private Handler mHandler = new LocalHandler(this);

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a finished
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class LocalHandler extends Handler {

        private final WeakReference<FC_2200_MemberInfo> mRefAcvt;
        
        public LocalHandler(FC_2200_MemberInfo acvt) {
            mRefAcvt = new WeakReference<FC_2200_MemberInfo>(acvt);
        }

        public void handleMessage(Message msg) {

            FC_2200_MemberInfo acvt = mRefAcvt.get();
            
            if (acvt != null) {
                switch (msg.what) {

                    case UPDATE_SUCCESS:
                        try {
                            // msg.obj is the response content. The "customer" value is read with
                            // getString and parsed again as an array, and the first entry's
                            // headPic becomes the new head picture URL.
                            JSONObject jobjt = new JSONObject(msg.obj.toString());
                            JSONArray array = new JSONArray(jobjt.getString("customer"));
                            WinUserInfo userinfo = WinUserManager.getUserManager(acvt).getUserInfo();
                            userinfo.setHeadPic(array.getJSONObject(0).getString("headPic"));
                            // Persists the updated user info as JSON, then reloads the avatar from
                            // the stored URL into mHeadImageLoader.
                            UserMgrUtils.storeUserInfoDirect(acvt.mContext,
                                    WinUserInfo.toJSON(WinUserManager.getUserManager(acvt).getUserInfo()).toString());
                            loadHeadPic(acvt, acvt.mHeadImageLoader);
                        } catch (Exception e) {
                            WinLog.e(e);
                        }
                        break;
                }
            }
        }
    }

    /** photo source options*/
    private String[] items = new String[] { "localimage", "camera" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wincrm_acvt_mmbr_info_layout);
        mContext = this;
        String zipCodeFile = null;
        // A project-specific province/city data file replaces the default when Project reports
        // that build; otherwise null is passed to AreaDBWrapper.getInstance.
        if (Project.isLoreal()) {
            zipCodeFile = "/afiles/province_city_loreal.txt";
        }
        mDBWrapper = AreaDBWrapper.getInstance(zipCodeFile);
        mUpdateUserInfo = false; // default is no need update
        mFcCode = "FC_2200";

        // get the indicator from which activity is open it.
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to MEMBER_INFO when the caller passes no "from" extra. mFrom must be set
            // before initView, which uses it to hide logout and to decide on the password button.
            mFrom = intent.getIntExtra("from", MEMBER_INFO);
            mPFcCode = intent.getStringExtra("pfc");
        }
        setPageInfo(mFcCode, null, mPFcCode);

        setPageDesp(getString(R.string.member_info_title));

        // initUtils must run first: the login check below needs mUserMgr, and the focus listeners
        // post to mUserInfoHandler. initView must run before updateUI, which writes into the
        // province and city views that initView finds.
        initUtils();
        initView();

        mImgLoader = ImageLoader.getInstance();

        // When logged in, the form is filled from the cached user info at once. A server reload
        // with a progress dialog happens only if mUpdateUserInfo is set, and its result arrives as
        // ACTION_GETUSERINFO.
        if (mUserMgr.isLogin()) {
            if (mUpdateUserInfo) {
                showProgressDialog(ACTION_GETUSERINFO);
                mUserMgr.loadUserInfo(mGetUserInfoListener);
            }
            enableBtnFunc();
            updateUI();
        } else {
            // need login
            Intent loginIt = new Intent(this, FC_2132_Login.class);
            loginIt.putExtra("pfc", mFcCode);
            NaviEngine.doJumpForwardWithResult(this, loginIt, RESULT_LOGIN, 0);
        }

        //头像显示
        mHeadImageLoader = new ResourceImageLoader(this);
        mHeadImageLoader.setImageLoaderCallback(mHeadImageCallBack);
        loadHeadPic(this, mHeadImageLoader);
    }

    // initiate utils tool
    private void initUtils() {
        // mUserMgr is static and is reassigned for each new instance. Both listeners are inner
        // classes that post to mUserInfoHandler, so the handler must exist before any request is
        // sent.
        mUserMgr = WinUserManager.getUserManager(this);
        mGetUserInfoListener = new GetUserInfoListener();
        mUpdateUserInfoListener = new UpdateUserinfoListener();
        mUserInfoHandler = new UserInfoHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the shared AreaDBWrapper instance; nothing is closed here.
        mDBWrapper = null;
    }

    public void initView() {

        // Builds the parts that do not need user data. The OK and logout buttons start disabled,
        // and enableBtnFunc enables them once user info is shown.
        initTitleBar();

        mPhotoView = (LinearLayout) findViewById(R.id.photo_view);
        String mActive_offline_member = UtilsConfigProperties.getActiveOfflineMember();
        // The photo row is made visible only when the configured offline-member flag is exactly
        // "0"; an empty or any other value keeps the layout's own visibility.
        if (!TextUtils.isEmpty(mActive_offline_member) && mActive_offline_member.equals("0")) {
            mPhotoView.setVisibility(View.VISIBLE);
        }
        
        mBtnOk = (Button) findViewById(R.id.update_userinfo);

        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(
                        mContext,
                        "FC-2200-Ok",
                        WinCRMConstant.getFCDescription("FC-2200-Ok"));
                updateUserInfo();
            }
        });
        mBtnOk.setEnabled(false);

        mBtnLogout = (Button) findViewById(R.id.logout);
        mBtnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        mBtnLogout.setEnabled(false);
        // Coming from the gift flow, logout and its spacer are removed, so the user can only save
        // or go back.
        if (mFrom == SCORE_FOR_GIFT) {
            mBtnLogout.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.space);
            tv.setVisibility(View.GONE);
        }
        // These overloads only set titles and placeholders; updateUI later calls the variants that
        // take the user info.
        initBirthday();
        initMobileNum();
        mProvinceView = (TextView) findViewById(R.id.province_input);
        mProvinceView.setOnClickListener(mAddressOnClickListener);

        mCityView = (TextView) findViewById(R.id.city_input);
        mCityView.setOnClickListener(mAddressOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three separate sets of request codes: RESULT_LOGIN (3) from onCreate; 1, 2 and 4
        // from the bottom-menu picture flow; and 7, 8 and 9 from the dialog picture flow. The sets
        // do not overlap, so each result runs at most one branch below.
        if (requestCode == RESULT_LOGIN) {
            // Login was cancelled or failed: this screen closes, because it has no user to show.
            if (resultCode != RESULT_OK) {
                NaviEngine.doJumpBack(mContext);
            } else {
                mUpdateUserInfo = false;
                enableBtnFunc();
                updateUI();
            }
        }

        // Bottom-menu flow: gallery (1) and camera (2) results both go to crop, whose result comes
        // back as 4.
        if (resultCode == RESULT_OK) { // 先选择
            if (requestCode == 1) { // 从相册图片后返回
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    crop(uri);
                }
            } else if (requestCode == 2) {
                // 从相机返回的数据
                File temp = new File(Environment.getExternalStorageDirectory(), icon_name);
                // The camera wrote to the file named by icon_name, which checkPosition set before
                // launching it; the same name must still be in that field here.
                crop(Uri.fromFile(temp));
            } else if (requestCode == 4) {// 从剪切图片返回的数据
                if (data != null) {
                    // Only the crop result marks a new head picture. The bitmap is kept in btMap,
                    // converted to bytes for upload under a fresh UUID file name, and shown
                    // rounded at once. Nothing is uploaded until the user presses OK.
                    mUpdateHeadImage = true;
                    btMap = data.getParcelableExtra("data");
                    mHeadImageData = UtilsBitmap.getByteFromBitmap(btMap);
                    mUploadFileName = UUID.randomUUID().toString() + ".png";
                    mPhoto.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(btMap));
                }
            }
        }

        // Only cancelled results return here. The switch below has no case for codes 1 to 4, so it
        // acts only on 7, 8 and 9.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {

        // Dialog flow: the picked image goes to startPhotoZoom, whose crop result returns as 9
        // (RESULT_REQUEST_CODE).
        case IMAGE_REQUEST_CODE:// 读取本地图片
            if (data != null) {
                startPhotoZoom(data.getData());
            }
            break;

        case CAMERA_REQUEST_CODE: //使用camera拍照
            // The camera intent wrote to faceImage.jpg only if storage was mounted at launch, so
            // the same check guards reading the file back.
            if (hasSdcard()) {
                File tempFile = new File(Environment
                        .getExternalStorageDirectory() + "/faceImage.jpg");
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                WinToast.show(mContext, R.string.no_sdcard_for_imgs);
            }
            break;

        case RESULT_REQUEST_CODE:// 调用系统相机裁剪图片
            if (data != null) {
                try {
                    // An IOException from writing the image file is only logged; the preview set
                    // before the write stays.
                    getImageToView(data);
                } catch (IOException e) {
                    WinLog.e(e);
                }
            }
            break;
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the platform crop activity for a square 90 by 90 bitmap returned in the "data"
        // extra. It is started directly rather than through NaviEngine, with code 9.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 90);
        intent.putExtra("outputY", 90);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 9);
    }

    /**
     * 保存裁剪之后的图片设置
     */
    private void getImageToView(Intent data) throws IOException {
        // Shows the cropped bitmap and saves it as a JPEG at quality 100 to faceImage.jpg on
        // external storage, replacing any earlier file. Unlike the code-4 path, it does not fill
        // mHeadImageData or mUploadFileName.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            mPhoto.setImageBitmap(photo);
            // 新建名为faceImage.jpg的文件，并删除旧的文件
            File img = new File(Environment.getExternalStorageDirectory()+ "/faceImage.jpg");
            img.delete();
            img.createNewFile();
            FileOutputStream fos = new FileOutputStream(img);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 格式设置为JPEG
            fos.flush();
            fos.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the gift flow, back is consumed here so that the caller receives RESULT_CANCELED;
        // otherwise the default key handling runs.
        boolean isKeyProcessed = false;
        // Back情况
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFrom == SCORE_FOR_GIFT) {
                setResult(RESULT_CANCELED);
                NaviEngine.doJumpBack(mContext);
                isKeyProcessed = true;
            } else {
                isKeyProcessed = super.onKeyDown(keyCode, event);
            }
        } else {
            isKeyProcessed = super.onKeyDown(keyCode, event);
        }

        return isKeyProcessed;
    }

    public void showZipToast(boolean isShow) {

        // Posts the flag instead of setting it directly; UserInfoHandler applies it and, as for
        // every message, also hides any progress dialog.
        Message msg = mUserInfoHandler.obtainMessage(SHOW_ZIP_TOAST);
        if (isShow) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        mUserInfoHandler.sendMessage(msg);
    }

    public void showNameToast(boolean isShow) {

        // Same pattern as showZipToast, for the name length warning flag.
        Message msg = mUserInfoHandler.obtainMessage(SHOW_NAME_TOAST);
        if (isShow) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        mUserInfoHandler.sendMessage(msg);
    }

    /**
     * Created in initUtils on the UI thread, so it runs there and holds the activity weakly.
     * Network listeners and focus listeners post here, so all view and dialog work happens on that
     * thread.
     */
    private static class UserInfoHandler extends Handler {

        
        private final WeakReference<FC_2200_MemberInfo> mRefAcvt;
        
        public UserInfoHandler(FC_2200_MemberInfo acvt) {
            mRefAcvt = new WeakReference<FC_2200_MemberInfo>(acvt);
        }

        public void handleMessage(Message message) {

            FC_2200_MemberInfo acvt = mRefAcvt.get();
            
            if (acvt != null) {
                // Every message, including the toast-flag ones, dismisses the progress dialog
                // first.
                acvt.hideProgressDialog();
                WinDialogHelper.WinMessageDialogParam wdp;

                switch (message.what) {
                    case ACTION_GETUSERINFO:
                        // arg1 carries response.mError from GetUserInfoListener. 0 means success,
                        // so the form is refilled and the buttons enabled; otherwise obj holds the
                        // error text shown in a dialog.
                        if (message.arg1 == 0) {
                            acvt.enableBtnFunc();
                            acvt.updateUI();
                            acvt.mUpdateUserInfo = false;
                        } else {
                            wdp = new WinDialogHelper.WinMessageDialogParam();
                            wdp.msgTxt = (String)message.obj;
                            WinDialogHelper.showMessageDialog(acvt, wdp);
                        }
                        break;
    
                    case ACTION_UPDATEUSERINFO:
                        acvt.onUpdateUserInfo(message);
                        break;
    
                    case ACTION_GETUSER_TIMEOUT:
                        // Refills the form from cached data without enabling the buttons.
                        acvt.hideProgressDialog();
                        acvt.updateUI();
                        break;
    
                    case SHOW_ZIP_TOAST:
                        if (message.arg1 == 0) {
                            acvt.mShowZipToast = false;
                        } else {
                            acvt.mShowZipToast = true;
                        }
                        break;
    
                    case SHOW_NAME_TOAST:
                        if (message.arg1 == 0) {
                            acvt.mShowNameToast = false;
                        } else {
                            acvt.mShowNameToast = true;
                        }
                        break;
    
                    case ACTION_LOGOUT:
                        // obj is the Response from WinProtocol140. On mError 0 the local session
                        // is cleared, the caller gets RESULT_CANCELED, and the push connection is
                        // dropped, its contact ID cleared and then reconnected, in that order;
                        // otherwise a fixed toast is shown and the screen stays.
                        Response response = (Response)message.obj;
                        if (response.mError == 0) {
                            mUserMgr.logout(acvt);
                            acvt.mContext.setResult(RESULT_CANCELED);
                            NaviEngine.doJumpBack(acvt.mContext);
                            WinPushHelper.connect(acvt, false);
                            WinPushHelper.clearContactId(acvt);
                            WinPushHelper.connect(acvt, true);
                        } else {
                            WinToast.show(acvt.mContext, "logout fail");
                        }
                        break;
                }
            }
        }
    }

    private void showPickAddressDialog() {
        // Preselects the dialog with the province and city whose names are shown now. The choice
        // returns through onCitySelected as names, which updateUserInfo later turns into IDs.
        AreaProvince province = mDBWrapper.getProvinceByName(mProvinceView.getText().toString());
        AreaCity city = mDBWrapper.getCityByName(mCityView.getText().toString());
        
        WinAddressPickerDialog pickAddressDialog = new WinAddressPickerDialog(this, province, city);
        pickAddressDialog.setCitySelectListener(FC_2200_MemberInfo.this);
        pickAddressDialog.show();
    }

    private void showLogoutDialog() {
        // Nothing is sent until the confirm dialog's OK runs. The result is posted to
        // mUserInfoHandler as ACTION_LOGOUT with mError in arg1 and the Response in obj, and that
        // handler dismisses the progress dialog shown after sending.
        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
        wdp.msgTxt = getString(R.string.logout_confirm);
        
        wdp.onOK = new Runnable (){

            @Override
            public void run() {
                WinStatUtils.AddClickEvent(FC_2200_MemberInfo.this.mContext, 
                        "FC-2200-logout",
                        WinCRMConstant.getFCDescription("FC-2200-logout"));
                // The request carries "0" and the current user's ID, read through the static
                // mUserMgr that initUtils set.
                WinProtocol140 mProtocol = new WinProtocol140(FC_2200_MemberInfo.this, "0", FC_2200_MemberInfo.mUserMgr.getUserInfo().getId());
                mProtocol.setCallback(new WinProtocolBase.onResultCallback() {

                    @Override
                    public void onProtocolResult(int scene, Response response, String extraIfo) {
                        Message msg = mUserInfoHandler.obtainMessage(ACTION_LOGOUT, response.mError, 0, response);
                        mUserInfoHandler.sendMessage(msg);
                    }
                });
                mProtocol.sendRequest(true);
                showProgressDialog(ACTION_LOGOUT);
            }
            
        };
        WinDialogHelper.showConfirmDialog(this, wdp);
    }

    /**
     * Shared by the province and city views, so tapping either one opens the same picker.
     */
    View.OnClickListener mAddressOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.province_input:
            case R.id.city_input:
                showPickAddressDialog();
                break;
            }
        }
    };

    private void enableBtnFunc() {
        // Called once user info is available: from onCreate, from the login result or on
        // ACTION_GETUSERINFO. The title bar's right button is enabled even when initTitleBar left
        // it hidden.
        mBtnOk.setEnabled(true);
        mBtnLogout.setEnabled(true);
        mTitleBar.setRightBtnEnabled(true);
    }

    private void onUpdateUserInfo(Message msg) {
        String dialogmsg;
        hideProgressDialog();

        // arg1 is response.mError from UpdateUserinfoListener. On 0 the success text is shown,
        // with the award text appended when the profile has just become complete; in the gift flow
        // the dialog's OK returns RESULT_OK. Otherwise obj holds the server message.
        if (msg.arg1 == 0) {
            WinUserInfo uinfo = mUserMgr.getUserInfo();
            dialogmsg = getString(R.string.member_info_update_ok);
            if (!mIsProfileCompleted && uinfo.isProfileComplete()) {
                dialogmsg += getString(R.string.member_info_award);
                mIsProfileCompleted = true;
            }
            if (mFrom == SCORE_FOR_GIFT) {
                showMessageDialog(dialogmsg, true);
            } else {
                showMessageDialog(dialogmsg);
            }
        } else {
            showMessageDialog((String)msg.obj);
        }
        return;
    }

    /*
     * update user info to server
     * 
     * */
    private void updateUserInfo() {

        // Checks run in the order name, birthday, province, city, street, zip; the first failing
        // check shows its hint and stops. Passing checks write changed values straight into uinfo
        // and set isChanged, and only then is the request sent. Email is compared only when mEmail
        // holds text.
        WinUserInfo uinfo = mUserMgr.getUserInfo();
        boolean isChanged = false;

        // get value from widgets
        updateValue(true);
        // A waiting cropped image counts as a change even if no field differs.
        if (mUpdateHeadImage) {
            isChanged = true;
        }

        if (mName != null && !mName.equals("")) { // check name
            if (uinfo.getLastName() == null || !uinfo.getLastName().equals(mName)) {

                // name has changed, need update
                uinfo.setLastName(mName);
                isChanged = true;
            }

            // Gender comes from the radio button at save time, not from a listener: a checked male
            // button gives "Mr", anything else gives "Mrs".
            RadioButton male = (RadioButton)findViewById(R.id.radioMale);
            if (male.isChecked()) {
                mGender = "Mr";
            } else {
                mGender = "Mrs";
            }

            if (uinfo.getGender() == null || !uinfo.getGender().equals(mGender)) {

                //sex has changed, need update
                uinfo.setGender(mGender);
                isChanged = true;
            }

            // The birthday view's placeholder text equals the member_info_birthday string, so a
            // value equal to it means no date was ever set.
            if (mBirthDay != null && !mBirthDay.equals("")
                    && !mBirthDay.equals(getString(R.string.member_info_birthday))) { //check birthday

                if (uinfo.getBirthday() == null || !uinfo.getBirthday().equals(mBirthDay)) {

                    // birthday changed, need update
                    uinfo.setBirthday(mBirthDay);
                    isChanged = true;
                }

                UserAddress userAddress = null;

                List<UserAddress> addresses = uinfo.getAddresses();
                // Picks the first default address, or the last one if none is default. For [A,
                // B(default), C] the result is B; for [A, B] with no default it is B, which is
                // then marked default so the saved data has one.
                if (addresses != null && !addresses.isEmpty()) {
                    // take the default address, or the last one when none is default
                    for (UserAddress address : addresses) {
                        userAddress = address;
                        if (address.isDefault()) {
                            break;
                        }
                    }
                    //mark the chosen address as default
                    userAddress.setDefault(true);
                } else if (addresses == null) {
                    WinLog.t("address is null!!!");
                    addresses = new ArrayList<UserAddress>();
                    uinfo.setAddresses(addresses);
                }

                if (userAddress == null) {
                    WinLog.t("userAddress is null!!!");
                    userAddress = new UserAddress();
                    userAddress.setDefault(true);
                    addresses.add(userAddress);
                }
                // userAddress is non-null here in every case. Each missing field stops the save
                // with its hint, and values already compared above stay written into uinfo.
                if (userAddress != null) {
                    if (mProvince == null || mProvince.equals("")) {
                        showMessageDialog(getString(R.string.member_hint_province));
                        return;
                    } else {
                        // Converts the picked name to its ID through mDBWrapper; the address
                        // stores IDs, while the views and mProvince hold names up to this point.
                        mProvince = mDBWrapper.getProvinceIdByName(mProvince);
                        if (userAddress.getProvinceId() == null || !userAddress.getProvinceId().equals(mProvince)) {
                            userAddress.setProvinceId(mProvince);
                            isChanged = true;
                        }
                    }

                    if (mCity == null || mCity.equals("")) {
                        showMessageDialog(getString(R.string.member_hint_city));
                        return;
                    } else {
                        mCity = mDBWrapper.getCityIdByName(mCity);
                        if (userAddress.getCityId() == null || !userAddress.getCityId().equals(mCity)) {
                            userAddress.setCityId(mCity);
                            isChanged = true;
                        }
                    }

                    if (mStreet == null || mStreet.equals("")) {
                        showMessageDialog(getString(R.string.member_hint_address));
                        return;
                    } else {
                        if (userAddress.getAddress1() == null || !userAddress.getAddress1().equals(mStreet)) {
                            userAddress.setAddress1(mStreet);
                            isChanged = true;
                        }
                    }

                    // The zip must be exactly ZIPCODE_LEN characters after trimming; with 6, both
                    // "12345" and "1234567" are rejected.
                    if (mZipCode == null || mZipCode.equals("") || mZipCode.length() != ZIPCODE_LEN) { // check zip code
                        showMessageDialog(getString(R.string.member_hint_zipcode));
                        return;
                    } else {
                        if (userAddress.getZip() == null || !userAddress.getZip().equals(mZipCode)) {
                            WinLog.t("update zip code");
                            userAddress.setZip(mZipCode); // need update
                            isChanged = true;
                        }
                    }
                }

                if (mEmail != null && !mEmail.equals("")) {
                    if (uinfo.getEmail() == null || !uinfo.getEmail().equals(mEmail)) {

                        // email changed
                        uinfo.setEmail(mEmail);
                        isChanged = true;
                    }
                }

                // Nothing is sent when isChanged stays false; a toast says so. In both cases the
                // working fields are cleared afterwards, a step the early returns above skip; the
                // next call refills them from the widgets.
                if (isChanged) { // has changed, need to do update
                    WinLog.t("begin update the user info");
                    showProgressDialog(ACTION_UPDATEUSERINFO);

                    // Builds a separate copy of uinfo through a JSON round trip, so the head
                    // picture can be emptied for the request without changing uinfo itself when no
                    // new image was picked.
                    WinUserInfo userinfo = WinUserInfo.getInstance(mContext, WinUserInfo.toJSON(uinfo).toString());
                    if (!mUpdateHeadImage) {
                        
                        userinfo.setHeadPic("");
                    }
                    // The result arrives in UpdateUserinfoListener. mHeadImageData and
                    // mUploadFileName are sent as they are, which is null and empty until a crop
                    // returns.
                    mUserMgr.updateUserInfo(WinUserInfo.toJSON(userinfo), mHeadImageData, mUploadFileName, mUpdateUserInfoListener);
                } else {
                    WinLog.t("not any change!! so do nothing");
                   
                    WinToast.show(this, getString(R.string.member_info_no_update));
                }

                // initiate all the value
                updateValue(false);
            } else {
                showMessageDialog(getString(R.string.member_hint_birthday));
            }
        } else {
            // A blank name stops the save before any other field is checked.
            showMessageDialog(getString(R.string.member_hint_name), false);
        }
        return;
    }

    /**
     * With get true it copies trimmed widget text into the working fields, keeping mBirthDay when
     * set and otherwise taking the stored yyyyMMdd birthday. With get false it nulls all eight
     * fields, including mGender and mEmail, which the true branch does not read.
     */
    private void updateValue(boolean get) {
        if (get) {
            mName = mNameView.getText().toString().trim();
            if (mBirthDay == null) {
                mBirthDay = mUserMgr.getUserInfo().getBirthday();
            }
            mProvince = mProvinceView.getText().toString().trim();
            mCity = mCityView.getText().toString().trim();
            mStreet = mDetailAddress.getText().toString().trim();
            mZipCode = mZipView.getText().toString().trim();
        } else {
            mName = null;
            mBirthDay = null;
            mGender = null;
            mProvince = null;
            mCity = null;
            mStreet = null;
            mZipCode = null;
            mEmail = null;
        }
    }

    /**
     * update UI widgets with user information
     */
    private void updateUI() {
        // Fills the form from the user manager's current user info.
        WinUserInfo uinfo = mUserMgr.getUserInfo();
        updateUI(uinfo);
    }

    /**
     * Default avatar, decoded once by getDefaultHeadPic; it stays null when decoding ran out of
     * memory.
     */
    private Bitmap mBitmap = null;

    /**
     * Decodes the avatar resource on first use only. An OutOfMemoryError is logged and null is
     * returned, so the next call tries again.
     */
    private Bitmap getDefaultHeadPic() {
        
        if (mBitmap != null) {
            return mBitmap;
        }

        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.component_img_mmbr_avatar_user);
        } catch (OutOfMemoryError e) {
            WinLog.e(e);
        }

        return mBitmap;
    }

    /**
     * Refreshes every section from uinfo and installs listeners. It looks the views up again each
     * time and can run more than once: after login, after a reload or on timeout.
     */
    private void updateUI(WinUserInfo uinfo) {
        
        // Records completeness as shown; onUpdateUserInfo checks this after a save to decide on
        // the award text.
        mIsProfileCompleted = uinfo.isProfileComplete();

        //头像
        mPhoto = (ImageView) findViewById(R.id.photo_input);

        // Starts with the default rounded avatar; the real picture, if any, replaces it when
        // mHeadImageCallBack fires.
        if (getDefaultHeadPic() != null) {
            mPhoto.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(mBitmap));
        }
        
        mPhoto.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time; only a logged-in user gets the bottom menu
                // for choosing a picture source.
                WinUserManager userManager = WinUserManager.getUserManager(FC_2200_MemberInfo.this);
                if (!userManager.isLogin()) {
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = "请先登录，登录后才可修改头像";
                    WinDialogHelper.showMessageDialog(FC_2200_MemberInfo.this, wdp);
                } else {
                    WinStatUtils.AddClickEvent(FC_2200_MemberInfo.this, "FH_MY_INFO_EDIT_PHOTO", getString(R.string.FH_MY_INFO_EDIT_PHOTO));
                    showWindow();
                    
                }

            }
        });

        /**
         * name
         */
        mNameView = (EditText) findViewById(R.id.name_input);
        // Keeps mName in step with every edit. The length warning fires only while the field has
        // focus, which the focus listener below reports through mUserInfoHandler.
        mNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mName = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mName = s.toString().trim();
                if (mShowNameToast) {
                    if (mName.length() == NAME_MAX_LEN) {
                        WinToast.show(mContext,
                                getString(R.string.member_info_name_toolong));
                    }
                }
            }
        });

        // focus change listener
        mNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {// focus lost show
                    showNameToast(false);
                } else { // focused
                    showNameToast(true);
                }
            }
        });

        String name = uinfo.getLastName();
        if (name != null) {
            mNameView.setText(name);
            mName = name;
        } else {
            WinLog.t("last name is null!!");
        }

        /**
         * Gender
         */
        RadioButton male = (RadioButton) findViewById(R.id.radioMale);
        RadioButton female = (RadioButton) findViewById(R.id.radioFemale);

        // Only an exact "Mr" checks male; a null or any other value checks female and sets mGender
        // to "Mrs".
        if (uinfo.getGender() != null && uinfo.getGender().equals("Mr")) {
            male.setChecked(true);
            mGender = "Mr";
        } else {
            female.setChecked(true);
            mGender = "Mrs";
        }

        /**
         * birthday
         */
        initBirthday(uinfo);

        /**
         * address
         */
        initAddress(uinfo);

        initMobileNum(uinfo);
        initEmail(uinfo);

        return;
    }

    /**
     * Toggles the bottom menu: tapping the photo while the menu shows closes it; otherwise a new
     * menu is built and shown.
     */
    private void showWindow() {
        if (mBottomMenuWindow != null) {
            if (mBottomMenuWindow.isShowing()) {
                closeBottomMenuWindow();
            } else {
                initBottomMenuWindow();
            }
        } else {
            initBottomMenuWindow();
        }
        
    }

    private void initBottomMenuWindow() {
        // Creates a new menu each time, with this activity as listener so checkPosition receives
        // the choice, shown at the bottom over bottom_layout.
        mBottomMenuWindow = new BottomMenuWindow(this);
        mBottomMenuWindow.setListener(this);
        mBottomMenuWindow.setOutsideTouchable(false);
        mBottomMenuWindow.setAnimationStyle(R.style.add_vacc_dlg_anim);
        mBottomMenuWindow.showAtLocation((View) findViewById(R.id.bottom_layout), Gravity.BOTTOM, 0, 0);
    
    }

    private void closeBottomMenuWindow() {
        if (mBottomMenuWindow != null) {
            mBottomMenuWindow.dismiss();
        }
    }

    /**
     * Position 0 opens the gallery with request code 1, position 1 opens the camera with code 2,
     * and position 3 closes the menu; any other position does nothing. Both launches end in
     * onActivityResult, which passes the image to crop.
     */
    @Override
    public void checkPosition(int position) {
        if (position == 0) { // 当选择从相册中选择时
            Intent it = new Intent(Intent.ACTION_PICK,
                                   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            it.setType("image/*");
            NaviEngine.doJumpForwardWithResult(this, it, 1);
        } else if (position == 1) { // 当选择拍照时
            Intent inten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera output file is named from the current time in milliseconds plus ".png"
            // and kept in icon_name, which onActivityResult needs to find the photo under code 2.
            icon_name = System.currentTimeMillis() + ".png";
            inten.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), icon_name)));
            NaviEngine.doJumpForwardWithResult(this, inten, 2);
        } else if (position == 3) {
            closeBottomMenuWindow();
        }
        
    }

    // 剪切
    private void crop(Uri uri) {
        // Requests a square 250 by 250 PNG crop returned as a bitmap in the "data" extra, with
        // face detection off; the result returns under request code 4, where it becomes the upload
        // data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        NaviEngine.doJumpForwardWithResult(this, intent, 4);
    }

    /**
     * Second picture chooser built from items: "localimage" picks with ACTION_GET_CONTENT under
     * code 7, and "camera" captures under code 8, writing to IMAGE_FILE_NAME only when storage is
     * mounted.
     */
    private void getPhotoDialog() { // 对话框
        new AlertDialog.Builder(mContext)
                .setTitle("set photo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            Intent intentFromlocal = new Intent();
                            intentFromlocal.setType("image/*"); // 相片类型
                            intentFromlocal.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intentFromlocal, IMAGE_REQUEST_CODE);
                            break;
                        case 1:
                            Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (hasSdcard()) {
                                intentFromCamera.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(),
                                                IMAGE_FILE_NAME)));
                            }
                            startActivityForResult(intentFromCamera, CAMERA_REQUEST_CODE);
                            break;
                        }
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private boolean hasSdcard() {// 判断是否有 sd卡 或者 相应位置
        // True only when the external storage state is MEDIA_MOUNTED, so read-only or removed
        // storage counts as absent.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    private void initTitleBar() {
        // mFrom must already be set, because it decides the back result and whether the password
        // button exists.
        TitleBarView titlebarview = (TitleBarView)findViewById(R.id.title_bar);
        mTitleBar = titlebarview;
        mTitleBar.setTitle(getString(R.string.member_info_title));
        // title
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a successful save, the back button sets RESULT_CANCELED with no data; the
                // gift flow then sets RESULT_CANCELED again before leaving.
                if (mNeedUpdateProfile) {
                    FC_2200_MemberInfo.this.setResult(RESULT_CANCELED, null);
                }
                if (mFrom == SCORE_FOR_GIFT) {
                    FC_2200_MemberInfo.this.setResult(RESULT_CANCELED);
                    NaviEngine.doJumpBack(mContext);
                } else {
                    NaviEngine.doJumpBack(mContext);
                }
            }
        };
        titlebarview.setBackListener(listener);
        titlebarview.setBackBtnVisiable(View.VISIBLE);

        // right button, in order to change password
        if (mFrom == MEMBER_INFO) {
            // The password button exists only for the MEMBER_INFO entry and starts disabled until
            // enableBtnFunc runs.
            titlebarview.setRightBtnVisiable(View.VISIBLE);
            titlebarview.setRightBtnTitle(getString(R.string.member_info_reset_pwd));
            View.OnClickListener rightbtnlistener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WinStatUtils.AddClickEvent(FC_2200_MemberInfo.this.mContext, 
                            "FC-2200-ResetPwd",
                            WinCRMConstant.getFCDescription("FC-2200-ResetPwd"));
                    Intent intent = new Intent(FC_2200_MemberInfo.this.mContext, FC_2160_ModifyPassword.class);
                    NaviEngine.doJumpForward(FC_2200_MemberInfo.this.mContext, intent);
                }
            };
            titlebarview.setRightBtnListener(rightbtnlistener);
            titlebarview.setRightBtnEnabled(false);
        }
    }

    private void initBirthday() {
        // Shows the placeholder before user data arrives; updateUserInfo treats this same text as
        // an unset birthday.
        LinearLayout birthdayView = (LinearLayout) findViewById(R.id.birthday);
        mBirthdayView = (TextView) birthdayView.findViewById(R.id.display);
        mBirthdayView.setText(R.string.member_info_birthday);

        TextView title = (TextView) birthdayView.findViewById(R.id.title);
        title.setText(getString(R.string.member_info_birthday));
        ((LinearLayout) birthdayView.findViewById(R.id.divider)).setVisibility(View.GONE);
    }

    private void initBirthday(WinUserInfo uinfo) {
        // Makes the date view open the picker, and shows the stored birthday formatted when
        // present, otherwise the placeholder. An empty stored birthday leaves mBirthDay untouched.
        LinearLayout birthdayView = (LinearLayout) findViewById(R.id.birthday);
        mBirthdayView = (TextView) birthdayView.findViewById(R.id.display);
        mBirthdayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        String birthDay = uinfo.getBirthday();
        // The stored birthday is yyyyMMdd. The view holds the display form produced by
        // UtilsDate, and mBirthDay keeps the yyyyMMdd value.
        if (birthDay != null && !birthDay.equals("")) {
            mBirthdayView.setText(UtilsDate.getDateStringFromyyyyMMdd(uinfo.getBirthday()));
            mBirthDay = birthDay;
        } else {
            mBirthdayView.setText(R.string.member_info_birthday);
        }

        TextView title = (TextView) birthdayView.findViewById(R.id.title);
        title.setText(getString(R.string.member_info_birthday));
        ((LinearLayout) birthdayView.findViewById(R.id.divider)).setVisibility(View.GONE);

    }

    private void showDateDialog() {

        // Opens the picker at today's date. A date in the future shows an error; a valid one is
        // stored as yyyyMMdd in mBirthDay and shown formatted, but is only saved by the next
        // updateUserInfo.
        Calendar c = Calendar.getInstance();
        
        WinDialogHelper.showDataDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                
                if (!checkDateValid(year, month, dayOfMonth)) {
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = getString(R.string.member_info_invalid_birthday);
                    WinDialogHelper.showMessageDialog(FC_2200_MemberInfo.this, wdp);
                } else {
                    // DatePicker months run 0 to 11, so one is added; month indexes below 9 and
                    // days below 10 get a leading zero. Picking day 5 of month index 2 appends
                    // "03" and "05" after the four-digit year, while month index 9 gives "10"
                    // unpadded.
                    String monthstring = Integer.toString(month+1);
                    if (month < 9) {
                        monthstring = "0" + monthstring;
                    }
                    String dateString = Integer.toString(dayOfMonth);
                    if (dayOfMonth < 10) {
                        dateString = "0" + dateString;
                    }
                    mBirthDay = Integer.toString(year) + monthstring + dateString;
                    mBirthdayView.setText(UtilsDate.getDateStringFromyyyyMMdd(mBirthDay));
                }
            }
            
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), getString(R.string.member_info_set_birthday));
    }

    // check the date valid, should not be later than now
    private boolean checkDateValid(int year, int month, int dayOfMonth) {
        // Accepts dates on or before today in the GMT+8 time zone, comparing year, then zero-based
        // month, then day. An earlier year passes whatever the month; a later year, a later month
        // in the same year or a later day in the same month fails.
        boolean result = false;

        // get the now date
        Time time = new Time("GMT+8");
        time.setToNow();

        int cur_year = time.year;
        int cur_month = time.month;
        int cur_day = time.monthDay;

        // Important!!! monthOfYear is start by 0 !!!
        if (year <= cur_year) { // year check
            if (year < cur_year) {
                result = true;
            } else { // Equal
                if (month <= cur_month) { // month small
                    if (month < cur_month) { // month small
                        result = true;
                    } else { // month equal
                        if (dayOfMonth <= cur_day) { // day small
                            if (dayOfMonth < cur_day) { // day small
                                result = true;
                            } else {
                                // day equal means that the birthday is today,
                                // which is accepted too
                                result = true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private void initAddress(WinUserInfo uinfo) {
        // Uses the same address choice as updateUserInfo, the first default or else the last, but
        // does not mark it default. Province and city IDs are shown as names from mDBWrapper;
        // without an address the fields keep their text and still get their listeners.
        UserAddress address = null;

        List<UserAddress> addresses = uinfo.getAddresses();
        if (addresses != null && !addresses.isEmpty()) {
            // take the default address, or the last one when none is default
            for (UserAddress addre : addresses) {
                address = addre;
                if (addre.isDefault()) {
                    WinLog.t("Got default address !!!");
                    break;
                }
            }
        }

        /**
         * province
         */
        if (address != null) {
            String province = mDBWrapper.getProvinceNameById(address.getProvinceId());
            mProvinceView.setText(province);
            mProvince = province;
        }

        /**
         * city
         */
        if (address != null) {
            String city = mDBWrapper.getCityNameById(address.getCityId());
            mCityView.setText(city);
            mCity = city;
        }

        /**
         * street, or called it "详细地址"
         */
        mDetailAddress = (EditText) findViewById(R.id.address_input);
        if (address != null) {
            String street = address.getAddress1();
            mDetailAddress.setText(street);
            mStreet = street;
        }

        // Keeps mStreet in step with edits and toasts when the trimmed text is exactly
        // ADDRESS_MAX_LEN characters long, whether or not the field has focus.
        mDetailAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mStreet = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                mStreet = s.toString().trim();
                if (mStreet.length() == ADDRESS_MAX_LEN) {
                    WinToast.show(mContext,
                            getString(R.string.member_info_address_toolong));
                }
            }
        });

        /**
         * zip code
         */
        mZipView = (EditText) findViewById(R.id.zipcode_input);
        if (address != null) {
            String zipcode = address.getZip();
            mZipView.setText(zipcode);
            mZipCode = zipcode;
        }
        mZipView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mZipCode = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mZipCode = s.toString().trim();
                // While the field has focus, the warning toasts when the trimmed zip reaches
                // exactly 6 characters.
                if (mShowZipToast) {
                    if (mZipCode.length() == ZIPCODE_LEN) {
                        WinToast.show(mContext,
                                getString(R.string.member_info_zipcode_toolong));
                    }
                }
            }
        });

        // focus change listener
        mZipView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss a hint toasts when the zip is not exactly 6 characters; an emptied
                // field has length 0 and shows it, while a null value that was never set does not.
                if (!hasFocus) {
                    if (mZipCode != null && mZipCode.length() != ZIPCODE_LEN) {
                        WinToast.show(mContext,
                                getString(R.string.member_info_zipcode_hint));
                    }
                    showZipToast(false);
                } else { // focused
                    showZipToast(true);
                }
            }
        });
    }

    /**
     * Placeholder state: title and hint use the same string until initMobileNum(uinfo) sets the
     * real title and number.
     */
    private void initMobileNum() {

        LinearLayout zipView = (LinearLayout) findViewById(R.id.mobile_num);

        TextView title = (TextView) zipView.findViewById(R.id.title);
        title.setText(getString(R.string.member_info_mobile_num));

        TextView display = (TextView) zipView.findViewById(R.id.display);
        display.setHint(R.string.member_info_mobile_num);
        ((LinearLayout) zipView.findViewById(R.id.divider)).setVisibility(View.GONE);

    }

    /**
     * Shows the stored mobile number in a plain TextView; updateUserInfo never copies it back into
     * user info.
     */
    private void initMobileNum(WinUserInfo uinfo) {
        LinearLayout zipView = (LinearLayout) findViewById(R.id.mobile_num);

        TextView title = (TextView) zipView.findViewById(R.id.title);
        title.setText(getString(R.string.member_info_mobile_num_synios));
        
        TextView display = (TextView) zipView.findViewById(R.id.display);
        display.setText(uinfo.getMobileNum());
    }

    private void initEmail(WinUserInfo uinfo) {
    }

    /**
     * Picks the message by action: fetching, logout, or update for any other value. The dialog is
     * indeterminate and cancelable, so the user can dismiss it while the request still runs.
     */
    private void showProgressDialog(int actionType) {
        String dialogMsg;

        WinLog.t("begin show dialog for type: " + actionType);
        if (ACTION_GETUSERINFO == actionType) {
            dialogMsg = getString(R.string.member_info_get_wait);
        } else if (ACTION_LOGOUT == actionType) {
            dialogMsg = getString(R.string.member_info_logout);
        } else {
            dialogMsg = getString(R.string.member_info_update_wait);
        }
        mProgressDialog = ProgressDialog.show(this, null, dialogMsg, true, true);
    }

    /**
     * Dismisses the dialog only if one is showing, then drops the reference; further calls do
     * nothing.
     */
    private void hideProgressDialog() {

        WinLog.t("hide the dialog");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * With back true, the dialog's OK sets RESULT_OK and leaves the screen, which the gift flow
     * uses after a successful save; with false it is a plain message.
     */
    private void showMessageDialog(String msg, final boolean back) {
        if (back) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = msg;
            wdp.onOK = new Runnable() {

                @Override
                public void run() {
                    mContext.setResult(Activity.RESULT_OK);
                    NaviEngine.doJumpBack(mContext);
                }
            };
            WinDialogHelper.showMessageDialog(this, wdp);

        } else {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = msg;
            WinDialogHelper.showMessageDialog(this, wdp);
        }
    }

    private void showMessageDialog(String msg) {
        showMessageDialog(msg, false);
    }

    /**
     * Posts the result to mUserInfoHandler first. On success it also sets mNeedUpdateProfile,
     * recycles the cropped bitmap, whose bytes were already taken for upload, and posts the
     * response content to mHandler so the new head picture URL is stored.
     */
    public class UpdateUserinfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {
            Message message = mUserInfoHandler.obtainMessage(ACTION_UPDATEUSERINFO, response.mError, 0, msg);
            mUserInfoHandler.sendMessage(message);
            if (response.mError == 0) {
                mNeedUpdateProfile = true;
                if (btMap != null) {
                    btMap.recycle();
                }
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_SUCCESS,
                        response.mContent));
            }
        }
    }

    /**
     * Forwards mError as arg1 and the message text as obj; UserInfoHandler decides between
     * refilling the form and showing an error.
     */
    public class GetUserInfoListener implements IRequestListener {

        @Override
        public void onUserRequestResult(Response response, String msg, Object result) {

            Message message = mUserInfoHandler.obtainMessage(ACTION_GETUSERINFO, response.mError, 0, msg);
            mUserInfoHandler.sendMessage(message);
        }
    }

    /**
     * Stores names, not IDs, in both fields and views; updateUserInfo converts them through
     * mDBWrapper at save time.
     */
    @Override
    public void onCitySelected(AreaProvince areaProvince, AreaCity areaCity) {
        mProvince = areaProvince.getName();
        mCity = areaCity.getName();

        mProvinceView.setText(mProvince);
        mCityView.setText(mCity);
    }

    /**
     * Request codes 7, 8 and 9 belong to the dialog picture flow; their values differ from 1, 2, 3
     * and 4, so onActivityResult can tell the flows apart.
     */
    private static final int IMAGE_REQUEST_CODE = 7;

    private static final int CAMERA_REQUEST_CODE = 8;

    private static final int RESULT_REQUEST_CODE = 9;

    /**
     * File name the dialog camera flow writes to and onActivityResult reads back under code 8.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Cropped bitmap from request code 4; recycled after a successful save.
     */
    private Bitmap btMap;

    /**
     * Name of the camera output file for the bottom-menu flow, set in checkPosition and read under
     * request code 2.
     */
    private String icon_name;

    /**
     * Created by initBottomMenuWindow and replaced each time showWindow opens the menu.
     */
    private BottomMenuWindow mBottomMenuWindow;

    /**
     * Same values as the literal request codes 4, 1 and 2 used by crop, checkPosition and
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST_CUT = 4;

    private static final int CAMERA_LIBRARY = 1;

    private static final int TAKE_PHOTO = 2;

}
