package net.zenvotro.winbase.libadapter.winsharesdk;

import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * What to share. Unset fields are null. The share helper reads them through the getters.
 */
public class ShareParam extends WinUnProguard {

    private String mTitle;
    private String mShareText;
    private String mUrl;
    private String mImageUrl;
    /** A local image file. */
    private String mImagePath;
    /** Platform name to share to directly; null lets the user choose. */
    private String mPlatform;
    private String mWechatMomentsTitle;
    private String mWechatMomentsText;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getShareText() {
        return mShareText;
    }

    public void setShareText(String shareText) {
        mShareText = shareText;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getWechatMomentsTitle() {
        return mWechatMomentsTitle;
    }

    public void setWechatMomentsTitle(String wechatMomentsTitle) {
        mWechatMomentsTitle = wechatMomentsTitle;
    }

    public String getWechatMomentsText() {
        return mWechatMomentsText;
    }

    public void setWechatMomentsText(String wechatMomentsText) {
        mWechatMomentsText = wechatMomentsText;
    }
}
