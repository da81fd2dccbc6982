/*
 * Result callback for mall requests; both outcomes also receive the server's raw JSON.
 */
package net.zenvotro.winbase.winif;

/**
 * 商城请求的结果回调, json 为服务器返回的原始内容
 */
public interface MallCallback<T> {

    void onSucc(T result, String json);

    void onFail(int errorCode, String msg, String json);
}
