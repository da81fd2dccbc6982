/*
 * Base activity for the content centre screens. It reads the node's tag filter, lists the matching
 * download records on a worker thread and hands the list to the subclass through datasChanged. A
 * listing runs from setContentAdapter, after a delete, and after download events with a short
 * delay that groups them; a generation counter lets only the newest listing set the list. Taps go
 * to onFileClicked, which either starts a download or decrypts the stored file and opens it by
 * type. Worker threads and ParseIconTask also read mFileList, so changes to it and to mFilter
 * happen under its lock.
 */
package net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.cryptofile.CryptoFileManager;
import net.zenvotro.component.libadapter.wincordova.WinCordovaHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.widget.TitleBarView;
import net.zenvotro.component.widget.WinDialog.WinDialogHelper;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.common.CitedFV5000View;
import net.zenvotro.wincrm.frame.contentmgr.icontext.IconTextBrand;
import net.zenvotro.wincrm.frame.contentshare.courseware.CourseWareFileManager;
import net.zenvotro.wincrm.frame.contentshare.courseware.model.CourseWareModel;
import net.zenvotro.wincrm.frame.contentshare.webcontent.WebContentFileManager;
import net.zenvotro.wincrm.frame.downloadui.WinProtocol302Helper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Core of the content centre screens: the files of the download list whose tags match the filter
 * (the node's "resfilter", a JSON array of tags), shown by the subclass, with a banner of the
 * node's children above them. A tap downloads a file, or opens it when it is there: videos in the
 * player, course ware and web content packs in the web content screen, other files through the
 * system; a long press deletes a downloaded file. The list follows the download events.
 */
public abstract class ContentMgrCore extends ResourceDownloaderBaseActivity {

    private static final String TAG = ContentMgrCore.class.getSimpleName();
    private static final long RELIST_DELAY = 500;

    protected Context mContext;
    /** The listed files; also the lock while the list changes. */
    protected List<IconTextBrand> mFileList = new ArrayList<IconTextBrand>();
    /** Tags a file must carry one of. */
    protected List<String> mFilter = new ArrayList<String>();
    /** Banner of the node's children. */
    protected IFVView mFvView;
    /** Header rows the content view shows above the files. */
    protected int mHeadCount = 0;
    protected DownloadDBOperator mDownloadDBOperator;
    protected DownloadManager mDownloadManager;
    protected ImageLoader mImageLoader;
    protected AbsListView.OnScrollListener mPauseOnScrollListener;

    /**
     * Set by the first setContentAdapter, whether a subclass or onResourceDownloadSuccess calls
     * it.
     */
    private boolean mContentSet;
    /**
     * Set after the first resource load, so any later load counts as a reload.
     */
    private boolean mLoaded;
    /** Counts the listings; only the newest one sets the list. */
    private int mListGeneration;

    protected AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Items that are not files, or have no download request, are ignored.
            if (item instanceof IconTextBrand && ((IconTextBrand) item).getRequest() != null) {
                onFileClicked((IconTextBrand) item);
            }
        }
    };

    protected AdapterView.OnItemLongClickListener onListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Only a downloaded file with a request can be deleted; returning false leaves the
            // press unhandled.
            if (!(item instanceof IconTextBrand) || !((IconTextBrand) item).isDownloaded()
                    || ((IconTextBrand) item).getRequest() == null) {
                return false;
            }
            final IconTextBrand file = (IconTextBrand) item;
            WinDialogHelper.WinConfirmDialogParam wdp = new WinDialogHelper.WinConfirmDialogParam();
            wdp.msgTxt = getString(R.string.content_delete_confirm, file.getName());
            wdp.onOK = new Runnable() {
                @Override
                public void run() {
                    // The task record and the stored file are both removed before relisting, so
                    // the file drops out of the list.
                    mDownloadDBOperator.deleteTaskRecord(file.getRowId());
                    FileHelper.deleteFile(file.getRequest().getStoredFilePath());
                    listFiles();
                }
            };
            WinDialogHelper.showConfirmDialog(mContext, wdp);
            return true;
        }
    };

    private final Runnable mRelist = new Runnable() {
        @Override
        public void run() {
            listFiles();
        }
    };

    private final DownloadEventListener mDownloadEventListener = new DownloadEventListener() {
        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int eventType, int result) {
            // a file finished, or the server list added one this screen does not show yet
            if (eventType == DownloadRequest.STATE_COMPLETED
                    || (eventType == DownloadRequest.STATE_WAITING && !isListed(request))) {
                // Removing the pending relist first restarts the 500 ms wait. For example, three
                // completions 200 ms apart give one listing, 500 ms after the third.
                mUpdateHandler.removeCallbacks(mRelist);
                mUpdateHandler.postDelayed(mRelist, RELIST_DELAY);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        init(layoutId);
    }

    protected void init(int layoutId) {
        mContext = this;
        setContentView(layoutId);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(getContext());
        mDownloadManager = DownloadManager.getDownLoadManager(getContext().getApplicationContext());
        // Registered here and removed in onDestroy, where any pending relist is also cancelled.
        mDownloadManager.addDownloadEventListener(mDownloadEventListener);
        mImageLoader = ImageLoader.getInstance();
        // Pauses image loading while a list using this listener scrolls or flings.
        mPauseOnScrollListener = new PauseOnScrollListener(mImageLoader, true, true);
        Bundle args = new Bundle();
        args.putString("treecode", mTreeCode);
        args.putString("ptreecode", mPTreeCode);
        mFvView = new CitedFV5000View();
        mFvView.onCreate(this, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFvView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFvView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is unhooked and any pending relist is cancelled before the banner and base
        // activity are torn down.
        mDownloadManager.removeDownloadEventListener(mDownloadEventListener);
        mUpdateHandler.removeCallbacks(mRelist);
        mFvView.onDestroy();
        super.onDestroy();
    }

    /**
     * The first load lists the files for the node's filter, unless the drawer menu already listed
     * them for its item; a reload (e.g. FC_9000) lists them again.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        // On the first load the filter comes from the node's resource data. If the menu already
        // listed (mContentSet true) before this first load (mLoaded false), nothing is relisted;
        // only later loads relist.
        if (!mContentSet) {
            readFilter(mResObj.getResData().getFilter());
            setContentAdapter(true);
        } else if (mLoaded) {
            setContentAdapter(true);
        }
        mLoaded = true;
    }

    @Override
    public void updateCurrentView() {
    }

    /**
     * Lists the files again for the current filter and title.
     *
     * @param refreshOnce also ask the server once for new downloads (302), which are listed as they
     *                    come in
     */
    protected void setContentAdapter(boolean refreshOnce) {
        mContentSet = true;
        // On the first load refineFilter runs after readFilter, so a subclass can narrow or
        // replace the node's tags before they are used.
        refineFilter();
        refineTitle();
        if (refreshOnce) {
            WinProtocol302Helper.getWin302HelperManager().refreshDownloadList();
        }
        listFiles();
    }

    /**
     * Clears the filter, then adds each tag of the JSON array once; for example ["a","b","a"]
     * gives [a, b]. A null or empty string leaves no tags, and a parse error keeps the tags added
     * before it.
     */
    private void readFilter(String filters) {
        synchronized (mFileList) {
            mFilter.clear();
            if (TextUtils.isEmpty(filters)) {
                return;
            }
            try {
                JSONArray tags = new JSONArray(filters);
                for (int i = 0; i < tags.length(); i++) {
                    if (!mFilter.contains(tags.getString(i))) {
                        mFilter.add(tags.getString(i));
                    }
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
    }

    private boolean isListed(DownloadRequest request) {
        synchronized (mFileList) {
            // Asks whether an item built from the request's db row id is in the list;
            // IconTextBrand decides how items compare.
            return mFileList.contains(new IconTextBrand(request.getModel().mDbId));
        }
    }

    /**
     * Reads the matching download rows on a worker thread; the list changes and datasChanged run
     * on the UI thread.
     */
    private void listFiles() {
        final List<String> tags;
        final int generation;
        synchronized (mFileList) {
            // Taken under the lock: null means every download, otherwise a copy of the filter so
            // that the worker never reads mFilter while it changes.
            tags = needListAllFiles() ? null : new ArrayList<String>(mFilter);
            // Each listing takes a new number. Example: listings 3 and 4 start and 4 sets the list
            // first; when 3 arrives, the counter is 4 and its result is dropped.
            generation = ++mListGeneration;
        }
        final String order = getDefaultOrder();
        final boolean byVotes = "vote".equals(getVoteOrder());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database and file checks run off the UI thread; only the swap below runs on
                // it.
                final List<IconTextBrand> files = readFiles(tags, order, byVotes);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mFileList) {
                            if (generation != mListGeneration) {
                                return;
                            }
                            mFileList.clear();
                            mFileList.addAll(files);
                        }
                        datasChanged();
                    }
                });
            }
        }, TAG).start();
    }

    private List<IconTextBrand> readFiles(List<String> tags, String order, boolean byVotes) {
        List<IconTextBrand> files = new ArrayList<IconTextBrand>();
        // A filter with no tags lists nothing, while a null tag list is passed to the query as it
        // is.
        if (tags != null && tags.isEmpty()) {
            return files;
        }
        Cursor c = mDownloadDBOperator.getDownloadByTags(tags, true, null, null, order);
        while (c.moveToNext()) {
            // A live request from the download manager is preferred so that its state is current;
            // the row is mapped to a new request only when the manager has none for the url.
            DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(c.getString(c.getColumnIndex("res_url")));
            if (request == null) {
                request = mDownloadDBOperator.mappingToRequest(c);
            }
            String name = request.getModel().mInfo;
            // Without a title, the row is named after the stored file.
            if (TextUtils.isEmpty(name)) {
                name = new File(request.getStoredFilePath()).getName();
            }
            IconTextBrand file = new IconTextBrand(request.getModel().mDbId, name,
                    getResources().getDrawable(R.drawable.ic_launcher));
            file.setRequest(request);
            file.setUrl(request.getActualDownloadURL());
            file.setPath(request.getStoredFilePath());
            file.setExtraInfo(request.getModel().mDesc);
            // A file counts as downloaded only if its request completed and the file is still on
            // disk, so a tap on a file deleted elsewhere downloads it again.
            file.setDownloaded(request.getState() == DownloadRequest.STATE_COMPLETED
                    && new File(request.getStoredFilePath()).exists());
            if (byVotes) {
                file.setVoteCount(readLikes(file.getRowId()));
            }
            files.add(file);
        }
        c.close();
        if (byVotes) {
            Collections.sort(files, new Comparator<IconTextBrand>() {
                @Override
                public int compare(IconTextBrand a, IconTextBrand b) {
                    // Most likes first; for example, counts 2, 7, 5 sort to 7, 5, 2.
                    return b.getVoteCount() - a.getVoteCount();
                }
            });
        }
        return files;
    }

    private int readLikes(long rowId) {
        Cursor c = mDownloadDBOperator.getDownloadVotes(new String[]{"num"}, "download_id=? AND type=?",
                new String[]{String.valueOf(rowId), "like"}, null, null, null);
        // A file with no vote row counts as 0 likes.
        int likes = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return likes;
    }

    private void onFileClicked(final IconTextBrand file) {
        final DownloadRequest request = file.getRequest();
        if (!file.isDownloaded()) {
            // A file that is not downloaded starts downloading unless it is already waiting,
            // connecting or downloading, so repeated taps do not start it twice; either way
            // nothing opens.
            if (request.getState() != DownloadRequest.STATE_WAITING
                    && request.getState() != DownloadRequest.STATE_CONNECTING
                    && request.getState() != DownloadRequest.STATE_DOWNLOADING) {
                mDownloadManager.startDownloadRequest(request, true);
            }
            return;
        }
        WinStatUtils.AddClickEvent(mContext, "FC-4210-ClickOpen", file.getName());
        // The stored file is decrypted first and the decrypted copy, dst, is what opens; a failed
        // decrypt is only logged.
        CryptoFileManager.getInstance(mContext).decryptFile(file.getPath(), new CryptoFileManager.IOpsListener() {
            @Override
            public void onSuccess(String path, String dst) {
                openFile(file, dst);
            }

            @Override
            public void onFail(String cypherText) {
                WinLog.t(TAG, "cannot decrypt " + cypherText);
            }
        });
    }

    private void openFile(final IconTextBrand file, String path) {
        // Read before the switch so that the open callbacks below can pass it on.
        final String contentId = file.getRequest().getModel().mItemId;
        switch (FileHelper.getFileType(mContext, path)) {
            case 1: // video
                Intent intent = new Intent(mContext, VideoPlayerManagerActivity.class);
                intent.putExtra("uri", path);
                intent.putExtra("contentName", file.getName());
                NaviEngine.doJumpForward(this, intent);
                break;
            case 11: // course ware
                // Course ware opens under the title from its own model and web content under the
                // listed name; in both cases a failed open shows nothing.
                CourseWareFileManager.getInstance(mContext).openFile(path, new CourseWareFileManager.IOpsListener() {
                    @Override
                    public void onSuccess(String cacheKey, String dst, CourseWareModel model) {
                        openWebContent(dst, contentId, model.getTitle());
                    }

                    @Override
                    public void onFail(String dst) {
                    }
                });
                break;
            case 12: // web content
                WebContentFileManager.getInstance(mContext).openFile(path, new WebContentFileManager.IOpsListener() {
                    @Override
                    public void onSuccess(String path, String dst) {
                        openWebContent(dst, contentId, file.getName());
                    }

                    @Override
                    public void onFail(String path) {
                    }
                });
                break;
            default:
                FileHelper.openFile(mContext, path);
                break;
        }
    }

    private void openWebContent(String dir, String contentId, String title) {
        Class<?> cls = WinCordovaHelper.getWebContentActivity();
        // Without a web content screen class the tap does nothing.
        if (cls != null) {
            Intent intent = new Intent(mContext, cls);
            intent.putExtra("contentdir", dir);
            intent.putExtra("contentid", contentId);
            intent.putExtra("contenttitle", title);
            NaviEngine.doJumpForward(this, intent);
        }
    }

    /**
     * Sets the icon of every downloaded picture or video (its cover), at getIconWidth, then calls
     * notifyIconChanged.
     */
    protected class ParseIconTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<IconTextBrand> files;
            synchronized (mFileList) {
                // Works on a copy so that a new listing can replace mFileList meanwhile; the items
                // are the same objects, so icons land on the rows shown unless a newer listing has
                // replaced them.
                files = new ArrayList<IconTextBrand>(mFileList);
            }
            // At least 1, so the sample size below never divides by zero.
            int width = Math.max(1, getIconWidth());
            for (IconTextBrand file : files) {
                if (isCancelled()) {
                    return null;
                }
                if (!file.isDownloaded() || file.getPath() == null) {
                    continue;
                }
                Bitmap bitmap = null;
                // Extensions are compared in lower case, so ".JPG" matches too.
                String path = file.getPath().toLowerCase(Locale.US);
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                    file.setCovnerPath(file.getPath());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), opts);
                    opts.inJustDecodeBounds = false;
                    // Example: a 1200 px wide picture with 300 px icons gives inSampleSize 4, and
                    // a picture narrower than the icon gives 1, which is full size.
                    opts.inSampleSize = Math.max(1, opts.outWidth / width);
                    bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
                } else if (FileHelper.getFileType(mContext, file.getPath()) == 1) {
                    // Video covers come from the platform's MINI_KIND thumbnail.
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                }
                if (bitmap != null) {
                    file.setIcon(new BitmapDrawable(getResources(), bitmap));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, and does not run at all if the task was cancelled.
            notifyIconChanged();
        }
    }

    /** Called on the UI thread after mFileList changed. */
    protected abstract void datasChanged();

    protected abstract Context getContext();

    /** True lists every download, whatever its tags. */
    protected abstract boolean needListAllFiles();

    /** Width of the icons, in pixels. */
    protected abstract int getIconWidth();

    protected abstract void notifyIconChanged();

    /** Row order: "asc" oldest first, anything else newest first. */
    protected abstract String getDefaultOrder();

    /** "vote" orders the files by their like count. */
    protected abstract String getVoteOrder();

    /** Sets mFilter before a listing. */
    protected abstract void refineFilter();

    /** Sets the title before a listing. */
    protected abstract void refineTitle();
}
