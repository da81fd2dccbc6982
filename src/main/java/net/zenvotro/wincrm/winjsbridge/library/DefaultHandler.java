package net.zenvotro.wincrm.winjsbridge.library;

import net.zenvotro.component.libadapter.winjsbridge.CallBackFunction;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Takes the page's calls that no handler takes, and answers them empty, so the page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {

    private static final String TAG = DefaultHandler.class.getSimpleName();

    @Override
    public void handler(String action, String data, CallBackFunction function) {
        WinLog.t(TAG, "no handler", action);
        function.onCallBack("");
    }
}
