/*
 * Lets a member view and edit their profile (nickname, gender, location, birthday, university,
 * college, major, enrollment year and head photo) and send the changes to the server. onCreate
 * prepares the area data and image loader, builds the views in initView, then fills them from the
 * stored user info through updateDataFromUserInfo. A new head photo flows from the bottom menu
 * (checkPosition) to the gallery or camera, through crop() and back into onActivityResult, which
 * keeps the cropped bitmap, its bytes and a random upload name in fields. Save runs
 * updateUserInfoToServer, which checks required fields, sends only when something differs from the
 * stored info, and on success stores the returned customer record and goes back with RESULT_OK.
 * The birthday is held in yyyy-MM-dd form for display and converted to yyyyMMdd for storage.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.zenvotro.component.Project;
import net.zenvotro.component.WinCRMConstant;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.resmgr.image.ResourceImageLoader;
import net.zenvotro.component.usermgr.IRequestListener;
import net.zenvotro.component.usermgr.UserMgrUtils;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WheelCitySelector;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.areadbwrapper.AreaDBWrapper;
import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.BottomMenuWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements checkMenuListener so the bottom menu reports the chosen row to checkPosition, and
 * ImageLoaderCallback so the head image loader hands loaded bitmaps to onLoadImageComplete.
 */
public class FC_2206_MemberInfo_PerfectInfo extends WinStatBaseActivity implements BottomMenuWindow.checkMenuListener,
        ResourceImageLoader.ImageLoaderCallback {

    public static final int MEMBER_INFO = 10;
    public static final int SCORE_FOR_GIFT = 11;
    private static final String TAG = FC_2206_MemberInfo_PerfectInfo.class.getSimpleName();

    /**
     * Request codes split across onActivityResult: CAMERA_LIBRARY, TAKE_PHOTO and
     * PHOTO_REQUEST_CUT are handled in its RESULT_OK block, while IMAGE_REQUEST_CODE,
     * CAMERA_REQUEST_CODE and RESULT_REQUEST_CODE go through its switch. The two groups share no
     * value, so one result reaches at most one branch.
     */
    private static final int CAMERA_LIBRARY = 1;
    private static final int CAMERA_REQUEST_CODE = 8;
    private static final int IMAGE_REQUEST_CODE = 7;
    private static final int TAKE_PHOTO = 2;
    private static final int RESULT_REQUEST_CODE = 9;
    private static final int PHOTO_REQUEST_CUT = 4;
    /**
     * Joined to the external storage root to give both the camera's temporary file path and the
     * file that getImageToView writes.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";  // 头像文件名

    private BottomMenuWindow mBottomMenuWindow;

    /**
     * Latest cropped bitmap from the PHOTO_REQUEST_CUT result. It is recycled before being
     * replaced, after a successful save and in onDestroy.
     */
    private Bitmap btMap;
    private ImageView mPhoto;

    private AreaDBWrapper mDBWrapper;

    private Dialog mDateDialog;

    /**
     * Set when a crop is accepted. onLoadImageComplete consumes it to skip exactly one loaded
     * image, so a picture loaded from the server does not replace the freshly cropped one in
     * mPhoto.
     */
    private boolean mUpdateHeadImg = false;    // 更换了头像
    /**
     * Bytes produced by UtilsBitmap.getByteFromBitmap from the cropped bitmap. They stay null
     * until a crop arrives and are passed to updateUserInfo together with mUploadFileName.
     */
    private byte[] mHeadImageData = null;
    private String mUploadFileName = "";

    /**
     * Only read by updateUserInfoToServer. When true, a new photo counts as a change; when false,
     * the outgoing head picture field is blanked.
     */
    private boolean mUpdateHeadImage = false;

    private TitleBarView mTitleBar;

    private TextView mtvCity;

    private WinUserManager mUserMgr;

    /**
     * Created with the activity, so posted runnables run on the thread that created it. The
     * request listener and the crop result use it for view work.
     */
    private Handler mHandler = new Handler();

    private ProgressDialog mProgressDialog;

    // 昵称
    private EditText metName;

    // 性别
    private Spinner mspGender;
    /**
     * Order defines the gender spinner positions: index 0 is male, 1 is female.
     * updateDataFromUserInfo looks up an index here, and updateUserInfoToServer maps position 0 to
     * the male database string.
     */
    private int[] sGenderId = new int[] {
            R.string.user_gender_male, R.string.user_gender_female
    };

    // 大学
    private EditText metUniversity;

    // 学院
    private EditText metCollege;

    // 专业
    private EditText metMajor;

    // 年级
    private Spinner mspEnterYear;

    private TextView mtvBirthDay;

    /**
     * Always kept in SHOWFORMAT. It is replaced from the stored birthday in updateDataFromUserInfo
     * and by the date picker.
     */
    private String mBirthDay = "1995-06-11";

    /**
     * Cached default avatar, decoded once by getDefaultHeadPic and recycled in onDestroy.
     */
    private Bitmap mBitmap;

    private Activity mContext;

    /**
     * Loaded from the user info and replaced by the city selector's onOk. On save it is compared
     * with the stored id.
     */
    private String mProvinceId;

    private String mCityId;

    /**
     * Fallback dates used when parsing fails: the same day in DBFORMAT ("19950611") and SHOWFORMAT
     * ("1995-06-11").
     */
    private String DEFAULTDBDAY = "19950611";
    private static String DEFAULTSHOWDAY = "1995-06-11";
    private static String SHOWFORMAT = "yyyy-MM-dd";
    private static String DBFORMAT = "yyyyMMdd";

    /**
     * Requests remote head pictures by URL. Results arrive in onLoadImageComplete because onCreate
     * registers this activity as its callback.
     */
    private ResourceImageLoader mHeadImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wincrm_acvt_mmbr_fc2206_perfect_layout);
        mContext = this;

        setPageInfo("FC_2206", null, null);

        this.setPageDesp(getString(R.string.member_info_title));

        // The area wrapper gets a dedicated province/city file when Project.isLoreal() is true,
        // and a null path otherwise.
        mDBWrapper = AreaDBWrapper.getInstance(Project.isLoreal() ?
                "/afiles/province_city_loreal.txt" : null);

        List<AreaCity> citylist = mDBWrapper.getCities();
        // When the wrapper reports no cities, AreaManager is pointed at the default province/city
        // file.
        if (citylist.size() == 0) {
            AreaManager am = AreaManager.getInstance(this);
            am.setAreaFiles(new String[] {
                    "/afiles/province_city.txt"
            });
        }

        mUserMgr = WinUserManager.getUserManager(this);

        mHeadImageLoader = new ResourceImageLoader(this);
        // Registered before initView, because initView may already start loading the head picture.
        mHeadImageLoader.setImageLoaderCallback(this);

        initTitleBar();

        initView();

        // Cleared before the first fill so the server picture loaded for an existing head picture
        // is shown, not skipped.
        mUpdateHeadImg = false;
        updateDataFromUserInfo();

    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so a caller waiting for a result sees that nothing was saved.
        // The title bar's back button does the same.
        this.setResult(Activity.RESULT_CANCELED);
        NaviEngine.doJumpBack(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDBWrapper = null;
        // The null and isRecycled checks keep a bitmap that was already recycled elsewhere, for
        // example btMap after a save, from being recycled twice.
        if (btMap != null && !btMap.isRecycled()) {
            btMap.recycle();
            btMap = null;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Returns the cached mBitmap, decoding the drawable on first use. If decoding runs out of
     * memory, the error is logged and null is returned; callers then leave mPhoto unchanged, and
     * the next call tries to decode again.
     */
    private Bitmap getDefaultHeadPic() {
        Bitmap bitmap = null;
        if (null != mBitmap) {
            bitmap = mBitmap;
        } else {
            try {
                mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.component_img_mmbr_avatar_user);
            } catch (OutOfMemoryError e) {
                WinLog.e(e);
            }
            bitmap = mBitmap;
        }
        return bitmap;
    }

    /**
     * Wires the save button, the photo and location rows and the birthday row, and fills both
     * spinners. Field values are set afterwards by updateDataFromUserInfo.
     */
    public void initView() {
        // 点击保存更新用户信息
        View btnUdtUserInfo = findViewById(R.id.user_infos_save);
        btnUdtUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(mContext, "FC-2206-UpdateUserInfo",
                        WinCRMConstant.getFCDescription("FC-2206-UpdateUserInfo"));
                updateUserInfoToServer();
            }
        });

        // 头像
        mPhoto = (ImageView) findViewById(R.id.meminfo_profile_img);

        WinUserInfo uinfo = WinUserManager.getUserManager(this).getUserInfo();
        // An empty head picture path shows the rounded default avatar; otherwise the picture is
        // requested and arrives in onLoadImageComplete.
        if (TextUtils.isEmpty(uinfo.getHeadPic())) {
            if (getDefaultHeadPic() != null) {
                mPhoto.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(mBitmap));
            }
        } else {
            loadHeadPic(this, mHeadImageLoader);
        }

        // 点击头像文字区域修改头像
        View userHeadPicLay = findViewById(R.id.user_headpic_layout);
        userHeadPicLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(mContext, "FH_MY_INFO_EDIT_PHOTO",
                        mContext.getString(R.string.FH_MY_INFO_EDIT_PHOTO));
                showWindow();
            }
        });

        // 昵称
        metName = (EditText) findViewById(R.id.user_name);

        // 性别
        mspGender = (Spinner) findViewById(R.id.user_gender);
        // Labels are built from sGenderId in the same order, so a spinner position can be used
        // directly as an index into it.
        mspGender.setAdapter(new SpinnerAdapter(this, R.layout.wincrm_item_spinner_layout,
                new String[] {
                    getString(sGenderId[0]), getString(sGenderId[1])
                }));

        // 所在地
        mtvCity = (TextView) findViewById(R.id.user_loc);

        mtvBirthDay = (TextView) findViewById(R.id.user_birthday);

        // 大学
        metUniversity = (EditText) findViewById(R.id.user_university);

        // 学院
        metCollege = (EditText) findViewById(R.id.user_college);

        // 专业
        metMajor = (EditText) findViewById(R.id.user_major);

        // 入学年份
        mspEnterYear = (Spinner) findViewById(R.id.user_enteryear);
        // 依次显示最近10个年份
        String[] year = new String[10];
        // If the current year is Y, the entries are Y, Y-1, … Y-9. The newest year is at position
        // 0, which updateDataFromUserInfo relies on when selecting a stored year.
        int i = Calendar.getInstance().get(Calendar.YEAR);
        for (int j = 0; j < 10; j++) {
            year[j] = "" + (i - j);
        }
        mspEnterYear.setAdapter(new SpinnerAdapter(this,
                R.layout.wincrm_item_spinner_layout, year));

        // 点击所在地弹出城市选择框
        View userLocLay = findViewById(R.id.user_loc_layout);
        userLocLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector is seeded with the current ids. onOk only updates the label and the
                // ids in memory; nothing is stored until Save.
                new WheelCitySelector(mContext, mDBWrapper, mtvCity,
                        mProvinceId, mCityId, new WheelCitySelector.citySelected() {
                    @Override
                    public void onOk(String provinceId,
                                     String cityId,
                                     String strLocation) {
                        mtvCity.setText(strLocation);
                        mProvinceId = provinceId;
                        mCityId = cityId;
                    }
                }).show();
            }
        });

        View userBirthLay = findViewById(R.id.user_birthday_layout);
        userBirthLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBirthDay is parsed in SHOWFORMAT to give the date picker its starting day.
                Calendar c = getCalendar(SHOWFORMAT, mBirthDay);
                showDateDialog(c);
            }
        });
    }

    /**
     * Static so any screen can reuse it with its own loader. It does nothing when there is no user
     * info or the head picture path is null or empty; otherwise it asks for that single URL with
     * null size and options.
     */
    public static void loadHeadPic(Context context, ResourceImageLoader headImageLoader) {

        WinUserInfo userInfo = WinUserManager.getUserInfo(context);
        if (null != userInfo) {
            String path = userInfo.getHeadPic();
            if (null != path && !path.equals("")) {
                ArrayList<String> urlList = new ArrayList<String>();
                urlList.add(path);
                headImageLoader.loadImageByUrl(urlList, (ImageSize) null, (DisplayImageOptions) null);
            }
        }

    }

    /**
     * Returns the current time for a null or empty text, null when parsing fails, and the parsed
     * day otherwise. For example, ("yyyyMMdd", "19950611") gives 11 June 1995.
     */
    private static Calendar getCalendar(String format, String dateText) {
        Calendar calendar;
        if (TextUtils.isEmpty(dateText)) {
            calendar = Calendar.getInstance();
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = null;
            try {
                date = formatter.parse(dateText);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException e) {
                WinLog.e(e);
                calendar = null;
            }
        }

        return calendar;

    }

    /**
     * Converts DBFORMAT to SHOWFORMAT, e.g. "19950611" becomes "1995-06-11". Unparsable text gives
     * DEFAULTSHOWDAY, while null or empty text gives today's date because getCalendar then returns
     * the current time.
     */
    public static String changeToShowFormat(String str) {

        Calendar c = getCalendar(DBFORMAT, str);

        String s = DEFAULTSHOWDAY;
        if (c != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(SHOWFORMAT);
            s = sdf.format(c.getTime());
        }
        return s;
    }

    /**
     * Inverse of changeToShowFormat: "1995-06-11" becomes "19950611", and unparsable text gives
     * DEFAULTDBDAY.
     */
    private String changeToDBFormat(String str) {
        Calendar c = getCalendar(SHOWFORMAT, str);
        String s = DEFAULTDBDAY;
        if (c != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DBFORMAT);
            s = sdf.format(c.getTime());
        }
        return s;
    }

    private void showDateDialog(Calendar c) {
        // The dialog is created once and reused, so only the first call's calendar sets its
        // initial date; later opens show whatever it last held.
        if (mDateDialog == null) {
            mDateDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view,
                                              int year,
                                              int monthOfYear,
                                              int dayOfMonth) {
                            // DatePicker months are 0-based, hence the +1. Year 1995, monthOfYear
                            // 5 and day 11 give "1995-06-11".
                            mBirthDay = String.format("%04d-%02d-%02d",
                                    year, monthOfYear + 1, dayOfMonth);
                            mtvBirthDay.setText(mBirthDay);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        mDateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results both go through crop(). Only the cropped result
        // (PHOTO_REQUEST_CUT) changes the upload data; a camera result with no URI passes its
        // thumbnail there directly.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_LIBRARY) {
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri); // 剪裁图片
                }
            } else if (requestCode == TAKE_PHOTO) {
                if (data != null) {
                    Uri selectimguri = data.getData();
                    if (selectimguri != null) {
                        crop(selectimguri); // 剪裁图片
                    } else if (data.getParcelableExtra("data") != null) {
                        // Reuses the PHOTO_REQUEST_CUT branch with the same intent, whose "data"
                        // extra holds the camera's bitmap, so this path skips cropping.
                        onActivityResult(PHOTO_REQUEST_CUT, resultCode, data);
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CUT) {
                if (data != null) {
                    mUpdateHeadImage = true;
                    if (btMap != null && !btMap.isRecycled()) {
                        btMap.recycle();
                    }
                    // The cropped bitmap comes back in the "data" extra because crop() asks for
                    // return-data.
                    btMap = data.getParcelableExtra("data");

                    mHeadImageData = UtilsBitmap.getByteFromBitmap(btMap);
                    // Each accepted crop gets a fresh name such as "<random uuid>.png", which is
                    // sent along with the bytes on the next save.
                    mUploadFileName = UUID.randomUUID().toString() + ".png";
                    mUpdateHeadImg = true;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPhoto.setImageBitmap(UtilsBitmap
                                    .getRoundedCornerBitmap(btMap));
                        }
                    });
                }
            }
        }

        // Runs for every result that is not a cancel, including RESULT_OK results already handled
        // above. Because the two groups of request codes are disjoint, nothing is handled twice.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE: {
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                }
                case CAMERA_REQUEST_CODE: {
                    if (hasSdcard()) {   // sdcard存在
                        // The camera image is expected at the fixed file on the storage root, and
                        // it is only read when storage is mounted.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/"
                                + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {        // sdcard不存在
                        WinToast.show(mContext, R.string.no_sdcard_for_imgs);
                    }

                    break;
                }
                case RESULT_REQUEST_CODE: {
                    // 图片缩放之后
                    if (data != null) {
                        try {
                            getImageToView(data);
                        } catch (IOException e) {
                            WinLog.e(e);
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 剪切图片
     * @param uri 待剪切图片的地址
     */
    public void startPhotoZoom(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a 1:1 crop scaled to 90×90 and returned inline. The result comes back under
        // RESULT_REQUEST_CODE and is handled by getImageToView.
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);  // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 90); // 输出图片大小
        intent.putExtra("outputY", 90);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     * @param data 裁剪返回的数据
     */
    private void getImageToView(Intent data) throws IOException {
        // Shows the cropped bitmap without rounding and writes it as a quality-100 JPEG over the
        // fixed file. Unlike the PHOTO_REQUEST_CUT branch, it does not set mHeadImageData or
        // mUploadFileName, so Save does not upload this image.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            mPhoto.setImageBitmap(photo);

            // 重新构建新的路径
            String s = Environment.getExternalStorageDirectory() + "/"
                    + IMAGE_FILE_NAME;
            File file = new File(s);
            // The old file is deleted and recreated before writing, and the stream is closed in
            // finally. An IOException propagates to onActivityResult, which logs it.
            file.delete();

            // 必须重新创建文件才能保存
            file.createNewFile();

            // 保存裁剪过的图片
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                UtilsClose.close(outputStream);
            }
        }
    }

    private void updateUserInfoToServer() {
        WinUserInfo olduserinfo = mUserMgr.getUserInfo();
        // The stored info is serialized and rebuilt through WinUserInfo.getInstance; all edits
        // below go to that rebuilt object, uinfo, which is what gets sent.
        String olduserinfostr = WinUserInfo.toJSON(olduserinfo).toString();
        WinUserInfo uinfo = WinUserInfo.getInstance(mContext, olduserinfostr);

        boolean updated = false;
        if (mUpdateHeadImage) {
            updated = true;
        } else {
            // Without a new crop, the head picture field of the outgoing info is blanked; a new
            // crop counts as a change by itself.
            uinfo.setHeadPic("");
        }

        String name = metName.getText().toString().trim();
        // Required fields are checked in the order name, university, college, major. The first
        // empty one shows a dialog and nothing is sent. The check runs after trim, so text made
        // only of spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = getString(R.string.member_hint_name);
            WinDialogHelper.showMessageDialog(mContext, wdp);
            return;
        } else {
            // A null stored name, or one that differs from the trimmed input, counts as a change.
            if (uinfo.getLastName() == null || !uinfo.getLastName().equals(name.trim())) {
                uinfo.setLastName(name.trim());
                updated = true;
            }
        }

        // Position 0 maps to the male database string and any other position to the female one.
        // For example, a stored female value with position 0 selected becomes male and marks the
        // info as updated.
        int genderPosition = mspGender.getSelectedItemPosition();
        String sGender = getString(genderPosition == 0 ? R.string.user_gender_male_fromdb
                : R.string.user_gender_female_fromdb);
        if (TextUtils.isEmpty(uinfo.getGender())) {
            uinfo.setGender(sGender);
            updated = true;
        } else if (!uinfo.getGender().equals(sGender)) {
            uinfo.setGender(sGender);
            updated = true;
        }

        // TextUtils.equals treats two nulls as equal. If either id differs, both are replaced
        // together.
        if (!TextUtils.equals(mProvinceId, uinfo.getProvinceId())
                || !TextUtils.equals(mCityId, uinfo.getCityId())) {
            updated = true;
            uinfo.setProvinceId(mProvinceId);
            uinfo.setCityId(mCityId);
        }

        String university = metUniversity.getText().toString().trim();
        if (TextUtils.isEmpty(university)) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = getString(R.string.member_hint_university);
            WinDialogHelper.showMessageDialog(mContext, wdp);
            return;
        } else {
            if (uinfo.getCustUniversity() == null
                    || !uinfo.getCustUniversity().equals(university.trim())) {
                uinfo.setCustUniversity(university.trim());
                updated = true;
            }
        }

        String college = metCollege.getText().toString().trim();
        if (TextUtils.isEmpty(college)) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = getString(R.string.member_hint_college);
            WinDialogHelper.showMessageDialog(mContext, wdp);
            return;
        } else {
            if (uinfo.getCustCollege() == null
                    || !uinfo.getCustCollege().equals(college.trim())) {
                uinfo.setCustCollege(college.trim());
                updated = true;
            }
        }

        String major = metMajor.getText().toString().trim();
        if (TextUtils.isEmpty(major)) {
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            wdp.msgTxt = getString(R.string.member_hint_major);
            WinDialogHelper.showMessageDialog(mContext, wdp);
            return;
        } else {
            if (uinfo.getCustMajors() == null
                    || !uinfo.getCustMajors().equals(major.trim())) {
                uinfo.setCustMajors(major.trim());
                updated = true;
            }
        }

        // The enrollment year is only compared when the spinner has a selection; it is never
        // treated as required.
        if (mspEnterYear.getSelectedItem() != null
                && mspEnterYear.getSelectedItem().toString() != null) {
            String enteryear = mspEnterYear.getSelectedItem().toString().trim();
            if (uinfo.getCustEnterYear() == null
                    || !uinfo.getCustEnterYear().equals(enteryear)) {
                uinfo.setCustEnterYear(enteryear);
                updated = true;
            }
        }

        // 本地保存的生日为数据库格式
        if (!TextUtils.equals(changeToDBFormat(mBirthDay), uinfo.getBirthday())) {
            uinfo.setBirthday(changeToDBFormat(mBirthDay));
            updated = true;
        }

        if (updated) {
            WinLog.t("begin update the user info");

            showProgressDialog();
            // Sends the edited info JSON with the head image bytes and file name. These are null
            // and "" until a crop has been accepted.
            mUserMgr.updateUserInfo(WinUserInfo.toJSON(uinfo),
                    mHeadImageData,
                    mUploadFileName,
                    new IRequestListener() {
                        @Override
                        public void onUserRequestResult(Response response,
                                                        final String msg,
                                                        Object result) {

                            // Response fields are captured here, and all dialog and view work is
                            // posted to mHandler.
                            final String content = response.mContent;
                            final int error = response.mError;
                            final String smessage = msg;

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();

                                    // Error 0 means success. The raw customer array is stored
                                    // first; updateUserInfo then copies selected fields into the
                                    // manager's info, and the dialog's OK returns RESULT_OK to the
                                    // caller.
                                    if (error == 0) {

                                        try {
                                            JSONObject jsonResp = new JSONObject(content);
                                            if (jsonResp.has("customer")) {
                                                JSONArray jsonComstomers =
                                                        jsonResp.getJSONArray(
                                                                "customer");
                                                // 更新到本地
                                                UserMgrUtils.storeUserInfoDirect(mContext,
                                                        jsonComstomers.toString());
                                            }

                                        } catch (JSONException e) {
                                            WinLog.e(e);
                                        }

                                        // The uploaded crop is recycled after a successful save.
                                        if (btMap != null && !btMap.isRecycled()) {
                                            btMap.recycle();
                                        }

                                        updateUserInfo(content);

                                        WinDialogHelper.WinMessageDialogParam wdp =
                                                new WinDialogHelper.
                                                        WinMessageDialogParam();
                                        wdp.msgTxt = getString(
                                                R.string.member_info_update_ok);
                                        wdp.onOK = new Runnable() {
                                            @Override
                                            public void run() {
                                                mContext.setResult(Activity.RESULT_OK);
                                                NaviEngine.doJumpBack(mContext);
                                            }
                                        };

                                        WinDialogHelper.showMessageDialog(mContext, wdp);

                                    } else {
                                        // Maps the error code to a localized description, and
                                        // falls back to the listener's message when no description
                                        // exists.
                                        String msg = ErrorInfoConstants.getDescByErrorId(
                                                mContext, error);
                                        WinDialogHelper.WinMessageDialogParam wdp
                                                = new WinDialogHelper.WinMessageDialogParam();
                                        wdp.msgTxt = TextUtils.isEmpty(msg) ? smessage : msg;
                                        WinDialogHelper.showMessageDialog(mContext, wdp);
                                    }
                                }
                            });
                        }
                    }
            );
        } else {
            WinToast.show(this, getString(R.string.member_info_no_update));
        }
    }

    /**
     * Reads the "customer" value as text, parses it as an array and copies seven fields from its
     * first element into the manager's user info, then stores that info and reloads the head
     * picture. A missing key throws, the exception is logged, and the fields after it are not
     * copied.
     */
    private void updateUserInfo(String content) {

        try {
            JSONObject jobjt = new JSONObject(content);
            JSONArray array = new JSONArray(jobjt.getString("customer"));

            WinUserInfo uinfo = WinUserManager.getUserManager(mContext).getUserInfo();
            uinfo.setHeadPic(array.getJSONObject(0).getString("headPic"));
            uinfo.setCustMajors(array.getJSONObject(0).getString("custMajors"));
            uinfo.setCustUniversity(array.getJSONObject(0).getString("custUniversity"));
            uinfo.setCustCollege(array.getJSONObject(0).getString("custCollege"));
            uinfo.setCustEnterYear(array.getJSONObject(0).getString("custEnterYear"));
            uinfo.setGender(array.getJSONObject(0).getString("gender"));
            uinfo.setLastName(array.getJSONObject(0).getString("lastName"));

            // 更新到本地
            UserMgrUtils.storeUserInfoDirect(mContext,
                    WinUserInfo.toJSON(WinUserManager.getUserManager(mContext)
                            .getUserInfo()).toString());
            // If a crop was accepted on this screen, mUpdateHeadImg is still set, so the first
            // picture this reload delivers is skipped and the local crop stays on screen.
            loadHeadPic(mContext, mHeadImageLoader);
        } catch (Exception e) {
            WinLog.e(e);
        }

    }

    /**
     * Copies the stored user info into every field. Empty text fields keep their hint instead of
     * text.
     */
    private void updateDataFromUserInfo() {

        WinUserInfo uinfo = mUserMgr.getUserInfo();
        if (TextUtils.isEmpty(uinfo.getHeadPic())) {
            if (getDefaultHeadPic() != null) {
                mPhoto.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(mBitmap));
            }
        } else {
            loadHeadPic(this, mHeadImageLoader);
        }

        String name = uinfo.getLastName();
        if (!TextUtils.isEmpty(name)) {
            metName.setText(name);
        }

        int genderId = R.string.user_gender_male;
        // Only an exact match with the female database string selects female; any other or empty
        // value selects male.
        if (!TextUtils.isEmpty(uinfo.getGender())
                && uinfo.getGender().equals(getString(R.string.user_gender_female_fromdb))) {
            genderId = R.string.user_gender_female;
        }
        for (int i = 0; i < sGenderId.length; i++) {
            if (sGenderId[i] == genderId) {
                mspGender.setSelection(i, true);
                break;
            }
        }

        mProvinceId = uinfo.getProvinceId();
        mCityId = uinfo.getCityId();

        // Builds "Province City" from the area wrapper. For province "A" and city "B" it gives "A
        // B"; a city without a province gives " B", and unknown names are dropped.
        String strLocation = "";
        if (!TextUtils.isEmpty(mProvinceId)) {
            String dbProvince = mDBWrapper.getProvinceNameById(mProvinceId);
            strLocation = TextUtils.isEmpty(dbProvince) ? "" : dbProvince;
        }

        if (!TextUtils.isEmpty(mCityId)) {
            String dbCity = mDBWrapper.getCityNameById(mCityId);
            strLocation += TextUtils.isEmpty(dbCity) ? "" : " " + dbCity;
        }

        mtvCity.setText(strLocation);

        String university = uinfo.getCustUniversity();
        if (!TextUtils.isEmpty(university)) {
            metUniversity.setText(university);
        } else {
            metUniversity.setHint(R.string.member_hint_university);
        }

        String college = uinfo.getCustCollege();
        if (!TextUtils.isEmpty(college)) {
            metCollege.setText(college);
        } else {
            metCollege.setHint(R.string.member_hint_college);
        }

        String major = uinfo.getCustMajors();
        if (!TextUtils.isEmpty(major)) {
            metMajor.setText(major);
        } else {
            metMajor.setHint(R.string.member_hint_major);
        }

        String enteryear = uinfo.getCustEnterYear();
        if (!TextUtils.isEmpty(enteryear)) {
            int curyear = Calendar.getInstance().get(Calendar.YEAR);
            // Only years within the spinner's ten-entry range can be matched; an older stored year
            // leaves the spinner at its current position.
            for (int year = 0; year < 10; year++) {
                if (enteryear.equals("" + (curyear - year))) {
                    mspEnterYear.setSelection(year, true);
                }
            }
        } else {
            mspEnterYear.setSelection(0, true);
        }

        // An empty stored birthday becomes today's date, and an unparsable one becomes
        // DEFAULTSHOWDAY.
        mBirthDay = changeToShowFormat(uinfo.getBirthday());

        mtvBirthDay.setText(mBirthDay);
    }

    /**
     * Toggles the photo menu: a visible menu is dismissed; otherwise a new one is built and shown.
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

    /**
     * 初始化底部菜单窗口
     */
    private void initBottomMenuWindow() {
        mBottomMenuWindow = new BottomMenuWindow(this);
        mBottomMenuWindow.setListener(this);
        // Anchored to the bottom of bottom_layout, with outside touches disabled.
        mBottomMenuWindow.setOutsideTouchable(false);
        mBottomMenuWindow.setAnimationStyle(R.style.add_vacc_dlg_anim);
        mBottomMenuWindow.showAtLocation((View) findViewById(R.id.bottom_layout),
                Gravity.BOTTOM, 0, 0);
    }

    private void closeBottomMenuWindow() {
        if (mBottomMenuWindow != null) {
            mBottomMenuWindow.dismiss();
        }
    }

    @Override
    public void checkPosition(int position) {
        // Position 0 opens the gallery picker and 1 opens the camera. Position 3 closes the menu,
        // and any other position does nothing.
        if (position == 0) {
            // 本地
            Intent it = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            it.setType("image/*");
            NaviEngine.doJumpForwardWithResult(this, it, CAMERA_LIBRARY);
        } else if (position == 1) {
            // No EXTRA_OUTPUT is given, so the camera may return only a small bitmap in the "data"
            // extra, which the TAKE_PHOTO branch handles when no URI comes back.
            Intent inten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            NaviEngine.doJumpForwardWithResult(this, inten, TAKE_PHOTO);
            // 拍照
        } else if (position == 3) {
            // 取消
            closeBottomMenuWindow();
        }
    }

    /**
     * 更换头像，图片剪切处理
     * @param uri 待剪切图片的地址
     */
    private void crop(Uri uri) {
        // Requests a square 250×250 PNG crop without face detection, returned inline, with its
        // result delivered under PHOTO_REQUEST_CUT.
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
        NaviEngine.doJumpForwardWithResult(this, intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        boolean boo = false;
        String state = Environment.getExternalStorageState();
        // Only fully mounted storage counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            boo = true;
        } else {
            boo = false;
        }
        return boo;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getString(R.string.member_info_title));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancel-and-go-back behavior as onBackPressed.
                mContext.setResult(Activity.RESULT_CANCELED);
                NaviEngine.doJumpBack(mContext);
            }
        };
        mTitleBar.setBackListener(listener);

        mTitleBar.setBackBtnVisiable(View.VISIBLE);
        mTitleBar.setRightBtnVisiable(View.VISIBLE);
        Drawable img = getResources().getDrawable(R.drawable.wincrm_bg_titlebar_right_modify_iphone);
        mTitleBar.setRightBtnResource("", img, img);
        mTitleBar.setRightBtnTitle(getString(R.string.change_mobile));
        mTitleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button navigates through the tree-code jump with a fixed key instead
                // of an explicit intent.
                final NaviTreecodeJump naviJump = new NaviTreecodeJump(
                        FC_2206_MemberInfo_PerfectInfo.this);
                naviJump.doJump("genghuanshoujitu");

            }
        });
        mTitleBar.setRightBtnEnabled(true);
    }

    private void showProgressDialog() {
        // Indeterminate and cancelable. If the user cancels it, the response is still handled when
        // it arrives.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.member_info_update_wait), true, true);
    }

    private void hideProgressDialog() {
        // Only a dialog that is still showing is dismissed and cleared.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Keeps its own reference to the items so getView can label each closed spinner view itself.
     */
    private static class SpinnerAdapter extends ArrayAdapter<String> {

        String[] items = new String[] {};
        Context context;

        public SpinnerAdapter(final Context context, final int textViewResourceId,
                              final String[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses convertView when possible. The closed spinner always uses the platform
            // simple_spinner_item with gray 16sp text and fixed pixel padding, whatever layout was
            // passed to the constructor.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }
            final TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(0xFF515151);
            tv.setTextSize(16);
            tv.setPadding(20, 16, 20, 16);
            return convertView;
        }
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // A null bitmap is ignored. After a crop, the first loaded image is dropped and the flag
        // reset, so later loads are shown rounded.
        if (loadedImage != null) {
            if (mUpdateHeadImg) {
                mUpdateHeadImg = false;
            } else {
                mPhoto.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(loadedImage));
            }
        }
    }

    @Override
    public void onLoadJobComplete(int resultcode) {

    }
}
