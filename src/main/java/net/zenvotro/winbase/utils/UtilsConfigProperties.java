package net.zenvotro.winbase.utils;

import net.zenvotro.winbase.property.WinProperty;

/**
 * /assets/config.properties 中的配置项(经 WinProperty 读取). 开关项的值 "1" 为开.
 */
public class UtilsConfigProperties {

    // Key names chosen here (no other code names them): the KEY_* below except LOGIN_MODE; getPoiSwitch uses needPOI.
    private static final String KEY_LOGIN_MODE = "LOGIN_MODE";
    private static final String KEY_DEBUG = "DEBUG";
    private static final String KEY_PARSER_MULTITHREAD = "PARSER_MULTITHREAD";
    private static final String KEY_ENABLE_PUSH = "ENABLE_PUSH";
    private static final String KEY_BOX_TOAST = "BOX_TOAST";
    private static final String KEY_UAT_CONDITION = "UAT_CONDITION";
    private static final String KEY_DRAWER_TAB_TITLE = "DRAWER_TAB_TITLE";
    private static final String KEY_ACTIVE_OFFLINE_MEMBER = "ACTIVE_OFFLINE_MEMBER";
    private static final String KEY_EXCHANGE_GIFT_SCORE = "EXCHANGE_GIFT_SCORE";

    private static String get(String key) {
        return WinProperty.getInstance().getParameter(key);
    }

    private static boolean isOn(String key) {
        return "1".equals(get(key));
    }

    /** @return 导航地址(完整 URL) */
    public static String getNaviAddress() {
        return get(WinProperty.KEY_NAVI);
    }

    /** @return 登录方式, 未配置时为 null */
    public static String getLoginMode() {
        return get(KEY_LOGIN_MODE);
    }

    public static boolean isDebug() {
        return isOn(KEY_DEBUG);
    }

    /** @return true 时每个请求在新线程中执行, 否则都在一个 HandlerThread 中依次执行 */
    public static boolean isParserManagerUseMultithread() {
        return isOn(KEY_PARSER_MULTITHREAD);
    }

    /** @return "1" 时启用推送, 默认 "0" */
    public static String getEnablePush() {
        return WinProperty.getInstance().getParameter(KEY_ENABLE_PUSH, "0");
    }

    /** @return "1" 时不显示盒子提示, 默认 "0" */
    public static String getBoxToast() {
        return WinProperty.getInstance().getParameter(KEY_BOX_TOAST, "0");
    }

    /** @return true 为测试环境: 打开日志, 不捕获崩溃 */
    public static boolean isUatCondition() {
        return isOn(KEY_UAT_CONDITION);
    }

    /** @return 抽屉标题: "1" 显示, "2" 隐藏不占位, 其它不可见; 默认 "1" */
    public static String getDrawerTabTitle() {
        return WinProperty.getInstance().getParameter(KEY_DRAWER_TAB_TITLE, "1");
    }

    public static boolean getPoiSwitch() {
        return isOn(WinProperty.NEEDPOI);
    }

    /** @return 线下会员激活设置, 未配置时为 null */
    public static String getActiveOfflineMember() {
        return get(KEY_ACTIVE_OFFLINE_MEMBER);
    }

    /** @return 积分兑换礼品设置, "0" 时隐藏兑换按钮; 未配置时为 null */
    public static String getExchangeGiftScore() {
        return get(KEY_EXCHANGE_GIFT_SCORE);
    }
}
