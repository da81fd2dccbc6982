/*
 * Loads resource images for ResourceObject entries through the shared Universal Image Loader and
 * reports each image, and the end of each batch, to one ImageLoaderCallback. Every public load
 * method resolves URLs through ResourceImageHelper, registers each one in mLoadedRecords by file
 * name through addRecorde, and then calls the private loadImageByUrl. That method loads a cached
 * local file, or first copies an encrypted cached copy to a temp file, or reports that there is no
 * network, or starts an ImageDownloadThread that saves the file and then loads it. Results come
 * back through mImageLoadingListener, which updates the record status and bitmap and posts
 * callbacks. When isFinished finds every record failed or succeeded, it posts onLoadJobComplete
 * and sets mLoaderState to FINISH. mLock serialises batch start and completion checks, while the
 * mLoadedRecords monitor guards the record map, which persists across batches until
 * clearMemoryCache or release.
 */
package net.zenvotro.component.resmgr.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zenvotro.component.Project;
import net.zenvotro.component.resmgr.db.TreeCodeRecord.NotExistInDBException;
import net.zenvotro.component.resmgr.image.ResourceImageHelper.ResourceImageType;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;

/**
 * Resource Image Loader, which handle all loading image related
 */

public class ResourceImageLoader {

    private static final String TAG = ResourceImageLoader.class.getSimpleName();

    /**
     * Timeouts in milliseconds for the downloader that each ImageDownloadThread builds: 10 s to
     * connect and 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Image load success, which means all set, give the image
     */
    public static final int RESULT_LOAD_IMAGE_SUCCESS = 150;
    /**
     * Shares the value 150 with RESULT_LOAD_IMAGE_SUCCESS, so a result code of 150 cannot be told
     * apart from this base by value alone.
     */
    public static final int RESULT_LOAD_BASE = 150;
    /**
     * Image load failed, load image from Uri failed
     */
    public static final int RESULT_LOAD_IMAGE_FAILED = 151;
    /**
     * Previous loading job has not finished, cannot start a new job
     */
    public static final int RESULT_LOAD_LOADER_BUSY = 160;
    /**
     * No network when try to download image
     */
    public static final int RESULT_LOAD_NO_NETWORK = 161;
    /**
     * New loading job is finished, not the singular images
     */
    public static final int RESULT_LOAD_DOWNLOAD_FINISH = 162;
    /**
     * Current job is not valid, no images in Uri helper, you should check your uri
     */
    public static final int RESULT_LOAD_NO_VALID_IMAGE = 163;

    /**
     * Declaration order is load-bearing: isFinished treats any status whose ordinal is at least
     * RES_IMAGE_LOADING_FAILED as done, so FAILED and SUCCESS must stay last. A constant added
     * after them would count as finished.
     */
    public enum ResImageLoadingStatus {
        RES_IMAGE_DOWNLOAD_BASE,
        RES_IMAGE_BEFORE_LOADING,
        RES_IMAGE_LOADING,
        RES_IMAGE_LOADING_FAILED,
        RES_IMAGE_LOADING_SUCCESS,
    }

    /**
     * Call back interface, to give loaded image to caller
     */
    public interface ImageLoaderCallback {

        /**
         * Called when a new image loaded
         *
         * @param resultCode Load result code, one of RESULT_LOAD_IMAGE_SUCCESS, RESULT_LOAD_IMAGE_FAILED...
         * @param uri Original uri for the Bitmap
         * @param bmp Loaded Bitmap, null if failed
         */
        void onLoadImageComplete(int resultCode, String uri, Bitmap bmp);

        /**
         * Called when loading job complete
         *
         * @param resultCode The result for this job, which means all tasks submitted has finished
         */
        void onLoadJobComplete(int resultCode);
    }

    /**
     * Loader state
     */
    enum ResLoaderState {
        /**
         * Only IDLE, LOADING and FINISH are assigned in this class. FINISH is what stops the
         * listener and checkJob from posting a second job-complete for the same batch.
         */
        RES_LOAD_STATE_BASE,
        RES_LOAD_STATE_IDLE,
        RES_LOAD_STATE_LOADING,
        RES_LOAD_STATE_FINISH,
    }

    // image loader
    protected ImageLoader mImageLoader;
    protected BaseImageDownloader mDownloader;
    // callback
    private ImageLoaderCallback mCallback;
    // lock for synchronize
    private final Object mLock = new Object();
    // loading records, added before loading, key is file name, not uri
    private final HashMap<String, ImageFileLoadRecoder> mLoadedRecords = new HashMap<String, ImageFileLoadRecoder>();
    // context
    private Context mContext;
    /**
     * Set to LOADING whenever a batch starts at least one load, and to FINISH when a job-complete
     * result is posted. Every write happens while mLock is held.
     */
    private ResLoaderState mLoaderState;

    /**
     * Image loading listener which updates the records and notifies the callback
     */
    protected ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        // Nothing is recorded here because loadImageByUrl has already set the record to
        // RES_IMAGE_LOADING before handing the file to the image loader.
        @Override
        public void onLoadingStarted(final String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
            WinLog.t("loaded failed image uri is: " + imageUri);
            // Marking the record failed before posting makes isFinished count it as done, and lets
            // a later addRecorde reset it and try again.
            changeStatus(imageUri, ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED, null);
            WinLog.t();
            // The bitmap is looked up only when the runnable runs. changeStatus stores no bitmap
            // on failure, so a record that never succeeded yields null here.
            UtilsThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WinLog.t();
                        if (mCallback != null) {
                            mCallback.onLoadImageComplete(RESULT_LOAD_IMAGE_FAILED, imageUri, getLoadedImage(imageUri));
                        }
                    }
                });
            WinLog.t();
            // Holding mLock while testing and setting mLoaderState means that when several loads
            // finish together, only the first one to see a state other than FINISH posts the
            // job-complete result.
            synchronized (mLock) {
                if (isFinished() && mLoaderState != ResLoaderState.RES_LOAD_STATE_FINISH) {
                    UtilsThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                WinLog.t();
                                if (mCallback != null) {
                                    mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                                }
                            }
                        });
                    mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
                }
            }

        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
            WinLog.t("loaded success image uri is: " + imageUri);
            // Storing the decoded bitmap in the record here is what lets getLoadedImage and later
            // addRecorde(uri, true) calls return it without loading again.
            changeStatus(imageUri, ResImageLoadingStatus.RES_IMAGE_LOADING_SUCCESS, loadedImage);
            WinLog.t(imageUri);
            UtilsThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WinLog.t(imageUri);
                        if (mCallback != null) {
                            mCallback.onLoadImageComplete(RESULT_LOAD_IMAGE_SUCCESS, imageUri, getLoadedImage(imageUri));
                        }
                    }
                });
            WinLog.t();
            synchronized (mLock) {
                if (isFinished() && mLoaderState != ResLoaderState.RES_LOAD_STATE_FINISH) {
                    WinLog.t(imageUri);
                    UtilsThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                WinLog.t(imageUri);
                                if (mCallback != null) {
                                    mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                                }
                            }
                        });
                    mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
                }
            }
            // Only URIs under the temp directory are deleted, which are the decoded copies written
            // by copyFile. Cached images loaded in place are left alone.
            if (Project.isResEncrypted()) {
                if (imageUri.contains(DirConstants.DEFAULT_BUSINESS_RESTMP_DIR)) {
                    String fullPath = imageUri.substring(7);
                    File orignalFile = new File(fullPath);
                    UtilsFile.delFile(orignalFile);
                }
            }
        }

        // A cancelled load leaves its record at RES_IMAGE_LOADING, so isFinished keeps reporting
        // the batch as unfinished.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Image download thread, downloads the image from URL, saves it and then
     * loads it from the local file
     */
    public class ImageDownloadThread extends Thread {

        private ImageSize mImageSize;
        private String mUri;
        private DisplayImageOptions mOptions;
        private BaseImageDownloader mDownloader;

        public ImageDownloadThread(String uri, ImageSize imageSize, DisplayImageOptions options) {
            mUri = uri;
            // Each thread gets its own downloader carrying the connect and read timeouts above.
            // The inner class reads the outer mContext and calls the outer loader's methods.
            mDownloader = new BaseImageDownloader(mContext, CONNECT_TIMEOUT, READ_TIMEOUT);
            mOptions = options;
            mImageSize = imageSize;
        }

        @Override
        public void run() {
            // Background priority keeps the download from competing with the UI thread for CPU.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            InputStream is = null;
            OutputStream os = null;
            try {
                is = mDownloader.getStream(mUri, null);
                // The target path comes from ResourceImageHelper.getImagePath for this URL.
                // FileOutputStream truncates any file already there.
                File file = new File(ResourceImageHelper.getImagePath(mUri));
                os = new FileOutputStream(file);

                // Copies the response 4 KB at a time until read returns -1, writing only the len
                // bytes that each read actually filled.
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                WinLog.t("save file: " + ResourceImageHelper.getImagePath(mUri) + " success !!");
                WinLog.t();
                String path = ResourceImageHelper.getImagePath(mUri);

                // Hands the saved file to the same local path that cached images use, so success
                // and failure are reported through mImageLoadingListener.
                loadLocalImage(path, mImageSize, mOptions);
            } catch (Exception e) {
                WinLog.e(e);
                changeStatus(mUri, ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED, null);
                synchronized (mLock) {
                    if (isFinished() && mLoaderState != ResLoaderState.RES_LOAD_STATE_FINISH) {
                        WinLog.t();
                        UtilsThread.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    WinLog.t();
                                    if (mCallback != null) {
                                        mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                                    }
                                }
                            });
                        WinLog.t();
                        mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
                    }
                }
            }finally {
                // Both streams are closed here whether the copy succeeded or threw, after the
                // local load has been handed off.
                UtilsClose.close(os);
                UtilsClose.close(is);
            }
        }

    }

    /**
     * Constructor
     *
     * @param context Application context
     */
    public ResourceImageLoader(Context context) {
        // Keeping only the application context means the loader and its download threads hold no
        // reference to the caller's Activity.
        mContext = context.getApplicationContext();
        // get loader from sdk
        mImageLoader = ImageLoader.getInstance();
        mDownloader = new BaseImageDownloader(mContext);
        // A new loader is IDLE, which is not FINISH, so the first completion check that finds all
        // records done posts DOWNLOAD_FINISH.
        mLoaderState = ResLoaderState.RES_LOAD_STATE_IDLE;
    }

    /**
     * set Callback
     *
     * @param callback ImageLoaderCallback
     */
    public void setImageLoaderCallback(ImageLoaderCallback callback) {
        // Every posted runnable rereads mCallback when it runs, so setting null here, or calling
        // release, silences any results still queued.
        mCallback = callback;
    }

    /**
     * load image by type
     *
     * @param resobj Resource Obj
     * @param type Image Type
     * @param imagesize Image Size, set to null for original one
     * @param options Options
     */

    public void loadImageByType(ResourceObject resobj, ResourceImageType type, ImageSize imagesize, DisplayImageOptions options) {
        // The URL is resolved outside the lock. An empty URL makes addRecorde return false, so
        // nothing loads and checkJob decides what to report.
        String url = ResourceImageHelper.getImageUrl(resobj, type);
        synchronized (mLock) {
            WinLog.t();
            boolean hasnew = false;
            // addRecorde returns true only for a file name not seen before, or one whose earlier
            // load failed. An image that is already loading or loaded is not started again.
            if (addRecorde(url)) {
                loadImageByUrl(url, imagesize, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            WinLog.t();
            // For example, if the image already succeeded in an earlier batch and the state is
            // FINISH, hasnew is false and checkJob posts DOWNLOAD_FINISH again, so the caller
            // still hears that the job is done.
            checkJob(hasnew);
        }
    }

    /**
     * check if job complete , send according msg
     *
     * @param hasnew if no new record need to load
     */
    private void checkJob(boolean hasnew) {
        // Decides which job-complete result to post right after a batch was queued, if any.
        // Branches are tried in order: all records done and not yet reported, then nothing new
        // with state already FINISH, then an empty record map. Otherwise it posts nothing and
        // leaves completion to the listener or download thread. Callers hold mLock, so the state
        // it reads cannot change between checks.
        synchronized (mLock) {
            // An empty record map also counts as finished, so with no records and a state other
            // than FINISH this first branch posts DOWNLOAD_FINISH and returns.
            if (isFinished() && mLoaderState != ResLoaderState.RES_LOAD_STATE_FINISH) {
                UtilsThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                            }
                        }
                    });
                mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
                return;
            }
        }
        // !isFinished() there must be something loading or done; but what when all images already loaded and finished
        // !isValidJob() what when no valid image to load, such as no resource in db
        if (!hasnew && mLoaderState == ResLoaderState.RES_LOAD_STATE_FINISH) {
            WinLog.t();
            UtilsThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WinLog.t();
                        if (mCallback != null) {
                            mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                        }
                    }
                });
            mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
        } else {
            // Posts RESULT_LOAD_NO_VALID_IMAGE only when the record map is empty at this point.
            // Any record left from earlier batches makes the job count as valid.
            if (!isValidJob()) {
                WinLog.t();
                UtilsThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            WinLog.t();
                            if (mCallback != null) {
                                mCallback.onLoadJobComplete(RESULT_LOAD_NO_VALID_IMAGE);
                            }
                        }
                    });
                mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
            }
            WinLog.t();
        }
    }

    /**
     * load all images
     *
     * @param resobj Resource Obj
     * @param imagesize Image Size, set to null for original one
     * @param options Options
     */
    public void loadAllImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {
        // EnumSet.range covers every ResourceImageType constant declared from res through all,
        // inclusive, and iterates them in declaration order.
        EnumSet<ResourceImageType> es = EnumSet.range(ResourceImageType.res, ResourceImageType.all);
        ArrayList<String> urls = new ArrayList<String>();
        // URLs are all registered first and loaded second, so when a synchronous no-network
        // failure inside loadImageByUrl runs isFinished, the whole batch is already in the map.
        synchronized (mLock) {
            WinLog.t();
            boolean hasnew = false;
            for (ResourceImageType rit : es) {
                String url = ResourceImageHelper.getImageUrl(resobj, rit);
                // Records are keyed by file name, so two types whose URLs end in the same name,
                // say a.png, load only once. The second addRecorde returns false.
                if (!TextUtils.isEmpty(url) && addRecorde(url)) {
                    urls.add(url);
                }
            }
            WinLog.t();
            for (String url : urls) {
                loadImageByUrl(url, imagesize, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            checkJob(hasnew);
        }
    }

    /**
     * load all images
     *
     * @param resobj Resource Obj
     * @param sizemap Image Size corresponding with ResourceImageType, null for original one
     * @param options Options
     */
    public void loadAllImage(ResourceObject resobj, SparseArray<ImageSize> sizemap, DisplayImageOptions options) {
        // Works like the single-size overload, but sizemap is indexed by each type's ordinal, and
        // a missing entry yields null, which loads the original size.
        EnumSet<ResourceImageType> es = EnumSet.range(ResourceImageType.res, ResourceImageType.all);
        synchronized (mLock) {
            HashMap<String, ImageSize> map = new HashMap<String, ImageSize>();
            WinLog.t();
            boolean hasnew = false;
            for (ResourceImageType rit : es) {
                String url = ResourceImageHelper.getImageUrl(resobj, rit);
                if (!TextUtils.isEmpty(url) && addRecorde(url)) {
                    ImageSize size = sizemap.get(rit.ordinal());
                    map.put(url, size);
                }
            }
            WinLog.t();
            // HashMap iteration order is unspecified, so loads start in no particular type order.
            // Each URL appears once because map keys are unique.
            for (Map.Entry<String, ImageSize> entry : map.entrySet()) {
                String url = entry.getKey();
                ImageSize size = entry.getValue();
                loadImageByUrl(url, size, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            checkJob(hasnew);
        }
    }

    /**
     * load All Childs Image
     *
     * @param resobj ResourceObject
     * @param type ResourceImageType
     * @param imagesize image size
     * @param options Options
     */
    public void loadAllChildsImage(ResourceObject resobj, ResourceImageType type, ImageSize imagesize, DisplayImageOptions options) {
        WinLog.t();
        synchronized (mLock) {
            ArrayList<String> urls = new ArrayList<String>();
            boolean hasnew = false;
            // Each child tree code is looked up on its own. A child that throws JSONException or
            // NotExistInDBException is logged and skipped, and the remaining children are still
            // processed.
            for (String childtreecode : resobj.getAllChilds()) {
                try {
                    WinLog.t();
                    ResourceObject childresobj = ResourceObject.get(childtreecode);
                    String url = ResourceImageHelper.getImageUrl(childresobj, type);
                    WinLog.t(url);
                    if (!TextUtils.isEmpty(url)) {
                        WinLog.t();
                        if (addRecorde(url)) {
                            WinLog.t();
                            urls.add(url);
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                } catch (NotExistInDBException e) {
                    WinLog.e(e);
                }
            }
            WinLog.t();
            for (String url : urls) {
                WinLog.t(url);
                loadImageByUrl(url, imagesize, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            checkJob(hasnew);
        }
    }

    /**
     * load only Action images
     *
     * @param resobj Resource Obj
     * @param imagesize Image Size, set to null for original one
     * @param options Options
     */
    public void loadAllActionImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {
        // Resolves only the normal and pressed action URLs, outside the lock. Either one is
        // dropped if its URL is empty.
        ArrayList<String> urls = new ArrayList<String>();
        String nor = ResourceImageHelper.getImageUrl(resobj, ResourceImageType.action_normal);
        if (!TextUtils.isEmpty(nor)) {
            urls.add(nor);
        }
        String prs = ResourceImageHelper.getImageUrl(resobj, ResourceImageType.action_pressed);
        if (!TextUtils.isEmpty(prs)) {
            urls.add(prs);
        }
        synchronized (mLock) {
            WinLog.t();
            boolean hasnew = false;
            Iterator<String> it = urls.iterator();
            // Removing through the Iterator is the safe way to drop, during iteration, the URLs
            // that addRecorde rejects as already loading, loading or loaded.
            while (it.hasNext()) {
                if (!addRecorde(it.next())) {
                    it.remove();
                }
            }
            WinLog.t();
            for (String url : urls) {
                loadImageByUrl(url, imagesize, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            checkJob(hasnew);
        }
    }

    /**
     * load All Childs Action Image
     *
     * @param resobj ResourceObject
     * @param imagesize image size
     * @param options Options
     */
    public void loadAllChildsActionImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {
        // The child count is read once before the loop, and each child is fetched by index through
        // getChild.
        int size = resobj.getAllChilds().size();
        ArrayList<String> urls = new ArrayList<String>();
        synchronized (mLock) {
            WinLog.t();
            boolean hasnew = false;
            for (int i = 0; i < size; i++) {
                String tc = resobj.getChild(i);
                try {
                    ResourceObject ro = ResourceObject.get(tc);
                    String nor = ResourceImageHelper.getImageUrl(ro, ResourceImageType.action_normal);
                    // A child contributes up to two URLs, normal and pressed, each accepted only
                    // if it is non-empty and addRecorde accepts it.
                    if (!TextUtils.isEmpty(nor) && addRecorde(nor)) {
                        urls.add(nor);
                    }
                    String prs = ResourceImageHelper.getImageUrl(ro, ResourceImageType.action_pressed);
                    if (!TextUtils.isEmpty(prs) && addRecorde(prs)) {
                        urls.add(prs);
                    }
                } catch (NotExistInDBException e) {
                    WinLog.e(e);
                } catch (JSONException e) {
                    WinLog.e(e);
                }
            }
            WinLog.t();
            for (String url : urls) {
                loadImageByUrl(url, imagesize, options);
                hasnew = true;
                mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
            }
            checkJob(hasnew);
        }
    }

    /**
     * load image by url
     *
     * @param urls Urls
     * @param imagesize Image Size, set to null for original one
     * @param options Options
     */
    public void loadImageByUrl(ArrayList<String> urls, ImageSize imagesize, DisplayImageOptions options) {
        // When UtilsCollections.isEmpty reports the list empty, the method returns without calling
        // checkJob, so no job-complete callback is posted for that request.
        if (!UtilsCollections.isEmpty(urls)) {
            ArrayList<String> urls1 = new ArrayList<String>();
            boolean hasnew = false;
            synchronized (mLock) {
                WinLog.t();
                for (String url : urls) {
                    // Duplicate URLs in the list, or different URLs ending in the same file name,
                    // pass addRecorde only the first time.
                    if (addRecorde(url)) {
                        urls1.add(url);
                    }
                }
                WinLog.t();
                for (String url : urls1) {
                    loadImageByUrl(url, imagesize, options);
                    hasnew = true;
                    mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
                }
                checkJob(hasnew);
            }
        }
    }

    /**
     * load image by url: map version
     *
     * @param imagesizes Image Sizes, index corresponding with the urls
     * @param urls Urls
     * @param options Options
     */
    public void loadImageByUrl(ArrayList<ImageSize> imagesizes, ArrayList<String> urls, DisplayImageOptions options) {
        // Precondition: imagesizes must hold at least urls.size() entries, since the size for
        // urls[i] is read at the same index i.
        if (!UtilsCollections.isEmpty(urls)) {
            HashMap<String, ImageSize> map = new HashMap<String, ImageSize>();
            boolean hasnew = false;
            synchronized (mLock) {
                WinLog.t();
                for (int i = 0; i < urls.size(); i++) {
                    String url = urls.get(i);
                    if (addRecorde(url)) {
                        // If two URLs share a file name, only the first passes addRecorde, so its
                        // size is the one kept.
                        map.put(urls.get(i), imagesizes.get(i));
                    }
                }
                WinLog.t();
                for (Map.Entry<String, ImageSize> entry : map.entrySet()) {
                    String url = entry.getKey();
                    ImageSize size = entry.getValue();
                    loadImageByUrl(url, size, options);
                    hasnew = true;
                    mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
                }
                checkJob(hasnew);
            }
        }
    }

    /**
     * Resolves the URL for one image type without recording or loading it.
     */
    public String getImageUrl(ResourceObject resobj, ResourceImageType type) {
        return ResourceImageHelper.getImageUrl(resobj, type);
    }

    /**
     * get loaded image
     */
    public Bitmap getLoadedImage(String uri) {
        // Looks the record up by file name rather than the full URI, so two URIs ending in the
        // same name share one record. Returns null when there is no record or no stored bitmap.
        String key = UtilsFile.getFileName(uri);
        WinLog.t(key);
        synchronized (mLoadedRecords) {
            if (mLoadedRecords.containsKey(key)) {
                WinLog.t();
                return mLoadedRecords.get(key).getLoadedImage();
            }
        }
        WinLog.t();
        return null;
    }

    /**
     * load image by url, if not exist, download. after download the image, load
     * the image
     *
     * @param url String
     * @param options DisplayImageOptions
     */
    private void loadImageByUrl(String url, ImageSize imagesize, DisplayImageOptions options) {
        // Callers must already have registered the URL with addRecorde, because changeStatus
        // ignores file names that have no record. It tries the plain cache, then an encrypted
        // cached copy, and then either reports no network or downloads.
        if (!TextUtils.isEmpty(url)) {
            String path = ResourceImageHelper.getCachedImagePath(url);
            // Set before any branch so that isFinished counts this image as pending for the rest
            // of the batch.
            changeStatus(url, ResImageLoadingStatus.RES_IMAGE_LOADING, null);
            if (!TextUtils.isEmpty(path)) {
                loadLocalImage(path, imagesize, options);
            } else {
                // encrypt: deal with special url
                if (Project.isResEncrypted()) {
                    String name = UtilsFile.getFileName(url);
                    // The file name is transformed with UtilsCrypto.fileNameEncryptString, and a
                    // URL built from it is used only so getCachedImagePath can find the copy
                    // cached under that name.
                    name = UtilsCrypto.fileNameEncryptString(name);
                    String newUrl = "http://10.10.10.1/" + name;
                    String newPath = ResourceImageHelper.getCachedImagePath(newUrl);
                    if (!TextUtils.isEmpty(newPath)) {
                        // encrypted newPath to tmp dir
                        String dst = copyFile(newPath, DirConstants.DEFAULT_BUSINESS_RESTMP_DIR + UtilsFile.getFileName(url));
                        if (dst != null) {
                            loadLocalImage(dst, imagesize, options);
                            return;
                        }
                    }
                }

                // With no connection the record fails at once. If that leaves every record done,
                // NO_NETWORK is posted and the state becomes FINISH, although the calling loop
                // then sets LOADING again after this returns.
                if (!UtilsNetwork.isNetworkConnected(mContext.getApplicationContext())) {
                    changeStatus(url, ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED, null);
                    WinLog.t();
                    synchronized (mLock) {
                        if (isFinished()) {
                            WinLog.t();
                            UtilsThread.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WinLog.t();
                                        if (mCallback != null) {
                                            mCallback.onLoadJobComplete(RESULT_LOAD_NO_NETWORK);
                                        }
                                    }
                                });
                            WinLog.t();
                            mLoaderState = ResLoaderState.RES_LOAD_STATE_FINISH;
                        }
                    }
                } else {
                    // Each missing image gets its own thread, which writes the file and then calls
                    // loadLocalImage.
                    new ImageDownloadThread(url, imagesize, options).start();
                }
            }
        }
    }

    /**
     * load local image
     *
     * @param path local image path on sdcard
     * @param options DisplayImageOptions
     */
    private void loadLocalImage(String path, ImageSize imagesize, DisplayImageOptions options) {
        // Chooses the decode size before calling the image loader. Null imagesize takes WinUtils'
        // size for the file, a height of 0 derives the size from the requested width, and
        // otherwise the given size is used as is. Whatever the result, a width beyond the screen
        // is recomputed from the screen width. For example, a request of 2000x0 on a
        // 1080-pixel-wide screen is first sized from 2000, then sized again from 1080.
        String loadingurl = WinUtils.getFileUri(path);
        WinLog.t("loading url:" + loadingurl);
        ImageSize localsize;
        if (imagesize != null) {
            if (imagesize.getHeight() == 0) {
                localsize = WinUtils.getImageSize(mContext.getResources(), imagesize.getWidth(), path);
            } else {
                localsize = imagesize;
            }
        } else {
            localsize = WinUtils.getImageSize(mContext.getResources(), path);
        }
        if (localsize.getWidth() > UtilsScreen.getScreenWidth(mContext)) {
            localsize = WinUtils.getImageSize(mContext.getResources(), UtilsScreen.getScreenWidth(mContext), path);
        }
        if (options == null) {
            // With null options the loader's own default display options apply.
            mImageLoader.loadImage(loadingurl, localsize, mImageLoadingListener);
        } else {
            mImageLoader.loadImage(loadingurl, localsize, options, mImageLoadingListener);
        }
    }

    /**
     * display the cached image, if not exist, just return; notify via the
     * given listener
     *
     * @param url String
     */
    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        // Shows only an image already in the local cache. It never downloads and adds no record,
        // and results go only to the caller's listener.
        if (!TextUtils.isEmpty(url)) {
            String path = ResourceImageHelper.getCachedImagePath(url);
            if (!TextUtils.isEmpty(path)) {
                String loadingurl = WinUtils.getFileUri(path);
                mImageLoader.displayImage(loadingurl, imageView, options, listener);
            }
        }
    }

    /**
     * display the cached image, if not exist, just return; notify to callback
     * via loadlistener
     *
     * @param url String
     */
    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        if (!TextUtils.isEmpty(url)) {
            String path = ResourceImageHelper.getCachedImagePath(url);
            if (!TextUtils.isEmpty(path)) {
                String loadingurl = WinUtils.getFileUri(path);
                // Results pass through mImageLoadingListener, so they post onLoadImageComplete and
                // may trigger a job-complete check. changeStatus ignores file names that have no
                // record.
                mImageLoader.displayImage(loadingurl, imageView, options, mImageLoadingListener);
            }
        }
    }

    /**
     * clear memory cache
     */
    public void clearMemoryCache() {
        // Drops the records without recycling their bitmaps. After this every URL counts as new to
        // addRecorde, and isValidJob returns false until something is added.
        synchronized (mLoadedRecords) {
            mLoadedRecords.clear();
        }
    }

    /**
     * release this loader, which is clear all stuff in the memory
     *
     */
    public void release() {
        // mImageLoader is the process-wide ImageLoader singleton, so clearing its memory cache and
        // stopping it also affects every other user of that instance.
        mImageLoader.clearMemoryCache();
        mImageLoader.stop();
        mCallback = null;
        synchronized (mLoadedRecords) {
            for (ImageFileLoadRecoder record : mLoadedRecords.values()) {
                Bitmap bmp = record.getLoadedImage();
                if (bmp != null && !bmp.isRecycled()) {
                    // Recycled bitmaps become unusable, including any that callers got earlier
                    // through onLoadImageComplete or getLoadedImage.
                    bmp.recycle();
                }
            }
            mLoadedRecords.clear();
            System.gc();
        }
    }

    /**
     * add a loading record for the uri
     *
     * @param uri
     * @param notify
     *            notify the callback if the image is already loaded
     * @return true if the uri needs to be loaded
     */
    public boolean addRecorde(final String uri, boolean notify) {
        // Decides, by file name, whether a URI must be loaded. It returns true for a new name,
        // which gets a BEFORE_LOADING record, and true for a FAILED record, which is reset to
        // BEFORE_LOADING. It returns false for an empty URI and for a record that is pending or
        // has succeeded. With notify set, a succeeded record is reported again to the callback
        // with its stored bitmap, so the caller gets the image without a reload.
        boolean result = false;
        WinLog.t();
        if (TextUtils.isEmpty(uri)) {
            WinLog.t();
            return result;
        }
        String name = UtilsFile.getFileName(uri);
        WinLog.t();
        synchronized (mLoadedRecords) {
            if (!mLoadedRecords.containsKey(name)) {
                WinLog.t();
                ImageFileLoadRecoder record = new ImageFileLoadRecoder();
                record.setFileStatus(ResImageLoadingStatus.RES_IMAGE_BEFORE_LOADING);
                mLoadedRecords.put(name, record);
                return true;
            } else {
                final ImageFileLoadRecoder record = mLoadedRecords.get(name);
                if (record.getFileStatus() == ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED) {
                    record.setFileStatus(ResImageLoadingStatus.RES_IMAGE_BEFORE_LOADING);
                    return true;
                } else {
                    if (notify && record.getFileStatus() == ResImageLoadingStatus.RES_IMAGE_LOADING_SUCCESS) {
                        UtilsThread.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onLoadImageComplete(RESULT_LOAD_IMAGE_SUCCESS, uri, record.getLoadedImage());
                                    }
                                }
                            });
                    }
                }
            }
        }
        WinLog.t();
        return result;
    }

    /**
     * add a loading record for the uri
     *
     * @param uri
     * @return true if the uri needs to be loaded
     */
    public boolean addRecorde(String uri) {
        // Same decision as the two-argument overload with notify false. A pending or succeeded
        // record returns false silently.
        boolean result = false;
        WinLog.t();
        if (TextUtils.isEmpty(uri)) {
            WinLog.t();
            return result;
        }
        String name = UtilsFile.getFileName(uri);
        WinLog.t();
        synchronized (mLoadedRecords) {
            if (!mLoadedRecords.containsKey(name)) {
                WinLog.t();
                ImageFileLoadRecoder record = new ImageFileLoadRecoder();
                record.setFileStatus(ResImageLoadingStatus.RES_IMAGE_BEFORE_LOADING);
                mLoadedRecords.put(name, record);
                return true;
            } else {
                ImageFileLoadRecoder record = mLoadedRecords.get(name);
                if (record.getFileStatus() == ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED) {
                    record.setFileStatus(ResImageLoadingStatus.RES_IMAGE_BEFORE_LOADING);
                    return true;
                }
            }
        }
        WinLog.t();
        return result;
    }

    /**
     * Updates the record for the URI's file name, ignoring names that have no record. The bitmap
     * is replaced only on success, so other statuses keep whatever bitmap the record already had.
     */
    public void changeStatus(String uri, ResImageLoadingStatus status, Bitmap bmp) {
        String name = UtilsFile.getFileName(uri);
        WinLog.t();
        synchronized (mLoadedRecords) {
            if (mLoadedRecords.containsKey(name)) {
                WinLog.t();
                ImageFileLoadRecoder record = mLoadedRecords.get(name);
                record.setFileStatus(status);
                if (status == ResImageLoadingStatus.RES_IMAGE_LOADING_SUCCESS) {
                    record.setLoadedImage(bmp);
                }
            }
        }
        WinLog.t();
    }

    /**
     * Returns false as soon as any record is below RES_IMAGE_LOADING_FAILED in ordinal, meaning it
     * is still waiting or loading. An empty map returns true.
     */
    public boolean isFinished() {
        boolean result = false;
        WinLog.t();
        synchronized (mLoadedRecords) {
            for (ImageFileLoadRecoder record : mLoadedRecords.values()) {
                if (!(record.getFileStatus().ordinal() >= ResImageLoadingStatus.RES_IMAGE_LOADING_FAILED.ordinal())) {
                    WinLog.t();
                    return result;
                }
            }
        }
        WinLog.t();
        return true;
    }

    /**
     * True whenever any record exists, including records left from earlier batches.
     */
    public boolean isValidJob() {
        WinLog.t();
        synchronized (mLoadedRecords) {
            WinLog.t();
            return !mLoadedRecords.isEmpty();
        }
    }

    // child
    public String getloadChildImageUri(ResourceObject resobj, ResourceImageType type, ImageSize imagesize, DisplayImageOptions options,
        int pos) {
        // Only resolves the URL of the child at pos, without recording or loading it. Returns null
        // when the child tree code is empty or the lookup throws.
        WinLog.t();
        ArrayList<String> urls = new ArrayList<String>();
        String childtreecode = resobj.getChild(pos);
        if (!TextUtils.isEmpty(childtreecode)) {
            try {
                WinLog.t();
                ResourceObject childresobj = ResourceObject.get(childtreecode);
                String url = ResourceImageHelper.getImageUrl(childresobj, type);
                WinLog.t(url);
                return url;
            } catch (JSONException e) {
                WinLog.e(e);
            } catch (NotExistInDBException e) {
                WinLog.e(e);
            }
            WinLog.t();
        }
        return null;
    }

    /**
     * Loads a single child's image. Because it passes notify true, a child image already loaded is
     * reported again through onLoadImageComplete. checkJob runs only when the child tree code is
     * non-empty.
     */
    public void loadChildImage(ResourceObject resobj, ResourceImageType type, ImageSize imagesize, DisplayImageOptions options, int pos) {
        WinLog.t();
        synchronized (mLock) {
            ArrayList<String> urls = new ArrayList<String>();
            boolean hasnew = false;
            String childtreecode = resobj.getChild(pos);
            if (!TextUtils.isEmpty(childtreecode)) {
                try {
                    WinLog.t();
                    ResourceObject childresobj = ResourceObject.get(childtreecode);
                    String url = ResourceImageHelper.getImageUrl(childresobj, type);
                    WinLog.t(url);
                    if (!TextUtils.isEmpty(url)) {
                        WinLog.t();
                        if (addRecorde(url, true)) {
                            WinLog.t();
                            urls.add(url);
                        }
                    }
                } catch (JSONException e) {
                    WinLog.e(e);
                } catch (NotExistInDBException e) {
                    WinLog.e(e);
                }
                WinLog.t();
                for (String url : urls) {
                    WinLog.t(url);
                    loadImageByUrl(url, imagesize, options);
                    hasnew = true;
                    mLoaderState = ResLoaderState.RES_LOAD_STATE_LOADING;
                }
                checkJob(hasnew);
            }
        }
    }

    /**
     * record class to record loading info
     */
    private static class ImageFileLoadRecoder {
        /**
         * Status stays null until addRecorde sets it, and the bitmap stays null until a successful
         * load stores one.
         */
        private ResImageLoadingStatus mStatus;
        private Bitmap mBmp;

        public ImageFileLoadRecoder() {

        }

        public ResImageLoadingStatus getFileStatus() {
            return mStatus;
        }

        public void setFileStatus(ResImageLoadingStatus status) {
            mStatus = status;
        }

        public Bitmap getLoadedImage() {
            return mBmp;
        }

        public void setLoadedImage(Bitmap bmp) {
            mBmp = bmp;
        }

    }

    /**
     * Opens the source through FileHelper with the application object and returns the absolute
     * destination path, or null if the copy fails.
     */
    private static String copyFile(String src, String dst) {
        InputStream is = FileHelper.getFileInputStream(WinBase.getApplication(), src);
        File f = new File(dst);
        return copyFile(is, f);
    }

    // copies the stream into the file, xor-ing the first block
    private static String copyFile(InputStream is, File onewfile) {
        // Only the bytes of the first read, up to 1024, pass through UtilsCrypto.xorEncryptBytes
        // with the fixed key string. If that read returns 300 bytes, only those 300 are
        // transformed and written, and the rest is copied unchanged in 5 KB chunks.
        String path = onewfile.getAbsolutePath();
        BufferedInputStream oin = null;
        BufferedOutputStream dst = null;
        try {
            oin = new BufferedInputStream(is);
            dst = new BufferedOutputStream(new FileOutputStream(onewfile));
            byte[] encryptb = new byte[1024];
            int len = oin.read(encryptb);
            if (len != -1) {
                encryptb = UtilsCrypto.xorEncryptBytes(encryptb, "01234567890123450123456789012345012345678901234501234567890123450123456789012345012345678901234501234567890123450123456789012345");
                // The logged total is the length of the transformed array, which can differ from
                // len, the number of bytes actually written.
                WinLog.t("read " + len + "byte content!! total " + encryptb.length + "byte after encrypt");
                dst.write(encryptb, 0, len);
            }
            byte[] b = new byte[5 * 1024];
            while ((len = oin.read(b)) != -1) {
                dst.write(b, 0, len);
            }
            dst.flush();
            return path;
        } catch (IOException e) {
            WinLog.e(e);
        } finally {
            UtilsClose.close(oin);
            UtilsClose.close(dst);
        }
        return null;

    }

}
