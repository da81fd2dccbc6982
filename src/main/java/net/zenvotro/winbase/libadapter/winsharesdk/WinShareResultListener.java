package net.zenvotro.winbase.libadapter.winsharesdk;

/**
 * Told how a share ended.
 */
public interface WinShareResultListener {

    /**
     * @param platform the platform name, e.g. "Wechat", "Email", "ShortMessage"; may be null
     */
    void onResults(String platform, ShareResultListenerType type);
}
