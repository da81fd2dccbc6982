/*
 * Plain data holder for one download record: callers fill and read its public fields directly, and
 * nothing here parses or checks them.
 */
package net.zenvotro.winbase.parser.model;

/**
 * 一个下载项, 与下载库download_items中的一行对应
 */
public class DownloadItemModel {

    public long mDbId;
    public String mItemId;
    public String mCategory;
    public String mUrl;
    public String mMd5;
    public String mInfo;
    public String mDesc;
    public String mReplace;
    public String mTags;
    public int mVersion;
    public int mNw;
    public int mFileType;
    public int mDownloadType;
}
