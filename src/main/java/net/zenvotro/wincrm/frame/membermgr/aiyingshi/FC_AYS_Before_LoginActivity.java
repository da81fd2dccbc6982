package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import net.zenvotro.wincrm.frame.membermgr.sign.FC_2139_CommonLoginActivity;

/**
 * 爱婴室登录前页面(登录模式 4)：与普通登录相同，手机号和密码登录(密码用 SHA-1 摘要)或去注册。
 */
public class FC_AYS_Before_LoginActivity extends FC_2139_CommonLoginActivity {
}
