package net.zenvotro.wincrm.winjsbridge.library;

import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;

/**
 * A handler name the page may call (BridgeWebView.registerHandler); its calls go to the BridgeHandler set, with
 * the name as action.
 */
public class BridgeToHandler {

    private final String mName;
    private BridgeHandler mBridgeHandler;

    public BridgeToHandler(String name) {
        mName = name;
    }

    public void setBridgeHandler(BridgeHandler handler) {
        mBridgeHandler = handler;
    }

    String getName() {
        return mName;
    }

    void handle(String data, CallBackFunction function) {
        if (mBridgeHandler != null) {
            mBridgeHandler.handler(mName, data, function);
        }
    }
}
