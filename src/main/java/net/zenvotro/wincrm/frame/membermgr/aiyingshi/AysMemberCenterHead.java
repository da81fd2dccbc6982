/*
 * Member-centre header that behaves like NormalMemberCenterHead except in one case. A tap on
 * profile_layout while logged in opens FC_AYS_MemberInfoActivity for a result under
 * Const.LOGIN_REQUEST_CODE. Every other click, including a profile tap while logged out, goes to
 * the parent's onClick.
 */
package net.zenvotro.wincrm.frame.membermgr.aiyingshi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.zenvotro.component.Const;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.NormalMemberCenterHead;

/**
 * Member-centre header for Aiyingshi: as the normal one, but a logged-in member opens the
 * Aiyingshi member info.
 */
public class AysMemberCenterHead extends NormalMemberCenterHead {

    public AysMemberCenterHead(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_layout && WinUserManager.getUserManager(mContext).isLogin()) {
            NaviEngine.doJumpForwardWithResult(mContext,
                    new Intent(mContext, FC_AYS_MemberInfoActivity.class), Const.LOGIN_REQUEST_CODE);
        } else {
            super.onClick(v);
        }
    }
}
