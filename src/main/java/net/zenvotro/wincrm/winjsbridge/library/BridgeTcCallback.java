package net.zenvotro.wincrm.winjsbridge.library;

/**
 * Hears the title of the page a BridgeWebChromeClient shows.
 */
public interface BridgeTcCallback {

    void handGetTitle(String title);
}
