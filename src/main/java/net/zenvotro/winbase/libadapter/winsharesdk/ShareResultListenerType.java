package net.zenvotro.winbase.libadapter.winsharesdk;

/**
 * Outcome of a share.
 */
public enum ShareResultListenerType {
    SHARE_SUCCESS,
    SHARE_FAILED,
    /** The user cancelled. */
    SHARE_CANCEL,
    /** The share went to WeChat, which is not installed. */
    WECHAT_UNINSTALL
}
