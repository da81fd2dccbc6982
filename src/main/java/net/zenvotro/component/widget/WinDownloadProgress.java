package net.zenvotro.component.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsThread;

/**
 * Shows the progress of one download in KB. When it completes the dialog closes and the file is
 * opened with the app that handles its type; when it fails the dialog closes with a toast. Cancel
 * pauses the download.
 */
public class WinDownloadProgress extends ProgressDialog {

    private DownloadRequest mRequest;
    private DownloadManager mManager;

    public WinDownloadProgress(Activity activity, DownloadRequest request) {
        super(activity);
        mRequest = request;
        mManager = DownloadManager.getDownLoadManager(activity);
        setTitle(R.string.widget_download_title);
        setProgressStyle(STYLE_HORIZONTAL);
        setProgressNumberFormat("%1$d KB / %2$d KB");
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.widget_download_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mManager.stopDownloadRequest(mRequest);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mManager.addDownloadEventListener(mEventListener);
        mManager.addDownloadProgressListener(mRequest, mProgressListener);
    }

    /** The first refresh waits until the dialog shows: a request that already ended dismisses it. */
    @Override
    public void show() {
        super.show();
        refresh(mRequest.getState());
    }

    @Override
    protected void onStop() {
        mManager.removeDownloadEventListener(mEventListener);
        mManager.removeDownloadProgressListener(mRequest);
        super.onStop();
    }

    /** Shows the bytes of the request and acts on a final state. On the UI thread. */
    private void refresh(int state) {
        setMax((int) (mRequest.getSizeTotal() / 1024));
        setProgress((int) (mRequest.getByteCompleted() / 1024));
        if (state == DownloadRequest.STATE_COMPLETED) {
            dismiss();
            FileHelper.openFile(getContext(), mRequest.getStoredFilePath());
        } else if (state == DownloadRequest.STATE_FAILED) {
            dismiss();
            WinToast.show(getContext(), R.string.widget_download_failed);
        }
    }

    private DownloadProgressListener mProgressListener = new DownloadProgressListener() {
        @Override
        public void updateProgress(DownloadRequest request, long bytesTotal, long bytesCompleted, long speed, long remainTimes) {
            post(DownloadRequest.STATE_DOWNLOADING);
        }
    };

    private DownloadEventListener mEventListener = new DownloadEventListener() {
        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result) {
            if (request.getActualDownloadURL().equals(mRequest.getActualDownloadURL())) {
                mRequest = request;
                post(eventType);
            }
        }
    };

    private void post(final int state) {
        UtilsThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    refresh(state);
                }
            }
        });
    }
}
