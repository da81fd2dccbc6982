package net.zenvotro.wincrm.frame.contentmgr.icontext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.wincrm.R;

/**
 * Grid cell of the content centre grid (FC_4240): a square image of the given width, the name,
 * the like count once known, and the download button and progress while the file is not
 * downloaded.
 */
public class FC4240ItemView extends DownloadableLayout {

    private ImageView mIcon;
    private TextView mName;
    private TextView mVotes;
    private ImageView mVideoIcon;
    private IconTextBrand mModel;
    private boolean mJump;

    public FC4240ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.fb_item_icon);
        mName = (TextView) findViewById(R.id.fb_item_txt);
        mVotes = (TextView) findViewById(R.id.fb_item_votes);
        mVideoIcon = (ImageView) findViewById(R.id.vedio_icon);
        mDownloadButton = (Button) findViewById(R.id.download_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
    }

    @Override
    protected boolean hasDownload() {
        return mRequest != null && !mJump;
    }

    /**
     * @param jump the node's "jump": "1" makes a tap on the cell both download and open the file,
     *             so the cell shows no download button
     */
    public void bindView(IconTextBrand item, int imageWidth, String jump) {
        if (mModel != null && mModel.getRequest() != null && mModel.getRequest() != item.getRequest()) {
            unregisterListeners();
        }
        mModel = item;
        mJump = "1".equals(jump);
        mRowId = item.getRowId();
        mRequest = item.getRequest();
        ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageWidth;
        mIcon.setLayoutParams(lp);
        mIcon.setImageDrawable(item.getIcon());
        mName.setText(item.getName());
        if (item.getVoteCount() < 0) {
            mVotes.setVisibility(View.GONE);
        } else {
            mVotes.setVisibility(View.VISIBLE);
            mVotes.setText(getContext().getString(R.string.content_like_count, item.getVoteCount()));
        }
        mVideoIcon.setVisibility(View.INVISIBLE);
        setVideoIcon(mVideoIcon, item.getPath());
        if (!hasDownload() || item.isDownloaded()) {
            mDownloadButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            registerListeners();
            updateAction();
            updateProgress();
        }
    }
}
