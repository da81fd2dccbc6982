/*
 * Base row layout that shows a download button and progress bar for one DownloadRequest. A
 * subclass sets mRowId, mRequest and the two views, then calls registerListeners. Download events
 * are filtered by row id, and progress updates are filtered by download URL. Each accepted update
 * replaces mRequest and posts a runnable to the UI handler. ActionRunnable turns the request's
 * state code into a start, continue or pause button with a matching click listener.
 * ProgressRunnable sizes the bar from the byte counts and hides both controls once the counts are
 * equal. onFinishInflate fetches the download manager and the three button backgrounds.
 */
package net.zenvotro.wincrm.frame.contentmgr.icontext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.zenvotro.component.Project;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

public abstract class DownloadableLayout extends LinearLayout {

    /**
     * Database id of the row's request; download events whose model id differs from it are
     * ignored.
     */
    protected long mRowId = 0;

    protected ProgressBar mProgressBar;

    protected Button mDownloadButton;

    protected DownloadRequest mRequest;

    /**
     * Drawable resources assigned in onFinishInflate; setStartBtn, setContinueBtn and setStopBtn
     * apply them.
     */
    protected int mStartBg;

    protected int mContinueBg;

    protected int mStopBg;

    protected DownloadManager mDownloadManager;

    public DownloadableLayout(Context context) {
        super(context);
    }

    public DownloadableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public DownloadableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setVideoIcon(View video, String path) {
        // An empty or null path leaves the view's visibility unchanged.
        if (!TextUtils.isEmpty(path)) {
            int type = FileHelper.getFileType(getContext(), path);
            // file type 1 is video
            if (1 == type) {
                video.setVisibility(View.VISIBLE);
            } else {
                video.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When this returns false, both runnables return without touching the views.
     */
    protected abstract boolean hasDownload();

    protected class ActionRunnable implements Runnable {
        @Override
        public void run() {
            if (!hasDownload()) {
                return;
            }

            // States 0, 1, 4, 6 and 9 get the start or continue button, which starts the download.
            // States 2, 3 and 5 get the pause button, which stops it. Any other state leaves the
            // button as it is.
            switch (mRequest.getState()) {
                case 0:
                case 1:
                case 4:
                case 6:
                case 9:
                    initDownLoadView(mRequest);
                    mDownloadButton.setOnClickListener(mDownloadClickListener);
                    break;
                case 2:
                case 3:
                case 5:
                    setStopBtn();
                    mDownloadButton.setOnClickListener(mPauseClickListener);
                    break;
                default:
                    break;
            }

        }
    }

    protected class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (!hasDownload()) {
                return;
            }

            // Total and completed byte counts are narrowed to int for the bar's max and progress.
            mProgressBar.setMax((int) mRequest.getSizeTotal());
            mProgressBar.setProgress((int) mRequest.getByteCompleted());
            // Equal counts hide both controls; this includes the case where both are zero.
            if (mRequest.getSizeTotal() == mRequest.getByteCompleted()) {
                mProgressBar.setVisibility(GONE);
                mDownloadButton.setVisibility(GONE);
            } else {
                mProgressBar.setVisibility(VISIBLE);
                // For this project the button stays hidden even while the download is unfinished.
                if (Project.isPfizerVaccin()) {
                    mDownloadButton.setVisibility(GONE);
                } else {
                    mDownloadButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With this project flag and no box connection, a model with mNw of 1 is refused with
            // a toast; any other model needs the user to confirm. With a box connection, the
            // download starts unless the box connection-limit flag is set.
            if (Project.isColarfds()) {
                if (!WinBaseAppConfig.isConnectBoxByMac()) {
                    // 非用v-box
                    if (mRequest.getModel().mNw == 1) {
                        WinToast.show(getContext(), R.string.no_download_resource_alert);
                        return;
                    } else {
                        WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                        wdp.titleTxt = getContext().getString(R.string.alert_title);
                        wdp.msgTxt = getContext().getString(R.string.download_resource_alert);
                        wdp.cancelBtnTxt = getContext().getString(R.string.cancel);
                        wdp.okBtnTxt = getContext().getString(R.string.download_continue_label) + getContext().getString(R.string.download_start_label);
                        wdp.onOK = new Runnable() {
                            @Override
                            public void run() {
                                mDownloadManager.startDownloadRequest(mRequest, true);
                            }
                        };
                        WinDialogHelper.showConfirmDialog(getContext(), wdp);
                    }
                } else {
                    // 使用v-box
                    if (BoxConstants.sIsBoxMaxConnLimit) {
                        WinToast.show(getContext(), "Download limit!");
                    } else {
                        mDownloadManager.startDownloadRequest(mRequest, true);
                    }
                }
            } else {
                // On other projects, Wi-Fi starts the download at once; any other network asks for
                // confirmation first.
                if (UtilsNetwork.isWIFIConnected(WinBase.getApplication())) {
                    mDownloadManager.startDownloadRequest(mRequest, true);
                } else {
                    WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
                    wdp.msgTxt = getContext().getString(R.string.file_download_confirm);
                    wdp.onOK = new Runnable() {
                        @Override
                        public void run() {
                            mDownloadManager.startDownloadRequest(mRequest, true);
                        }
                    };
                    WinDialogHelper.showConfirmDialog(getContext(), wdp);
                }
            }
        }
    };

    private View.OnClickListener mPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDownloadManager.stopDownloadRequest(mRequest);
        }
    };

    private DownloadEventListener mDownloadEventListener = new DownloadEventListener() {
        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result) {
            // Views are reused for different rows, so only events for this row's id update the
            // button.
            if (request.getModel().mDbId != mRowId) {
                return;
            }

            // The event's request replaces the stored one, so the runnables read its latest state
            // and byte counts.
            mRequest = request;

            updateAction();
        }
    };

    protected void unregisterListeners() {
        mDownloadManager.removeDownloadEventListener(mDownloadEventListener);
        // The progress listener is removed by mRequest, which is the same key registerListeners
        // used to add it.
        mDownloadManager.removeDownloadProgressListener(mRequest);
    }

    protected void registerListeners() {
        mDownloadManager.addDownloadEventListener(mDownloadEventListener);
        mDownloadManager.addDownloadProgressListener(mRequest, mDownloadProgressListener);
    }

    private DownloadProgressListener mDownloadProgressListener = new DownloadProgressListener() {
        @Override
        public void updateProgress(DownloadRequest request, long bytesTotal, long bytesCompleted, long speed, long remainTimes) {
            // Progress for other downloads is ignored by comparing actual download URLs.
            if (!request.getActualDownloadURL().equals(mRequest.getActualDownloadURL())) {
                return;
            }

            mRequest = request;
            WinLog.t(DownloadableLayout.class.getSimpleName(), "download progress: bytesTotal: " + bytesTotal + " bytesCompleted:" + bytesCompleted);
            DownloadableLayout.this.updateProgress();
        }
    };

    protected void updateAction() {
        // Both update methods post to the UI handler, so the views change on the main thread,
        // whichever thread the download callbacks run on.
        UtilsThread.getUIHandler().post(new ActionRunnable());
    }

    protected void updateProgress() {
        UtilsThread.getUIHandler().post(new ProgressRunnable());
    }

    private void initDownLoadView(DownloadRequest request) {

        // Any bytes already completed mean a partial download, so the button offers to continue
        // rather than start.
        if (request.getByteCompleted() != 0) {
            setContinueBtn();
        } else {
            setStartBtn();
        }

    }

    private void setStartBtn() {
        mDownloadButton.setBackgroundResource(mStartBg);
        mDownloadButton.setText(R.string.download_start_label);
    }

    private void setStopBtn() {
        mDownloadButton.setBackgroundResource(mStopBg);
        mDownloadButton.setText(R.string.download_pause_label);
    }

    private void setContinueBtn() {

        mDownloadButton.setBackgroundResource(mContinueBg);
        mDownloadButton.setText(R.string.download_continue_label);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The application context is used so the manager does not hold this view's context.
        mDownloadManager = DownloadManager.getDownLoadManager(getContext().getApplicationContext());
        mStartBg = R.drawable.wincrm_selector_btn_download;
        mContinueBg = R.drawable.wincrm_selector_btn_download_continue;
        mStopBg = R.drawable.component_selector_btn_download_pause;
    }
}
