package net.zenvotro.wincrm.winjsbridge.library;

import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;

/**
 * Handles a page's call through the JS bridge.
 */
public interface BridgeHandler {

    /**
     * @param action   the handler name the page called
     * @param data     the page's data
     * @param function answers the page's callback
     */
    void handler(String action, String data, CallBackFunction function);
}
