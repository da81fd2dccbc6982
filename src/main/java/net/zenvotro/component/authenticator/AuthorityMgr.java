package net.zenvotro.component.authenticator;

import android.text.TextUtils;

/**
 * 节点打开权限检查. 本应用没有按用户限制节点的名单: 有树码的节点都可以打开.
 */
public class AuthorityMgr {

    private static AuthorityMgr sAuthInstance;

    public static synchronized AuthorityMgr getsAuthInstance() {
        if (sAuthInstance == null) {
            sAuthInstance = new AuthorityMgr();
        }
        return sAuthInstance;
    }

    public boolean authCheck(String treecode) {
        return !TextUtils.isEmpty(treecode);
    }
}
