/*
 * Shows a fillable form for one activity, takes photos into it, submits it, and then reacts to the
 * server's answer with a dialog, a share, a result image or a jump to another screen. onCreate
 * builds the views, registers the broadcast receiver and reads the launch arguments.
 * onResourceDownloadSuccess records the image URLs, starts their download, asks
 * DocumentFormManager for the template and parses optional QA jump actions. Both manager listeners
 * post to mHandler, so template installation and submit results are handled on that handler's
 * thread. mApplied is shared by the submit, pause, destroy and title-bar paths, and decides
 * whether the unsent input is saved again.
 */
package net.zenvotro.wincrm.frame.document;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseFVViewv;
import net.zenvotro.component.libadapter.baidulocation.BaiduMapHelper;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.libadapter.winshare.WinShareSDKHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.naviengine.NaviTreecodeJump;
import net.zenvotro.component.protocol.datamodle.AcvtDetails;
import net.zenvotro.component.protocol.datamodle.JobsLayer;
import net.zenvotro.component.resmgr.image.ResourceImageHelper;
import net.zenvotro.component.resmgr.object.ResourceObjTitle;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.component.widget.ResizeableImageView;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.TempData;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareParam;
import net.zenvotro.winbase.libadapter.winsharesdk.ShareResultListenerType;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.protocol.datemodel.ErrorInfoConstants;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsResource;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the container's apply button and as the TakePhotoListener that
 * DocumentPhotoView items call when they need a picture.
 */
public class DocumentFVView extends ResourceDownloaderBaseFVViewv
implements View.OnClickListener, DocumentPhotoView.TakePhotoListener {

    private static final String TAG = DocumentFVView.class.getSimpleName();

    /**
     * Read from the launch intent's "bundledata" bundle under "resdesc", and copied onto the form
     * only when it is not null.
     */
    private String mObjId;

    /**
     * Copied onto the loaded form only when non-empty; stays null when the launch intent has no
     * "bundledata" bundle.
     */
    private String mVideoId;

    /**
     * The three request codes tie each launched screen to its branch in onActivityResult: camera
     * and gallery results both lead to cropping, and the crop result adds the photo.
     */
    private static final int CAPTURE_CODE = 10001;

    private static final int IMAGE_CODE = 10002;

    private static final int PHOTO_REQUEST_CUT = 10003;

    /**
     * Message what values for mHandler. The template result carries the error code in arg1. The
     * submit result also carries the server text in obj.
     */
    private static final int GET_TEMPLATE_DONE = 0;

    private static final int SEND_TEMPLATE_DONE = 1;

    /**
     * Root layout returned by getLayoutView; updateCurrentView sets its background from the
     * downloaded background image.
     */
    private View mTotalView;

    /**
     * Hidden until showResultImage swaps it in place of the form container.
     */
    private ResizeableImageView mResulrImageView;

    private DocumentContainer mContainer;

    private DocumentFormManager mDocumentFormManager;

    /**
     * Set true once a template has been installed by the handler; until then every onResume
     * retries the template request.
     */
    private boolean mLoadedTemplate;

    /**
     * The photo view that last called takePhoto; camera, gallery and crop results are all added to
     * it, so takePhoto must run before any of those results arrive.
     */
    private DocumentPhotoView mCurrentPhotoView;

    /**
     * One fixed file the camera writes into, so each capture overwrites the previous one before it
     * is cropped.
     */
    private Uri mTmpShopImgUri;

    /**
     * The downloaded "show" image. It stays null until updateCurrentView loads it, and
     * submitDocSuccess checks it before showing the result image.
     */
    private Bitmap mResultBmp;

    /**
     * Null until the first template arrives. Its nullness picks first-load versus reload in
     * updateForm and in the handler.
     */
    private G394DocumentForm mDocumentForm;

    /**
     * Becomes true after a successful submit or a title-bar exit, so onPause and onDestroy stop
     * saving the container's input as a draft.
     */
    private boolean mApplied = false;

    /**
     * Crop destination, given a fresh timestamped name by each cropImg call and read back when the
     * crop result arrives.
     */
    private Uri mOutUri;

    private Button mApplyBtn;

    /**
     * Taken from TempData in managerData and removed there, so only the first view to read it gets
     * it. When present, executejob shows the score dialogs and the longDesc action parsing is
     * skipped.
     */
    private JobsLayer mJobsLayer;

    /**
     * Read from the "acvt" argument. It adds "actid" to the submit payload and is required before
     * jumping to the scan screen.
     */
    private AcvtDetails mAcvtDetails;

    private Bundle mArgs;

    // 资源图片地址，按图片类型存放
    private SparseArray<String> mUrls = new SparseArray<String>();

    /**
     * Labels for the source picker; the dialog's item index maps straight to this list.
     */
    private List<String> mPhotoForm;

    private String mDefaultTitle;

    /**
     * Parsed from the resource's longDesc when no jobs layer exists; null when longDesc is empty
     * or parsing fails before the list is created.
     */
    private List<QaAction> mQaActions;

    /**
     * Static, so it is shared across instances; the QA OK handler clears it and stores only the
     * action being jumped to.
     */
    public static final List<QaAction> QALIST = new ArrayList<QaAction>();

    /**
     * Read once from TempData and removed at once, so a later screen does not inherit the flag.
     */
    private boolean isFromVideo = false;

    /**
     * Any choice whose label is not the camera label opens the gallery, so the two-item list needs
     * no index checks.
     */
    private DialogInterface.OnClickListener onPicItemClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String formLable = mPhotoForm.get(which);
            if(mActivity.getString(R.string.doc_from_photo).equals(formLable)) {
                openCammera();
            } else {
                openGallery();
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager in managerData and unregistered in onDestroy, so it
     * only receives broadcasts while this view lives.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                if (TextUtils.equals(intent.getAction(), "LOCATION_UPDATED")) {
                    // Location updates are dropped when no listener has been set through
                    // setLocationListener.
                    if (iLocationLister != null) {
                        iLocationLister.locationSuccess();
                    }
                } else if (TextUtils.equals(intent.getAction(), "FINISH_QA_FROM_DOCUMENT_ACTIVITY")) {
                	NaviEngine.doJumpBack(mActivity);
                } else if (TextUtils.equals(intent.getAction(), "SHARE_SUCCESS")) {
                    // WinShareSDKHelper's flag is reset to false in managerData, so these TempData
                    // entries are written only after something sets it again. The item id depends
                    // on whether the screen was opened from video.
                    if (WinShareSDKHelper.getFlag()) {
                        if (isFromVideo) {
                        	TempData.put("itemid","7");
                        } else {
                        	TempData.put("itemid","6");
                			 TempData.put("mmbr.file.md5", mJobsLayer.treecode);
                        }
                    }
                } else if (TextUtils.equals(intent.getAction(), "SHARE_FAILED")) {
                    // The share-failed message comes from a string resource looked up by name, and
                    // pressing OK leaves the screen.
                    int resid = UtilsResource.getStringResIdByName("share_fail");
                    WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                    wdp.msgTxt = mActivity.getString(resid);
                    wdp.onOK = new Runnable() {
						@Override
						public void run() {
							NaviEngine.doJumpBack(mActivity);

						}
					};
                    WinDialogHelper.showMessageDialog(mActivity, wdp);
                } else if (TextUtils.equals(intent.getAction(), "FINISH_QA_ACTIVITY")) {
                    NaviEngine.doJumpBack(mActivity);
                } else if (TextUtils.equals(intent.getAction(), "SINA_AUTH_NOTICE_MSG")) {

                }
            }
        }
    };

    private String shareUrl = "";

    private String message = "";

    private String shareImageUrl = "";

    private String shareTitle = "";

    /**
     * Order matters: initView creates the container and the form manager, managerData registers
     * the receiver and takes the jobs layer, and handleAcvt stores the arguments used later by
     * submit and the scan-screen jump.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        initView(activity);
        managerData();
        handleAcvt();
    }

    /**
     * 分享监听
     */
    private WinShareResultListener mShareResultListener =
            new WinShareResultListener() {

                // A SHARE_FAILED result only shows a toast and keeps the screen. Every other
                // result goes back. A success toast is skipped for Email, ShortMessage or a null
                // platform.
                @Override
                public void onResults(String platform, ShareResultListenerType type) {
                    if (ShareResultListenerType.SHARE_FAILED.equals(type)) {
                        WinToast.show(mActivity, R.string.doc_share_failed);
                    } else if(ShareResultListenerType.SHARE_SUCCESS.equals(type)) {
                        if (platform == null || "Email".equals(platform) || "ShortMessage".equals(platform)) {
                            //do nothing
                        } else {
                            WinToast.show(mActivity, R.string.doc_share_completed);
                        }
                        NaviEngine.doJumpBack(mActivity);
                    } else if(ShareResultListenerType.WECHAT_UNINSTALL.equals(type)) {
                        WinToast.show(mActivity, R.string.doc_wechat_client_is_not_installed_correctly);
                        NaviEngine.doJumpBack(mActivity);
                    } else {
                        WinToast.show(mActivity, mActivity.getString(R.string.doc_share_failed));
                        NaviEngine.doJumpBack(mActivity);
                    }
                }
            };

    private void initView(Activity activity) {
        // The camera writes its output to this fixed URI, and the CAPTURE_CODE branch crops the
        // same file.
        mTmpShopImgUri = Uri.fromFile(new File(DirConstants.DEFAULT_IMG_DIR,
                "myphoto.jpg"));
        {
            isFromVideo = TempData.getBool("fromVideo", false);
            TempData.remove("fromVideo");
        }
        int resid = UtilsResource.getStringResIdByName("group_name");

        // The manager instance is looked up with the group name taken from the "group_name" string
        // resource.
        mDocumentFormManager = DocumentFormManager.getInstance(mActivity,mActivity.getString(resid));
        mTotalView = mInflater.inflate(R.layout.wincrm_acvt_dcmt_fcx004_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        mDefaultTitle = activity.getString(R.string.doc_default_title);
        if (!TextUtils.isEmpty(mDefaultTitle)) {
            mTitleBarView.setTitle(mDefaultTitle);
        }
        mResulrImageView = (ResizeableImageView) mTotalView.findViewById(R.id.result_img);
        mContainer = (DocumentContainer) mTotalView.findViewById(R.id.doc_container);
        mContainer.setOwnerActivity(activity);
        mContainer.setTakePhotoListener(this);

        mApplyBtn = mContainer.getApplyBtn();
        // The apply button stays invisible until the handler installs the first template.
        mApplyBtn.setVisibility(View.INVISIBLE);
        mApplyBtn.setOnClickListener(this);

        // Without "bundledata", mObjId and mVideoId stay null and are never set on the form.
        Bundle bundleExtra = mActivity.getIntent().getBundleExtra("bundledata");

        if (null != bundleExtra) {

            mObjId = (String) bundleExtra.get("resdesc");
            mVideoId = bundleExtra.getString("videoid");

        }

    }

    @Override
    public void onShow() {
        super.onShow();
        updateForm();
    }

    /**
     * Only acts when getLoadingState returns 2 and the resource is present. At most one branch
     * fires per call, because mDocumentForm is assigned later in the handler. The first request
     * shows a progress dialog; later reloads run silently.
     */
    private void updateForm() {
        int loadingstate = getLoadingState();
        if (loadingstate == 2 &&
                mResObj != null &&
                mDocumentForm == null) {
            getDocumentForm(true);
        }
        if (loadingstate == 2 &&
                mResObj != null &&
                mDocumentForm != null) {
            getDocumentForm(false);
        }
    }

    private ILocationLister iLocationLister;

    public void setLocationListener(ILocationLister locationListener) {
        iLocationLister = locationListener;
    }

    /**
     * Callback fired when a LOCATION_UPDATED broadcast arrives.
     */
    public interface ILocationLister {

        public void locationSuccess();

    }

    @Override
    protected void initTitleBar(ResourceObjTitle title) {
        super.initTitleBar(title);
        if (title != null) {
            boolean isJump = false;
            ArrayList<ResourceObject> rightObjs = title.getRightObjs();
            if (rightObjs != null && rightObjs.size() > 0) {
                for (ResourceObject obj : rightObjs) {
                    if (obj.getFCCode().equals("FC_9007")) {
                        isJump = true;
                        break;
                    }
                }
            }
            if (isJump) {
                mTitleBarView.setRightBtnListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApplied = true;
                        mActivity.finish();
                    }
                } );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoadedTemplate) {
            updateForm();
            if (!TextUtils.isEmpty(mDefaultTitle)) {
                mTitleBarView.setTitle(mDefaultTitle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mApplied) {
            mContainer.saveResult();
        }
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mApplied) {
            mContainer.saveResult();
        }
    }

    @Override
    public void takePhoto(DocumentPhotoView view) {

        mCurrentPhotoView = view;
        String photoFrom = view.getPhotoFrom();
        if ("1".equals(photoFrom)) {
            openGallery();
        } else if ("0".equals(photoFrom)) {
            openCammera();
        } else {
        	mPhotoForm = new ArrayList<String>();
            mPhotoForm.add(mActivity.getString(R.string.doc_from_photo));
            mPhotoForm.add(mActivity.getString(R.string.doc_from_gallery));
            WinDialogHelper.showSelectDialog(mActivity, mPhotoForm.toArray(new String[mPhotoForm.size()]),
                    onPicItemClickListener );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {

            if (requestCode == IMAGE_CODE) {
                // 如果是直接从相册获取
                if (data != null) {
                    Uri uri = data.getData();
                    cropImg(uri);
                }

            } else if (requestCode == CAPTURE_CODE) {
                // 如果是照相的话，照相结束后会存放在 Uri.fromFile(new
                // File(DirConstants.DEFAULT_IMG_DIR, "myphoto.jpg"))中需要调用剪切照片的方法
                cropImg(mTmpShopImgUri);

            } else if (requestCode == PHOTO_REQUEST_CUT) {
                // mOutUri was set by cropImg just before the crop screen opened, and the crop
                // writes its output there.
                if(mOutUri != null) {
                    mCurrentPhotoView.addPhoto(mOutUri.getPath());
                }
            }
        }
    }

    /**
     * The name is "photo" plus the current milliseconds, so two calls within the same millisecond
     * give the same name.
     */
    public String getImageName() {
        return "photo" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 剪切照片方法
     *
     * @param uri
     *
     */
    private void cropImg(Uri uri) {
        try {
            final float density = mActivity.getResources().getDisplayMetrics().density;
            int outputX = (int) (320 * density);
            int outputY = (int) (320 * density);
            // 启动系统剪切的activity
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX); // 输出是X方向的像素
            intent.putExtra("outputY", outputY);
            intent.putExtra("outputFormat", "JPEG");
            mOutUri = Uri.fromFile(new File(DirConstants.DEFAULT_IMG_DIR, getImageName()));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutUri); // 设置要保存的Uri
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", false); // 不直接返回Bitmap，结果写入输出Uri
            NaviEngine.doJumpForwardWithResult(mActivity, intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            // 无法裁剪时直接处理原图
            WinLog.e(e);
            processBitmapNotCrop(uri);
        }
    }

    /**
     * Resolves a non-file URI to a path through the "_data" column and keeps uri.getPath() when
     * the cursor is null or empty. The image is then decoded twice: once for its bounds and once
     * subsampled toward a 320 box.
     */
    private void processBitmapNotCrop(Uri uri) {
        String path = uri.getPath();
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            @SuppressWarnings("deprecation")
            Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // 只读取图片尺寸
        ops.inJustDecodeBounds = true;
        ops.inSampleSize = 1;
        BitmapFactory.decodeFile(path, ops);
        int oHeight = ops.outHeight;
        int oWidth = ops.outWidth;
        int contentHeight = 320;
        int contentWidth = 320;
        // The larger of the two ratios decides the sample size. A 4000x3000 image gives 12.5
        // against 9.375, so the sample size is ceil(12.5) = 13. A 200x100 image gives ceil(0.625)
        // = 1.
        if ((float) oHeight / (float) contentHeight < (float) oWidth / (float) contentWidth) {
            ops.inSampleSize = (int) Math.ceil((float) oWidth / contentWidth);

        } else {
            ops.inSampleSize = (int) Math.ceil((float) oHeight / contentHeight);
        }
        ops.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, ops);

        // If decoding fails, no photo is added. Otherwise the shrunk copy is saved under a new
        // name and recycled before its path is handed to the photo view.
        if (bitmap != null) {
            String imageName = getImageName();
            UtilsBitmap.saveBitmap(bitmap, DirConstants.DEFAULT_IMG_DIR, imageName);
            bitmap.recycle();
            mCurrentPhotoView.addPhoto(DirConstants.DEFAULT_IMG_DIR + imageName);
        }
    }

    /**
     * Replaces the form with the result image scaled to screen width while keeping its aspect
     * ratio. A 720x1080 bitmap on a 1080-wide screen gets height 1080*1080/720 = 1620. Callers
     * must make sure mResultBmp is not null.
     */
    private void showResultImage() {
        mContainer.setVisibility(View.GONE);
        mResulrImageView.setVisibility(View.VISIBLE);
        mResulrImageView.setImageBitmap(mResultBmp);
        int height = mResultBmp.getHeight() * getScreenWidth() / mResultBmp.getWidth();
        mResulrImageView.setSize(getScreenWidth(), height);
    }

    /**
     * 打开图册
     */
    private void openGallery() {
        // Picks from external image storage; the result returns under IMAGE_CODE and is cropped.
        Intent album = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        NaviEngine.doJumpForwardWithResult(mActivity, album, IMAGE_CODE);
    }


    /**
     * 打开相机
     */
    private void openCammera() {
        // The capture is written to mTmpShopImgUri rather than returned, which is why the
        // CAPTURE_CODE branch crops that fixed file.
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTmpShopImgUri);
        NaviEngine.doJumpForwardWithResult(mActivity, intent, CAPTURE_CODE);
    }

    /**
     * Reads the server JSON. Escaped \r and \n sequences in "msg" become real line breaks, and the
     * share fields are reset from "url", "urls" and "title", becoming empty when absent. message
     * keeps its previous value when "msg" is missing or empty. Invalid JSON is only logged.
     */
    private void submitDocSuccess(Message msg) {
        String title = mActivity.getString(R.string.doc_submit_succ);
        if (msg.obj != null) {
            String content = (String) msg.obj;
            try {
                JSONObject js = new JSONObject(content);
                if (js.has("msg")) {
                    String rsp = js.getString("msg");
                    if (!TextUtils.isEmpty(rsp)) {
                        rsp = rsp.replace("\\r", "\r").replace("\\n", "\n");
                        message = rsp;
                    }
                }
                shareUrl = js.optString("url");// 用来调用分享页面到微信好友或朋友圈
                shareImageUrl = js.optString("urls");// 用来调用分享页面到微信好友或朋友圈
                shareTitle = js.optString("title");// 用来调用分享页面到微信好友或朋友圈
            } catch (JSONException e) {
            	 WinLog.e(e);
            }
        }

        // The dialog path runs when no show-image URL was configured or the image did not load.
        // Otherwise the form code is marked as shared and the result image replaces the form.
        if (TextUtils.isEmpty(mUrls.get(ResourceImageHelper.ResourceImageType.show.ordinal())) || mResultBmp == null) {
            // 没有设置资源或者加载失败的处理
            if (Project.isStudentunion()) {
                // This project type goes straight to the score and QA dialogs in executejob.
                executejob();
            } else if(Project.isGskedp()) {
                // GSK 项目直接跳转
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                // On dismiss, the scan screen is opened with the original arguments only when
                // activity details exist and the helper returns a screen class.
                wdp.msgTxt = message;
                wdp.onDismiss = new Runnable() {

                    @Override
                    public void run() {
                        Class<?> cls = WinScannerHelper.getSalesPromotionScanAcvivity();
                        if (mAcvtDetails != null && cls != null) {

                            Intent intent = new Intent(mActivity, cls);
                            intent.putExtra("bundledata", mArgs);
                            NaviEngine.doJumpForwardFinish(mActivity, intent);
                        }

                    }
                };
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            } else {
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.titleTxt = title;
                wdp.msgTxt = message;
                // The OK button reads as a share button only when the server returned a share URL.
                if (!TextUtils.isEmpty(shareUrl)) {
                    wdp.okBtnTxt = mActivity.getResources().getString(R.string.share);
                }
                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                        WinBaseShared.setShared(mActivity, "rfshxl_show_question", false);
                        // Starting a share happens only with a share URL. submitDocOrFinish runs
                        // either way, and also on dismiss.
                        if (!TextUtils.isEmpty(shareUrl)) {
                            WinShareSDKHelper.startShare(mActivity,
                                    getShareParam(shareUrl, message), mShareResultListener);
                        }
                        submitDocOrFinish();
                    }
                };
                wdp.onDismiss = new Runnable() {

                    @Override
                    public void run() {
                        submitDocOrFinish();
                    }
                };
                wdp.type = WinDialogHelper.WinMsgDialogType.SCROLLABLE_MSG;
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            }
            // Requests the template again silently, so the handler's reload path clears and
            // rebuilds the form.
            getDocumentForm(false);
        } else {
            // 标记为已经分享
            WinBaseShared.setShared(mActivity, mDocumentForm.getCode(), true);
            showResultImage();
        }

        // Clears the stored input and marks it applied, so the following pause or destroy does not
        // save the submitted values again.
        mContainer.clearResult();
        mApplied = true;
    }

    /**
     * 获取分享参数
     *
     * @param url 服务器返回的分享链接，为空时不设置链接
     * @return 返回{@link ShareParam}
     */
    private ShareParam getShareParam(String url, String shareText) {
        String userId = "";
        ShareParam shareParam = new ShareParam();
        WinUserInfo mUserInfo = WinUserManager.getUserInfo(mActivity);
        if (mUserInfo != null) {
            userId = mUserInfo.getId();
        }

        String naviUrl = NaviHelper.getInstance(mActivity).getLoginUrl();
        Uri uri = Uri.parse(naviUrl);
        // Keeps only the scheme, host and any explicit port of the login URL. Its path and query
        // are dropped, and the server's relative share path is appended.
        Uri realuri = Uri.parse(uri.getScheme() + "://" + uri.getHost()
                + (uri.getPort() != -1 ? ":" + uri.getPort() : ""));
        String strUrl = realuri.toString();
        // 服务器地址
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder();
            sb.append(strUrl).append(url);
            if (url.contains("?")) {
                sb.append("&userid=");
            } else {
                sb.append("?&userid=");
            }
            sb.append(userId);
            shareParam.setUrl(sb.toString());
        }

        int resid = UtilsResource.getStringResIdByName("app_name");
        // The title falls back to the "app_name" string, and the moments title is set only when
        // the server gave one.
        if (!TextUtils.isEmpty(shareTitle)) {
            shareParam.setTitle(shareTitle);
            shareParam.setWechatMomentsTitle(shareTitle);
        } else {
            shareParam.setTitle(mActivity.getString(resid));
        }
        if (!TextUtils.isEmpty(shareText)) {
            shareParam.setShareText(shareText);
            shareParam.setWechatMomentsText(shareText);
        }
        // The image URL comes from the server's "urls" field and is set only when non-empty.
        if (!TextUtils.isEmpty(shareImageUrl)) {
            shareParam.setImageUrl(shareImageUrl);
        }
        return shareParam;
    }

    /**
     * Leaves the screen only when the resource data defines a non-empty jump value; otherwise the
     * user stays on the form.
     */
    private void submitDocOrFinish() {
        boolean isJump = !TextUtils.isEmpty(mResObj.getResData().getJump());
        if (isJump) {
                NaviEngine.doJumpBack(mActivity);
        }
    }


    private void submitDocFailed(Message msg) {
        // This project type maps arg1 to an error description, falling back to the generic failure
        // text, and opens the scan screen on OK when activity details and a screen class exist.
        if(Project.isGskedp()) {
            // GSK 项目直接跳转
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            String msg1 = ErrorInfoConstants.getDescByErrorId(mActivity, msg.arg1);
            if (TextUtils.isEmpty(msg1)) {
                msg1 = mActivity.getString(R.string.doc_submit_fail);
            }
            wdp.msgTxt = msg1;
            wdp.onOK = new Runnable() {

                @Override
                public void run() {
                    Class<?> cls = WinScannerHelper.getSalesPromotionScanAcvivity();
                    if (mAcvtDetails != null && cls != null) {

                        Intent intent = new Intent(mActivity, cls);
                        intent.putExtra("bundledata", mArgs);
                        NaviEngine.doJumpForwardFinish(mActivity, intent);
                    }
                }
            };
            WinDialogHelper.showMessageDialog(mActivity, wdp);
        } else {
            // Other projects show the server JSON "msg". They show the raw response when it is not
            // valid JSON, and the generic failure text when both are empty.
            String errorDesc = null;
            if (msg.obj != null) {
                String content = (String) msg.obj;
                try {
                    JSONObject js = new JSONObject(content);
                    if (js.has("msg")) {
                        String rsp = js.getString("msg");
                        if (!TextUtils.isEmpty(rsp)) {
                            errorDesc = rsp;
                        }
                    }
                } catch (JSONException e) {
                    // 如果解析失败直接把原信息返回
                    errorDesc = content;

                    WinLog.e(e);
                }
            }
            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
            if (TextUtils.isEmpty(errorDesc)) {
                errorDesc = mActivity.getString(R.string.doc_submit_fail);
            }
            wdp.msgTxt = errorDesc;
            WinDialogHelper.showMessageDialog(mActivity, wdp);
        }
    }

    /**
     * 处理数据
     */
    private void managerData() {

        // Listens for six local actions; each is matched by exact string in mReceiver.
        IntentFilter ifr = new IntentFilter();
        ifr.addAction("LOCATION_UPDATED");
        ifr.addAction("FINISH_QA_FROM_DOCUMENT_ACTIVITY");
        ifr.addAction("SHARE_SUCCESS");
        ifr.addAction("SHARE_FAILED");
        ifr.addAction("FINISH_QA_ACTIVITY");
        ifr.addAction("SINA_AUTH_NOTICE_MSG");

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, ifr);
        // Resets the share flag, so SHARE_SUCCESS writes TempData only after a later share sets it
        // again.
        WinShareSDKHelper.setFlag(false);

        getBundleArgs().getBoolean("fv_qa", false);

        // The jobs layer is handed over through TempData and removed at once, so it is consumed
        // exactly once.
        mJobsLayer = (JobsLayer) TempData.get(JobsLayer.class.getSimpleName());
        TempData.remove(JobsLayer.class.getSimpleName());
    }

    private void handleAcvt() {
        // Keeps the whole argument bundle so it can be forwarded as "bundledata" to the scan
        // screen.
        mArgs = getBundleArgs();
        mAcvtDetails = (AcvtDetails) mArgs.getSerializable("acvt");
    }

    /**
     * With a jobs layer, an isshare value of "1" offers sharing. Otherwise a score message is
     * shown, with negative scores printed as 0, for example "-5" shows 0. A non-numeric score
     * finishes the activity at once. Without a jobs layer, the QA actions decide the dialog.
     */
    private void executejob() {
        if (mJobsLayer != null) {
            boolean share = TextUtils.equals(mJobsLayer.isshare, "1");
            int score;
            try {
                score = Integer.parseInt(mJobsLayer.question_score);
            } catch (NumberFormatException e) {
                WinLog.e(e);
                mActivity.finish();
                return;
            }
            if (!share) {
                String string1 = mActivity.getString(R.string.doc_submit_succ_without_share);
                String info = String.format(string1, (score < 0 ? 0 : score));
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = info;
                wdp.okBtnTxt = mActivity.getString(R.string.ok);
                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                };
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            } else {
                String info = String.format(
                        mActivity.getString(R.string.doc_submit_succ1),
                        mJobsLayer.question_score,
                        mJobsLayer.share_socre);
                WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                wdp.msgTxt = info;

                // Both confirm callbacks are left null when the activity is already finishing, so
                // pressing them then does nothing here.
                wdp.onCancel = (mActivity.isFinishing() ? null : new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                });

                wdp.okBtnTxt = mActivity.getString(R.string.share_title);

                wdp.onOK = (mActivity.isFinishing() ? null : new Runnable() {

                    @Override
                    public void run() {
                        int resid = UtilsResource.getStringResIdByName("answershare");
                        // Shares the resource's configured URL when one is set, or else the
                        // "answershare" string.
                        WinShareSDKHelper.startShare(
                                mActivity,
                                !TextUtils.isEmpty(mResObj.getResData()
                                        .getTmallUrl()) ? mResObj.getResData()
                                        .getTmallUrl() : mActivity
                                        .getString(resid)
                        );
                    }
                });
                WinDialogHelper.showConfirmDialog(mActivity, wdp);
            }
        } else {
            if (mQaActions != null && mQaActions.size() > 0) {
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = mActivity.getString(R.string.user_address_edit);
                wdp.okBtnTxt = mActivity.getString(R.string.ok);
                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                        // Only the first action is used, because the loop breaks after one jump. A
                        // treecode of "peisong", in any case, also puts an "exchange" marker in
                        // TempData before the jump.
                        for (QaAction action : mQaActions) {
                            final String treecode = action.to;
                            QALIST.clear();
                            QALIST.add(action);

                            if (treecode.equalsIgnoreCase("peisong")) {
                             	TempData.put("exchange", "exchange");
                            }
                            new NaviTreecodeJump(mActivity).doJump(treecode);
                            break;
                        }
                        mActivity.finish();
                    }
                };
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            } else {
                WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                wdp.msgTxt = mActivity.getString(R.string.user_address_edit);
                wdp.okBtnTxt = mActivity.getString(R.string.doc_thank_for_partake);
                wdp.onOK = new Runnable() {

                    @Override
                    public void run() {
                    	mActivity.finish();
                    }
                };
                WinDialogHelper.showMessageDialog(mActivity, wdp);
            }

        }
    }

    /**
     * Posts the submit result with the server text to mHandler, so dialogs and button state change
     * on the handler's thread rather than in the callback.
     */
    private DocumentFormManager.DocumentFormListener mPostDocumentListener = new DocumentFormManager.DocumentFormListener() {

        @Override
        public void onProgress(int errCode, String desc) {
            hideProgressDialog();
            WinLog.t("receive get document result: " + errCode);
            mHandler.sendMessage(mHandler.obtainMessage(SEND_TEMPLATE_DONE, errCode, 0, desc));
        }
    };

    /**
     * Posts only the error code. The handler then reads the template back from the manager by the
     * activity code.
     */
    private DocumentFormManager.DocumentFormListener mGetDocumentListener = new DocumentFormManager.DocumentFormListener() {

        @Override
        public void onProgress(int errCode, String desc) {
            hideProgressDialog();
            WinLog.t("receive get document result: " + errCode);
            mHandler.sendMessage(mHandler.obtainMessage(GET_TEMPLATE_DONE, errCode, 0));
        }
    };

    /**
     * Created with no Looper argument, so it runs messages on the looper of the thread that
     * constructs this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TEMPLATE_DONE:
                    if (msg.arg1 == 0) {
                        // Success means the manager now holds the template for this activity code.
                        // A null template is shown as the same server error as a non-zero code.
                        G394DocumentForm doc = mDocumentFormManager.getTemplate(mResObj.getResData().getSapCode());
                        if (doc != null) {
                            // The first load also reveals the apply button. A reload clears the
                            // old views before installing the new form.
                            if (mDocumentForm == null) {
                                //页面初始化的时候直接加载
                                mContainer.setDocumentForm(doc);
                                mApplyBtn.setVisibility(View.VISIBLE);
                            } else {
                                mContainer.clearAllView();
                                mContainer.setDocumentForm(doc);
                            }

                            {

                                mDocumentForm = doc;
                                // The tree code, object id and video id are set on every load, so
                                // a reloaded form carries the same identifiers.
                                mDocumentForm.setTreeCode(mResObj.getResData().getTreeCode());
                                if(null != mObjId){
                                    mDocumentForm.setObjId(mObjId);
                                }
                                if(!TextUtils.isEmpty(mVideoId)){
                                    mDocumentForm.setVideoId(mVideoId);
                                }
                            }

                            mLoadedTemplate = true;
                        } else {
                            int resid = UtilsResource.getStringResIdByName("error_with_server");
                            WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                            wdp.msgTxt = mActivity.getString(resid);
                            WinDialogHelper.showMessageDialog(mActivity, wdp);
                        }
                    } else {
                        int resid = UtilsResource.getStringResIdByName("error_with_server");
                        WinDialogHelper.WinMessageDialogParam wdp = new WinDialogHelper.WinMessageDialogParam();
                        wdp.msgTxt = mActivity.getString(resid);
                        WinDialogHelper.showMessageDialog(mActivity, wdp);
                    }
                    break;
                case SEND_TEMPLATE_DONE:
                    // Re-enables the apply button, which onClick disabled, whatever the result.
                    mApplyBtn.setEnabled(true);
                    // Zero and these three listed codes all take the success path; any other code
                    // is treated as a failure.
                    if ( msg.arg1 == 0
                            || msg.arg1 == 43010
                            || msg.arg1 == 43011
                            || msg.arg1 == 43012
                    ) {
                        submitDocSuccess(msg);
                    } else {
                        submitDocFailed(msg);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {

        if(mUrls.size() > 0 ){
            //显示背景
            Bitmap bg = loadBitmapByType(mResObj, ResourceImageHelper.ResourceImageType.ressub);
            if (bg != null) {
                @SuppressWarnings("deprecation")
    			Drawable drawable = new BitmapDrawable(mActivity.getResources(), bg);
                mTotalView.setBackgroundDrawable(drawable);
            }
            mResultBmp = loadBitmapByType(mResObj, ResourceImageHelper.ResourceImageType.show);
    		// 判断有没有显示过 如果是分享成功过的话则显示结果页
            if (WinBaseShared.getBooleanShared(mActivity,mResObj.getResData().getSapCode(), false) ) {
    			if(mResultBmp != null){
    				showResultImage();
    			}
    		}
        }

    }


    @Override
    protected void onResourceDownloadSuccess() {
        if (mResObj != null) {

            hideProgressDialog();

            ArrayList<String> urls = new ArrayList<String>();
            if(!TextUtils.isEmpty(mResObj.getResData().getResSubUrl())){
                mUrls.put(ResourceImageHelper.ResourceImageType.ressub.ordinal(),mResObj.getResData().getResSubUrl());
                urls.add(mResObj.getResData().getResSubUrl());
            }

            if(!TextUtils.isEmpty(mResObj.getResData().getShowUrl())){
                mUrls.put(ResourceImageHelper.ResourceImageType.show.ordinal(),mResObj.getResData().getShowUrl());
                urls.add(mResObj.getResData().getShowUrl());
            }

            if(!UtilsCollections.isEmpty(urls)){
                //先下载
                loadAllImageByUrl(urls);
            }

    		 String id = mResObj.getResData().getSapCode();

    		 if(
                     TextUtils.isEmpty(mUrls.get(ResourceImageHelper.ResourceImageType.show.ordinal()))
                     || !WinBaseShared.getBooleanShared(mActivity, id, false)
    		 ){
    		     getDocumentForm(true);
    		 }

            if (!TextUtils.isEmpty(mDefaultTitle)) {
                mTitleBarView.setTitle(mDefaultTitle);
            }

            // 解析 QA 跳转配置
    		 String longDesc = mResObj.getResData().getLongDesc();
    		 if(mJobsLayer == null && !TextUtils.isEmpty(longDesc)){
    		     // Quotes are stored as "^", so {^action^:[{^to^:^x^}]} becomes
    		     // {"action":[{"to":"x"}]}. A missing "to" or "share" becomes an empty string, and
    		     // a parse error keeps whatever actions were added before it.
    		     longDesc = longDesc.replace("^", "\"");

    		     try {
                    JSONObject obj = new JSONObject(longDesc);
                    JSONArray objA = obj.getJSONArray("action");
                    mQaActions =  new ArrayList<QaAction>();
                    for (int i = 0; i < objA.length() ; i++) {
                        QaAction action = new QaAction();
                        JSONObject actionObj = objA.getJSONObject(i);
                        String to = actionObj.optString("to");
                        String share = actionObj.optString("share");
                        action.to = to;
                        action.share = share;

                        mQaActions.add(action);
                    }
    		     } catch (JSONException e) {
                     WinLog.e(e);
    		     }

    		 }
        }
    }

    /**
     * Requests the template by activity code. Only the first load shows a progress dialog, and the
     * listener always hides it.
     */
    private void getDocumentForm(boolean progress) {
        String acvtId = mResObj.getResData().getSapCode();
        if (progress) {
            showProgressDialog();
        }
        mDocumentFormManager.getTemplate(acvtId, mGetDocumentListener);
    }

    @Override
    public void onClick(View v) {

        showProgressDialog();
        //将输入的结果保存起来
        JSONObject result = mContainer.getValues(true);
        if (result != null) {
            byte []file = mContainer.getUploadZip(true);
            mApplyBtn.setEnabled(false);
            // The task id is looked up in TempData under the resource's tree code, then under its
            // parent tree code, and falls back to the resource object's own tree code.
            String taskId = TempData.getString(mResObj.getResData().getTreeCode());
            if (TextUtils.isEmpty(taskId)) {
                taskId = TempData.getString(mResObj.getResData().getParentTreeCode());
            }
            try {
                if (TextUtils.isEmpty(taskId)) {
                    taskId = mResObj.getTreeCode();
                }
                result.put("treecode", taskId);
            } catch (JSONException e) {
                WinLog.e(e);
            }
            if (mAcvtDetails != null) {
                try {
                    result.put("actid", mAcvtDetails.getActivitiesid());
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            Location loc = BaiduMapHelper.getLocation(mActivity);
            if (loc != null) {
                loc.getExtras();
                // Coordinates are sent as strings, and only when a location is available.
                String longitude = loc.getLongitude() + "";
                String latitude = loc.getLatitude() + "";
                try {
                    result.put("lat", latitude);
                    result.put("lon", longitude);
                } catch (JSONException e) {
                    WinLog.e(e);
                }

            }
            // The file name is added only when the zip has content, so the server receives a name
            // only alongside actual upload data.
            if (file != null && file.length > 0) {
                try {
                    result.put("uploadFileName", mContainer.getFileName());
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            mDocumentFormManager.uploadDocumentResult(result, file, mPostDocumentListener);
        } else {
            hideProgressDialog();
        }
    }
}
