package net.zenvotro.winbase.parser;

/**
 * 数据解析结果监听, 由ParserManager在工作线程中回调
 */
public interface IParserListener {

    /**
     * @param type 协议号, navi请求为-1
     * @param reqCode 请求码
     * @param response 服务器返回数据
     * @param errInfo 错误信息, 成功时为null
     */
    void onResult(int type, int reqCode, Response response, String errInfo);
}
