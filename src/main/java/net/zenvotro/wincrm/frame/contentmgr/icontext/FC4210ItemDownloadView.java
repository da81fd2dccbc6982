/*
 * Download row that shows an icon, a name, a video marker and the base class's download controls
 * for an IconTextBrand model. bindView copies the model into the views and fields, and unregisters
 * the old listeners when the request's download URL changes. It then either registers for download
 * updates and refreshes the controls, or hides the controls when the item is already downloaded.
 * hasDownload returns true, so the base runnables always update this view.
 */
package net.zenvotro.wincrm.frame.contentmgr.icontext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.component.Project;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.wincrm.R;

public class FC4210ItemDownloadView extends DownloadableLayout {

    public static String TAG = FC4210ItemDownloadView.class.getSimpleName();

    private ImageView mIcon;

    private TextView mText;

    private IconTextBrand mModel;

    private String mName;

    private ImageView vedioIcon;

    private Context context;


    public FC4210ItemDownloadView(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle argument is not passed to the superclass constructor.
        super(context, attrs);
        this.context = context;
        init();
    }

    public FC4210ItemDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // The download manager is fetched at construction time, and the base onFinishInflate
        // fetches it again.
        mDownloadManager = DownloadManager.getDownLoadManager(this.context.getApplicationContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) this.findViewById(R.id.fb_item_icon);
        mText = (TextView) this.findViewById(R.id.fb_item_txt);
        vedioIcon = (ImageView) this.findViewById(R.id.vedio_icon);
        mDownloadButton = (Button) this.findViewById(R.id.download_btn);
        mProgressBar = (ProgressBar) this.findViewById(R.id.download_progress);
        // This initial max is replaced by the total byte count when ProgressRunnable runs.
        mProgressBar.setMax(100);
    }

    public void setText(String words) {
        mText.setText(words);
    }

    public String getText() {
        return mText.getText().toString();
    }

    public void setIcon(Drawable bullet) {
        mIcon.setImageDrawable(bullet);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    protected boolean hasDownload() {
        return true;
    }

    public final void bindView(IconTextBrand newModel) {

        mIcon.setImageDrawable(newModel.getIcon());
        mName = newModel.getName();
        mText.setText(mName);

        mRowId = newModel.getRowId();
        // The row id and request are set before any listener is registered, because the event and
        // progress filters compare against them.
        mRequest = newModel.getRequest();

        // Old listeners are removed only when both the previous and the new model have requests
        // and their actual download URLs differ; if either request is null, nothing is
        // unregistered.
        if (mModel != null
                && mModel.getRequest() != null
                && newModel.getRequest() != null
                && !mModel.getRequest().getActualDownloadURL().equals(newModel.getRequest().getActualDownloadURL())) {
            unregisterListeners();
        }

        mModel = newModel;

        // Downloaded items register no listeners, and their button and progress are hidden.
        if (!newModel.isDownloaded()) {
            registerListeners();
            updateAction();
            updateProgress();
        } else {
            mDownloadButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        setVideoIcon(vedioIcon, newModel.getPath());

        // For this project the button is hidden after binding whatever the download state is, and
        // ProgressRunnable keeps it hidden.
        if (Project.isPfizerVaccin()) {
            mDownloadButton.setVisibility(View.GONE);
        }
    }
}
