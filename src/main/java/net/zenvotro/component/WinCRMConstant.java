package net.zenvotro.component;

import java.util.HashMap;
import java.util.Map;

/**
 * 跨页面的跳转状态, 以及统计点击事件的说明
 */
public class WinCRMConstant {

    /** 进入主界面后只跳转一次的树码(推送, 广告, 链接带来的) */
    public static String mJumpTreeCodeOnce;

    /** 主界面当前显示的 tab 序号, -1 为未知 */
    public static int mRootPageIndex = -1;

    private static final Map<String, String> FC_DESCRIPTIONS = new HashMap<String, String>();

    static {
        FC_DESCRIPTIONS.put("FC-2139-Registe", "注册");
        FC_DESCRIPTIONS.put("FC-2142-FC-2143-GetVerifyCode", "找回密码-获取验证码");
        FC_DESCRIPTIONS.put("FC-2142-GetVerifyCode", "找回密码-获取验证码");
        FC_DESCRIPTIONS.put("FC-2142-Ok", "找回密码-确定");
        FC_DESCRIPTIONS.put("FC-2143-Ok", "重置密码-确定");
        FC_DESCRIPTIONS.put("FC-2160-ResetPwd", "修改密码");
        FC_DESCRIPTIONS.put("FC-2200-Ok", "会员信息-确定");
        FC_DESCRIPTIONS.put("FC-2200-ResetPwd", "会员信息-修改密码");
        FC_DESCRIPTIONS.put("FC-2200-logout", "会员信息-退出登录");
        FC_DESCRIPTIONS.put("FC-2206-PerfectInfo", "完善资料");
        FC_DESCRIPTIONS.put("FC-2206-UpdateUserInfo", "修改资料");
        FC_DESCRIPTIONS.put("FC-2300-Exchange", "积分兑换");
        FC_DESCRIPTIONS.put("FC-4210-ClickShare", "内容分享");
        FC_DESCRIPTIONS.put("FC_X002_QUERY", "扫码查询");
        FC_DESCRIPTIONS.put("FC_X002_SCAN", "扫码");
    }

    /**
     * @return 点击事件的说明, 没有登记的事件返回事件名本身
     */
    public static String getFCDescription(String key) {
        String desc = FC_DESCRIPTIONS.get(key);
        return desc == null ? key : desc;
    }
}
