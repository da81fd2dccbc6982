package net.zenvotro.winbase.download;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

/**
 * One download: its item, where the file goes, its state and byte counts. DownloadManager changes
 * the state; the file is written to the stored path plus ".tmp" and renamed when complete.
 */
public class DownloadRequest {

    /** Created, never started. */
    public static final int STATE_NEW = 0;
    /** Queued for a download thread. */
    public static final int STATE_WAITING = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_FAILED = 6;
    public static final int STATE_COMPLETED = 7;

    /** File type of an app package. */
    static final int FILE_TYPE_APK = 10;

    private DownloadItemModel mModel;
    private String mStoredFilePath;
    volatile int mState = STATE_NEW;
    volatile long mSizeTotal;
    volatile long mByteCompleted;
    /** The task allowed to write this file; cleared on stop. */
    volatile Object mTask;

    /**
     * @param dir where the file goes; null picks the apps dir for type 10 and the files dir
     *            otherwise. The file is named after the last segment of the URL.
     */
    public DownloadRequest(DownloadItemModel model, String dir, int downloadType, int fileType) {
        mModel = model;
        mModel.mDownloadType = downloadType;
        mModel.mFileType = fileType;
        if (dir == null) {
            dir = fileType == FILE_TYPE_APK ? DirConstants.DEFAULT_APP_DIR : DirConstants.DEFAULT_FILES_DIR;
        }
        String name = Uri.parse(model.mUrl).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = Integer.toHexString(model.mUrl.hashCode());
        }
        mStoredFilePath = new File(dir, name).getPath();
    }

    public DownloadItemModel getModel() {
        return mModel;
    }

    public int getState() {
        return mState;
    }

    public long getSizeTotal() {
        return mSizeTotal;
    }

    public long getByteCompleted() {
        return mByteCompleted;
    }

    /** The URL the bytes are fetched from; requests are told apart by it. */
    public String getActualDownloadURL() {
        return mModel.mUrl;
    }

    public String getStoredFilePath() {
        return mStoredFilePath;
    }

    void setStoredFilePath(String path) {
        mStoredFilePath = path;
    }
}
