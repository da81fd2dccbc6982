package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.component.widget.R;
import net.zenvotro.winbase.utils.UtilsScreen;

/**
 * Dialog without buttons: title and message (or a view of the caller). It closes by back key or
 * a touch outside, when cancelable.
 */
public class WinNoButtonDialogNormal extends WinDialog {

    private LinearLayout mRootLayout;
    protected LinearLayout mMainLayout;
    private TextView mTitleView;
    private TextView mMsgView;
    private ImageView mTitleLeftIcon;

    /**
     * A layoutid of 0 selects the default layout; a custom one needs the same view ids.
     */
    public WinNoButtonDialogNormal(Context context, int layoutid) {
        super(context, R.style.win_dialog_style);
        setContentView(layoutid == 0 ? R.layout.component_dlg_cmmn_nobuttondialog_normal_layout : layoutid);

        mRootLayout = (LinearLayout) findViewById(R.id.win_dialog_root);
        mMainLayout = (LinearLayout) findViewById(R.id.win_dialog_main);
        mTitleView = (TextView) findViewById(R.id.dlg_cmmn_alert_title);
        mMsgView = (TextView) findViewById(R.id.dlg_cmmn_alert_msg);
        mTitleLeftIcon = (ImageView) findViewById(R.id.dlg_cmmn_alert_title_left_icon);

        // 75% of the screen width, as the other dialogs.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (UtilsScreen.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(lp);

        // An empty title is hidden when the dialog is shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mTitleView.setVisibility(TextUtils.isEmpty(mTitleView.getText()) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setTitle(String title) {
        mTitleView.setText(title == null ? "" : title);
    }

    public void setMsg(String msg) {
        mMsgView.setText(msg == null ? "" : msg);
    }

    /**
     * Replaces the dialog's background; 0 keeps the layout's own.
     */
    public void setBackground(int resid) {
        if (resid != 0) {
            mRootLayout.setBackgroundResource(resid);
        }
    }

    public ImageView getmTitleLeftIcon() {
        return mTitleLeftIcon;
    }

    /**
     * The view replaces the message part; the title stays.
     */
    public void setView(View view) {
        mMainLayout.removeAllViews();
        mMainLayout.addView(view, 0);
    }
}
