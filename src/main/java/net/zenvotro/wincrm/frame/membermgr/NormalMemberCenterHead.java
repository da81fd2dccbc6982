/*
 * Builds the member-center header with a head picture and a name. Tapping the profile area opens
 * the member info screen when a user is logged in, or the login screen otherwise, both with
 * LOGIN_REQUEST_CODE. An OK result for that code calls updateProfile to redraw the name and
 * picture. updateProfile resets the picture to the default before loading the user's own, and
 * loadedHeadImg shows a loaded bitmap with rounded corners.
 */
package net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenvotro.component.Const;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.winbase.utils.UtilsBitmap;
import net.zenvotro.wincrm.R;
import net.zenvotro.wincrm.frame.membermgr.activity.FC_2206_MemberInfo_Show;

public class NormalMemberCenterHead extends BaseMemberCenterHead implements View.OnClickListener {

    private ImageView mHeadImage;
    private TextView mName;
    private View mLayout;

    public NormalMemberCenterHead(Activity context) {
        super(context);
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.wincrm_acvt_mmbr_headpic_layout, null);
        mLayout.findViewById(R.id.profile_layout).setOnClickListener(this);
        mHeadImage = (ImageView)mLayout.findViewById(R.id.headImg);
        mName = (TextView)mLayout.findViewById(R.id.nickname);
    }

    @Override
    public View getLayout() {
        return mLayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_layout) {
            if (WinUserManager.getUserManager(mContext).isLogin()) {
                Intent intent = new Intent(mContext, FC_2206_MemberInfo_Show.class);
                NaviEngine.doJumpForwardWithResult(mContext, intent, Const.LOGIN_REQUEST_CODE);
            } else {
                NaviEngine.doJumpToLogin(mContext, Const.LOGIN_REQUEST_CODE);
            }
        }
    }

    @Override
    public void updateProfile() {
        // Resetting first keeps a previous user's picture from remaining when there is no user or
        // no loaded image.
        mHeadImage.setImageResource(getDefaultHeadImgId());
        WinUserInfo userinfo =
                WinUserManager.getUserManager(mContext).getUserInfo();
        if (userinfo != null) {
            mName.setText(getShowName(userinfo));
            loadHeadImg(userinfo);
        }
        else {
            mName.setText(R.string.mmbr_unlogin);
        }
    }

    @Override
    protected void loadedHeadImg(Bitmap bitmap) {
        // A null bitmap leaves the default head image in place.
        if(bitmap != null) {
            mHeadImage.setImageBitmap(UtilsBitmap.getRoundedCornerBitmap(bitmap));
        }
    }

    /**
     * Only OK results with LOGIN_REQUEST_CODE refresh, which covers both jumps made in onClick;
     * other results leave the header unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Const.LOGIN_REQUEST_CODE) {
                updateProfile();
            }
        }
    }
}
