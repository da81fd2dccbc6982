package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.component.widget.R;

/**
 * Waiting dialog: a spinner with an optional title and message, and a percentage once
 * setProgress has been called. An empty title or message is hidden.
 */
public class WinCrmProgressDialog extends WinDialog {

    private TextView mTitleView;
    private TextView mMsgView;
    private TextView mProgressView;

    /**
     * Shows the default waiting message and no title.
     */
    public WinCrmProgressDialog(Context context) {
        this(context, null, context.getString(R.string.win_dialog_waiting));
    }

    /**
     * A resource id of 0 leaves that text empty.
     */
    public WinCrmProgressDialog(Context context, int titleResid, int msgResid) {
        this(context, titleResid == 0 ? null : context.getString(titleResid),
                msgResid == 0 ? null : context.getString(msgResid));
    }

    public WinCrmProgressDialog(Context context, String title, String msg) {
        super(context, R.style.win_dialog_style);
        setContentView(R.layout.component_dlg_cmmn_progressdialog_layout);
        mTitleView = (TextView) findViewById(R.id.win_dialog_progress_title);
        mMsgView = (TextView) findViewById(R.id.win_dialog_progress_msg);
        mProgressView = (TextView) findViewById(R.id.win_dialog_progress_percent);
        setCanceledOnTouchOutside(false);
        setTitle(title);
        setMessage(msg);
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(mTitleView, title);
    }

    public void setMessage(String msg) {
        setText(mMsgView, msg);
    }

    public void setMessage(int resid) {
        setText(mMsgView, getContext().getString(resid));
    }

    /**
     * Shows the progress as a percentage, e.g. 40 gives "40%".
     */
    public void setProgress(int progress) {
        setText(mProgressView, progress + "%");
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
