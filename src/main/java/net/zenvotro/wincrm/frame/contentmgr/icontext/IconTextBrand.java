package net.zenvotro.wincrm.frame.contentmgr.icontext;

import android.graphics.drawable.Drawable;

import net.zenvotro.winbase.download.DownloadRequest;

/**
 * One file of the content centre: its download row (rowId, request, url, stored path), the name
 * and description shown, the icon or cover image and its like count. Two entries are equal when
 * they have the same download row.
 */
public class IconTextBrand {

    private long mRowId;
    private String mName;
    private Drawable mIcon;
    private String mPath;
    private String mUrl;
    private String mCovnerPath;
    private String mExtraInfo;
    private boolean mDownloaded;
    private DownloadRequest mRequest;
    /** -1 while the count is unknown. */
    private int mVoteCount = -1;

    /**
     * An entry to look up or remove by its row.
     */
    public IconTextBrand(long rowId) {
        mRowId = rowId;
    }

    public IconTextBrand(long rowId, String name, Drawable icon) {
        mRowId = rowId;
        mName = name;
        mIcon = icon;
    }

    /**
     * An entry without a download row, e.g. a placeholder cell.
     */
    public IconTextBrand(String name, Drawable icon) {
        this(0, name, icon);
    }

    public long getRowId() {
        return mRowId;
    }

    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /** The stored file. */
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** An image file that stands for the entry, null when the icon is used. */
    public String getCovnerPath() {
        return mCovnerPath;
    }

    public void setCovnerPath(String covnerPath) {
        mCovnerPath = covnerPath;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public DownloadRequest getRequest() {
        return mRequest;
    }

    public void setRequest(DownloadRequest request) {
        mRequest = request;
    }

    public int getVoteCount() {
        return mVoteCount;
    }

    public void setVoteCount(int voteCount) {
        mVoteCount = voteCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconTextBrand && ((IconTextBrand) o).mRowId == mRowId;
    }

    @Override
    public int hashCode() {
        return (int) (mRowId ^ (mRowId >>> 32));
    }
}
