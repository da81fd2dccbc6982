/*
 * Fills one content-centre list row from an IconTextBrand and ties the row to that entry's
 * download through the DownloadableLayout base. onFinishInflate must run before bindView, because
 * it looks up the views that bindView writes to, including the base class's download button and
 * progress bar. Each bindView first drops the old listeners if the recycled row now belongs to a
 * different request. It then either hides the download controls or registers listeners and
 * refreshes the action and progress.
 */
package net.zenvotro.wincrm.frame.contentmgr.icontext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.wincrm.R;

/**
 * List row of the content centre list (FC_4220): icon, name, description, a video mark, and the
 * download button and progress while the file is not downloaded.
 */
public class FC4220ItemView extends DownloadableLayout {

    private ImageView mIcon;
    private TextView mName;
    private TextView mDesc;
    private ImageView mVideoIcon;
    private IconTextBrand mModel;

    public FC4220ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.fb_item_icon);
        mName = (TextView) findViewById(R.id.fb_item_txt);
        mDesc = (TextView) findViewById(R.id.fb_item_desc);
        mVideoIcon = (ImageView) findViewById(R.id.vedio_icon);
        mDownloadButton = (Button) findViewById(R.id.download_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
    }

    @Override
    protected boolean hasDownload() {
        // A row counts as downloadable only while bindView has stored a non-null request, so an
        // entry built without one reports false.
        return mRequest != null;
    }

    public void bindView(IconTextBrand item) {
        // a row recycled for another download stops following the old one
        if (mModel != null && mModel.getRequest() != null && mModel.getRequest() != item.getRequest()) {
            unregisterListeners();
        }
        mModel = item;
        mRowId = item.getRowId();
        mRequest = item.getRequest();
        mIcon.setImageDrawable(item.getIcon());
        mName.setText(item.getName());
        mDesc.setText(item.getExtraInfo());
        // The description line is hidden when the extra info is null or empty, so the row does not
        // keep a blank line.
        mDesc.setVisibility(TextUtils.isEmpty(item.getExtraInfo()) ? View.GONE : View.VISIBLE);
        // The mark is reset before setVideoIcon runs, so a recycled row starts hidden whatever its
        // previous entry showed.
        mVideoIcon.setVisibility(View.INVISIBLE);
        setVideoIcon(mVideoIcon, item.getPath());
        // Downloaded files and entries without a request hide both controls. Listeners are
        // registered only in the other branch, so the unregister check above only matters for a
        // model that had a request.
        if (mRequest == null || item.isDownloaded()) {
            mDownloadButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            registerListeners();
            updateAction();
            updateProgress();
        }
    }
}
