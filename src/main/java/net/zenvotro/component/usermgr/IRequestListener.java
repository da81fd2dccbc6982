package net.zenvotro.component.usermgr;

import net.zenvotro.winbase.parser.Response;

/**
 * WinUserManager 请求的结果回调, 在协议的工作线程中调用.
 */
public interface IRequestListener {

    /**
     * @param response 协议结果, mError 为 0 表示成功
     * @param msg      错误码对应的说明, 可能为空
     * @param result   附加数据, WinUserManager 总是传 null
     */
    void onUserRequestResult(Response response, String msg, Object result);
}
