/*
 * A FrameLayout base that gives article views one progress dialog: showProgressDialog creates it
 * on first use and shows it, and hideProgressDialogOnUi dismisses it through the UI handler.
 */
package net.zenvotro.wincrm.frame.article.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.zenvotro.component.widget.WinDialog.WinCrmProgressDialog;
import net.zenvotro.winbase.utils.UtilsThread;

/**
 * Base of the article views that send requests: a progress dialog over the screen while one runs.
 */
public class GoddessBaseView extends FrameLayout {

    /**
     * Created on first show with the view's context and then reused.
     */
    private WinCrmProgressDialog mProgressDialog;

    public GoddessBaseView(Context context) {
        super(context);
    }

    public GoddessBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Touches the dialog directly, so it must run on the UI thread; repeated calls show it once.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new WinCrmProgressDialog(getContext());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * May be called from any thread.
     */
    public void hideProgressDialogOnUi() {
        // Posted so network callbacks can call it; does nothing if the dialog was never shown.
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
