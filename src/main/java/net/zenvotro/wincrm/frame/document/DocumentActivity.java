/*
 * Shows one configured form view for the activity's FC and FV codes, or sends the user to
 * FCNotFoundActivity when the FC code is unknown. initView asks FcFvXMLManager for the FC name and
 * the IFVView. It passes the intent's "bundledata" extras to the view and makes the view's layout
 * the content. The activity's resume, pause, destroy and activity-result callbacks are then
 * forwarded to that view.
 */
package net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.component.activity.FCNotFoundActivity;
import net.zenvotro.component.common.FVDefaultBlank;
import net.zenvotro.component.common.ResourceDownloaderBaseActivity;
import net.zenvotro.component.naviengine.NaviEngine;
import net.zenvotro.component.xmlparser.FcFvXMLManager;
import net.zenvotro.winbase.constant.WinFcConstant;
import net.zenvotro.winbase.winif.IFVView;
import net.zenvotro.winbase.winlog.WinLog;

public class DocumentActivity extends ResourceDownloaderBaseActivity {

    private static final String TAG = DocumentActivity.class.getSimpleName();

    private IFVView mFVView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception while building the view is logged and swallowed, so the activity can
            // be left without content and with mFVView null.
            this.initView();
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    private void initView() throws Exception{
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance();

        String fcname = fcfvManager.getOneFC(this.mFcCode);
        // The FC counts as missing only when the manager has no name for mFcCode and the code is
        // not a properties value; either condition alone is enough to build the view.
        if(TextUtils.isEmpty(fcname) && !WinFcConstant.isPropertiesValue(this.mFcCode)) {
            WinLog.t(FCNotFoundActivity.TAG, this.mFcCode, fcname);
            Activity context = this;
            Intent intent = new Intent(context, FCNotFoundActivity.class);
            NaviEngine.doJumpForward(context, intent);
        } else {
            this.mFVView = fcfvManager.getFC_FV(this.mFcCode, this.mFvCode);
            // A null view from the manager falls back to an empty FVDefaultBlank, so a found FC
            // always gets a view to forward callbacks to.
            if (this.mFVView == null) {
                this.mFVView = new FVDefaultBlank();
            }
            Bundle args = this.getIntent().getBundleExtra("bundledata");
            // The view's onCreate runs with the extras (which may be null) before its layout is
            // asked for on the next line.
            this.mFVView.onCreate(this, args);
            this.setContentView(this.mFVView.getLayoutView());
            this.mNeedLoadResource = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFVView is null when the FC was not found or initView failed, so each forwarding call is
        // guarded.
        if (this.mFVView != null) {
            this.mFVView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mFVView != null) {
            this.mFVView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mFVView != null) {
            this.mFVView.onDestroy();
        }
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onResourceDownloadSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mFVView != null) {
            this.mFVView.onActivityResult(requestCode, resultCode, data);
        }
    }



}
