/*
 * Builds a two-button confirmation dialog whose title, message, optional image and button labels
 * callers set after construction. The constructor inflates the layout, looks up the views, wires
 * both buttons to this class's click handler and sizes the window to three quarters of the screen
 * width. The title's visibility and the message alignment are worked out only when the dialog is
 * shown, so they reflect whatever was set before show. Each button either hands the dialog to its
 * registered callback or runs an optional Runnable and then dismisses the dialog itself.
 */
package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.component.widget.R;
import net.zenvotro.winbase.utils.UtilsScreen;

public class WinConfirmDialogNormal extends WinDialog implements
        View.OnClickListener {

    protected LinearLayout mMainLayout;
    private TextView mTitleView;
    private TextView mMsgView;
    private ImageView mMsgViewIV;
    private ImageView mTitleLeftIcon;
    private Button mLeftBtn;
    private Button mRightBtn;

    private WinDialogOnClick mOkOnClickListener;
    private WinDialogOnClick mCancelOnClickListener;
    private Runnable mCancelRunnable;
    private Runnable mOkRunnable;

    public WinConfirmDialogNormal(Context context, int layoutid) {
        super(context, R.style.win_dialog_style);
        // A layout id of 0 selects the default layout; any custom layout must contain both button
        // ids, otherwise findViewById returns null and the setOnClickListener calls throw.
        if (layoutid == 0) {
            layoutid = R.layout.component_dlg_cmmn_confirmdialog_normal_layout;
        }
        setContentView(layoutid);
        
        mMainLayout = (LinearLayout) findViewById(R.id.win_dialog_main);
        mLeftBtn = (Button) findViewById(R.id.win_dialog_left_btn);
        mLeftBtn.setOnClickListener(this);

        mRightBtn = (Button) findViewById(R.id.win_dialog_right_btn);
        mRightBtn.setOnClickListener(this);

        mTitleLeftIcon = (ImageView) findViewById(R.id.dlg_cmmn_alert_title_left_icon);

        // Touching outside the window does not close the dialog, so it can only be closed through
        // the buttons or by code.
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080-pixel-wide screen gives a window 810 pixels wide.
        lp.width = (int)(UtilsScreen.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(lp);
        
        mTitleView = (TextView) findViewById(R.id.dlg_cmmn_alert_title);
        mMsgView = (TextView) findViewById(R.id.dlg_cmmn_alert_msg);
        mMsgViewIV = (ImageView) findViewById(R.id.dlg_cmmn_alert_image);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            // Appending an empty string turns the CharSequence into a String, so a title that was
            // never set or was set to null leaves no visible gap.
            if (TextUtils.isEmpty(mTitleView.getText() + "")) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
            }
                // A one-line message is centred, while longer text is left-aligned so wrapped
                // lines stay readable.
                if (mMsgView.getLineCount() == 1) {
                    mMsgView.setGravity(Gravity.CENTER);
                } else {
                    mMsgView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                }

            }
        });
    }

    public void setmCancelOnClickListener(
            WinDialogOnClick mCancelOnClickListener) {
        this.mCancelOnClickListener = mCancelOnClickListener;
    }

    public void setmOkOnClickListener(WinDialogOnClick mOkOnClickListener) {
        this.mOkOnClickListener = mOkOnClickListener;
    }

    public void setTitle(String title) {
        mTitleView.setText(title == null ? "" : title);
    }

    @Override
    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }

    public void setMsg(String msg) {
        mMsgView.setText(msg == null ? "" : msg);
    }

    public void setMsg(int resid) {
        mMsgView.setText(resid);
    }

    public void setMsg( Spanned spanned ){
        mMsgView.setText(spanned);
    }
    
    /**
     * 设置显示图片，注意：图片大小用图片定义大小
     * @param resid
     */
    public void setMsgImage(int resid){
        mMsgViewIV.setBackgroundResource(resid);
        mMsgViewIV.setVisibility(View.VISIBLE);
    }
    public void setView(View view) {
        // Every existing child of the main layout is removed, so the given view becomes its only
        // content at index 0.
        mMainLayout.removeAllViews();
        mMainLayout.addView(view, 0);
    }

    public void setLeftBtnText(int resid) {
        mLeftBtn.setText(resid);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setRightBtnVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
    }

    public void setRightBtnText(int resid) {
        mRightBtn.setText(resid);
    }

    public void setmCancelRunnable(Runnable mCancelRunnable) {
        this.mCancelRunnable = mCancelRunnable;
    }

    public ImageView getmTitleLeftIcon() {
        return mTitleLeftIcon;
    }

    public void setmOkRunnable(Runnable mOkRunnable) {
        this.mOkRunnable = mOkRunnable;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A registered listener takes priority over the Runnable and receives this dialog; in that
        // branch nothing dismisses the dialog automatically.
        if (id == R.id.win_dialog_left_btn) {
            if (mCancelOnClickListener != null) {
                mCancelOnClickListener.OnClick(this);
            } else {
                if (mCancelRunnable != null) {
                    mCancelRunnable.run();
                }
                // The Runnable runs before dismiss(), so it still sees the dialog's current state.
                dismiss();
            }
        } else if (id == R.id.win_dialog_right_btn) {
            if (mOkOnClickListener != null) {
                mOkOnClickListener.OnClick(this);
            } else {
                if (mOkRunnable != null) {
                    mOkRunnable.run();
                }
                dismiss();
            }
        }
    }
}
