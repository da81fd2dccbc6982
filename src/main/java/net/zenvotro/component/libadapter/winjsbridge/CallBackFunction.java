package net.zenvotro.component.libadapter.winjsbridge;

/**
 * Receives the data of a JS bridge call's answer.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
