/*
 * Shows the signed-in member's QR code once the base activity reports that its resources have
 * downloaded. onCreate binds the views and wires the call icon. onResourceDownloadSuccess then
 * picks the payload by project flags: the account id, the bare user id, or a MECARD string from
 * createQRContent. It renders that payload as a 400 by 400 black-on-white bitmap and keeps it in
 * mQRBitmap, which onDestroy recycles. With no signed-in user, or a missing id, it shows a toast
 * and navigates back instead.
 */
package net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.zenvotro.component.Project;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.libadapter.winscanner.WinScannerHelper;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.usermgr.WinUserInfo;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.wincrm.R;

public class FC_2203_MyQRCode extends ResourceDownloaderBaseActivity {  
    
    private static final String TAG = FC_2203_MyQRCode.class.getSimpleName();
    
    private ImageView mQRView;
    
    private ImageView mQuestionDec;
    
    private ImageView mCall;
    
    private WinUserManager mUsrMng;
    
    private Bitmap mQRBitmap;
    
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wincrm_acvt_mmbr_fc_2203_layout);  
        mQRView = (ImageView) findViewById(R.id.act_mmbr_fc_2202_qr);
        mQuestionDec = (ImageView) findViewById(R.id.question_dec_iv); 
        mCall = (ImageView) findViewById(R.id.call_iv);
        // Tapping the call icon opens the dialer with a fixed number already filled in;
        // ACTION_DIAL only fills the number and does not place the call.
        mCall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Uri phoneNumber = Uri.parse("tel:4000000000");  
                Intent intent = new Intent(Intent.ACTION_DIAL, phoneNumber);  
                startActivity(intent);
            }
        });
        // mContext is this activity, kept for the account lookup in onResourceDownloadSuccess.
        mUsrMng = WinUserManager.getUserManager(this);
        mContext = this;
    }  
    
    @Override
    public void updateCurrentView() {
    }
    
    @Override
    protected void onResourceDownloadSuccess() {
        String content = null;
        // On the first project flag the payload is the account id from AccountHelper, the help
        // icon is shown and the call icon hidden; this branch does not need a signed-in user.
        if(Project.isLoreadBA()) {
            content = AccountHelper.getInstance(mContext).getBaid(null);
            mQuestionDec.setVisibility(View.VISIBLE);
            mCall.setVisibility(View.GONE);
        }
        else {
            WinUserInfo user = mUsrMng.getUserInfo();
            if (null == user) {
                WinToast.show(this, R.string.err_get_my_info_not_login);
                NaviEngine.doJumpBack(this);
                return;
            }
            // On the second project flag only the user id is encoded, and a null id aborts with a
            // toast and a jump back; every other build falls through to the MECARD payload.
            if (Project.isLoreal()) {
                content = user.getId();
                if (null == content) {
                    WinToast.show(this, R.string.err_get_my_info);
                    NaviEngine.doJumpBack(this);
                    return;
                }
            }
            else {
                content = createQRContent(user);
            }
        }
        // The bitmap is kept in a field so onDestroy can recycle it; when creation returns null
        // the image view keeps whatever it showed before.
        mQRBitmap = WinScannerHelper.createQrCodeBitmap(content, 400, 400, Color.BLACK,
                Color.WHITE);
        if (null != mQRBitmap) {
            mQRView.setImageBitmap(mQRBitmap);
        } 
    }

    // Builds a MECARD payload from the user's contact details.
    private String createQRContent(WinUserInfo user) {
        // A null or empty field is left out, and separator characters in values are escaped.
        StringBuffer content = new StringBuffer();
        // Each field ends with its own semicolon, so mobile 123, an empty email and nickname x
        // give MECARD:TEL:123;N:x;
        content.append("MECARD:");
        appendField(content, "TEL:", user.getMobileNum());
        appendField(content, "EMAIL:", user.getEmail());
        appendField(content, "N:", user.getNickName());
        appendField(content, "TIL:", user.getTitle());
        return content.toString();
    }

    private static void appendField(StringBuffer content, String key, String value) {
        if (null == value || value.length() == 0) {
            return;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example a;b becomes a\;b.
        String escaped = value.replace("\\", "\\\\").replace(";", "\\;").replace(":", "\\:")
                .replace(",", "\\,").replace("\"", "\\\"");
        content.append(key).append(escaped).append(";");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mQRBitmap is only set after a download succeeds, so the check skips a bitmap that was
        // never created or is already recycled.
        if (null != mQRBitmap
               && !mQRBitmap.isRecycled()) {
            mQRBitmap.recycle();
        }
    }
}
