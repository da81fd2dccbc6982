/*
 * Builds and shows this module's dialogs from plain parameter objects: confirm (two buttons),
 * message (one button), no-button, a layout-based "spec" dialog, an item list, a date picker and a
 * bare AlertDialog. For the three parameter-driven kinds, showTwoBtnDialog, showOneBtnDialog and
 * showNoButtonDialog post their work through UtilsThread.getUIHandler(). Each picks a layout from
 * the param's type enum, copies the fields onto the dialog in a fixed order, calls show(), and
 * only then hands the instance to getDialog. The remaining methods build and show the dialog
 * directly on the calling thread. showConfirmDialog, showMessageDialog and showEmptyDialog only
 * forward to their counterparts.
 */
package net.zenvotro.component.widget.WinDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenvotro.component.widget.R;
import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsThread;

public class WinDialogHelper {

    /**
     * Receives the dialog right after show(), inside the posted runnable; since the posting
     * methods return void, this is how a caller gets the instance, for example to dismiss it
     * later.
     */
    public interface GetWinDialogAfterShowInMainThread {
        void getWinDialogAfterShowInMainThread(WinDialog dialog);
    }

    public enum WinConfirmDialogType {
        NORMAL,
        CANCEL_BTN_PLACED_ON_RIGHTTOP,
        SCROLLABLE_MSG
    }

    public enum WinMsgDialogType {
        NORMAL,
        SCROLLABLE_MSG
    }

    public enum WinNoButtonType {
        NORMAL
    }

    /**
     * Settings for the two-button dialog; a 0 or empty value means "keep the layout's own":
     * windowType 0 keeps the window type, msgImageResid and titleLeftIcon 0 skip the images, and
     * empty button texts keep the layout text. cancelable defaults to true here but to false in
     * the other two param classes.
     */
    public static class WinConfirmDialogParam {
        public WinConfirmDialogType type = WinConfirmDialogType.NORMAL;
        public int windowType;
        public boolean cancelable = true;
        public View mMainView;
        public Runnable onCancel;
        public Runnable onOK;
        public Runnable onDismiss;
        /**
         * Installed only when non-null, unlike onOK/onCancel, which are always passed on even when
         * null.
         */
        public WinDialog.WinDialogOnClick okOnClick;
        public WinDialog.WinDialogOnClick cancelOnClick;
        public GetWinDialogAfterShowInMainThread getDialog;
        public String titleTxt;
        public String msgTxt;
        // non-zero means msgTxt is parsed as HTML (only for CANCEL_BTN_PLACED_ON_RIGHTTOP)
        public int msgTxtType;
        public int msgImageResid;
        public String cancelBtnTxt;
        public String okBtnTxt;
        public int titleLeftIcon;
        /**
         * Read only by the CANCEL_BTN_PLACED_ON_RIGHTTOP branch; the default 0 equals
         * View.VISIBLE.
         */
        public int rightBtnVisibility = 0;
    }

    /**
     * With cancelable true, the NORMAL type also enables cancelling by a touch outside the dialog;
     * SCROLLABLE_MSG does not.
     */
    public static class WinMessageDialogParam {
        public WinMsgDialogType type = WinMsgDialogType.NORMAL;
        public int windowType;
        public boolean cancelable;
        public View mMainView;
        public Runnable onOK;
        public Runnable onDismiss;
        public GetWinDialogAfterShowInMainThread getDialog;
        public String titleTxt;
        public String msgTxt;
        public String okBtnTxt;
        public int titleLeftIcon;
    }

    public static class WinEmptyDialogParam {
        public WinNoButtonType type = WinNoButtonType.NORMAL;
        public int windowType;
        public boolean cancelable;
        public View mMainView;
        public Runnable onDismiss;
        public GetWinDialogAfterShowInMainThread getDialog;
        public String titleTxt;
        public String msgTxt;
        public int titleLeftIcon;
        /**
         * Passed to setBackground unconditionally, so 0 is passed on as well.
         */
        public int bgresid;
        public Bitmap msgImageViewBmp;
    }


    public static void showConfirmDialog(final Context context, final WinConfirmDialogParam wdp) {
        showTwoBtnDialog(context, wdp);
    }

    public static void showTwoBtnDialog(final Context context, final WinConfirmDialogParam wdp) {
        // The build is deferred, so this returns before the dialog exists; wdp is read only when
        // the runnable runs, so edits made to it before then still take effect.
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                // SCROLLABLE_MSG is the only constant left, so it lands in default; a null type
                // throws NullPointerException at this switch.
                switch (wdp.type) {
                    case NORMAL: {
                        WinConfirmDialogNormal dialog = new WinConfirmDialogNormal(context, 0);
                        dialog.setCancelable(wdp.cancelable);
                        dialog.setTitle(wdp.titleTxt);
                        if (wdp.msgImageResid != 0) {
                            dialog.setMsgImage(wdp.msgImageResid);
                        }
                        dialog.setMsg(wdp.msgTxt);
                        // A non-zero value, e.g. a WindowManager.LayoutParams TYPE_* constant, is
                        // applied before show(), while the window is not yet attached.
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }
                        // TextUtils.isEmpty is true for both null and "", so either keeps the
                        // button's layout text.
                        if (!TextUtils.isEmpty(wdp.cancelBtnTxt)) {
                            dialog.setLeftBtnText(wdp.cancelBtnTxt);
                        }
                        if (!TextUtils.isEmpty(wdp.okBtnTxt)) {
                            dialog.setRightBtnText(wdp.okBtnTxt);
                        }
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        // Passed even when null, so a null here clears the action rather than
                        // leaving one in place.
                        dialog.setmCancelRunnable(wdp.onCancel);
                        dialog.setmOkRunnable(wdp.onOK);

                        // The listener fires on every dismissal, whether by button, back key or
                        // dismiss() from code.
                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        // Applied after all texts and images, so it sees the dialog in its
                        // filled-in state.
                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }
                        if (wdp.okOnClick != null) {
                            dialog.setmOkOnClickListener(wdp.okOnClick);
                        }
                        if (wdp.cancelOnClick != null) {
                            dialog.setmCancelOnClickListener(wdp.cancelOnClick);
                        }

                        // show() comes before the callback, so getDialog always receives a dialog
                        // that is already showing.
                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                    }
                    // Same steps as NORMAL, plus three differences: a layout that places the
                    // cancel button at the top right, optional HTML message text, and an explicit
                    // width and right-button visibility.
                    case CANCEL_BTN_PLACED_ON_RIGHTTOP: {
                        WinConfirmDialogNormal dialog = new WinConfirmDialogNormal(context,
                                R.layout.component_dlg_cmmn_confirmdialog_leftbtnonrighttop_layout);
                        dialog.setCancelable(wdp.cancelable);
                        dialog.setTitle(wdp.titleTxt);
                        if (wdp.msgImageResid != 0) {
                            dialog.setMsgImage(wdp.msgImageResid);
                        }
                        // With a non-zero msgTxtType, tags in msgTxt such as <b> are rendered as
                        // styling; with 0 the raw string, tags included, is shown.
                        if (wdp.msgTxtType != 0) {
                            dialog.setMsg(Html.fromHtml(wdp.msgTxt));
                        } else {
                            dialog.setMsg(wdp.msgTxt);
                        }
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }
                        if (!TextUtils.isEmpty(wdp.cancelBtnTxt)) {
                            dialog.setLeftBtnText(wdp.cancelBtnTxt);
                        }
                        if (!TextUtils.isEmpty(wdp.okBtnTxt)) {
                            dialog.setRightBtnText(wdp.okBtnTxt);
                        }
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        dialog.setmCancelRunnable(wdp.onCancel);
                        dialog.setmOkRunnable(wdp.onOK);

                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }
                        if (wdp.okOnClick != null) {
                            dialog.setmOkOnClickListener(wdp.okOnClick);
                        }
                        if (wdp.cancelOnClick != null) {
                            dialog.setmCancelOnClickListener(wdp.cancelOnClick);
                        }

                        // nearly full screen width
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // With a screen width of 1080 this gives 1080 - 60 = 1020. It is set
                        // before show() so the first layout already uses it.
                        lp.width = UtilsScreen.getScreenWidth(context) - 60;
                        dialogWindow.setAttributes(lp);
                        // 0 (View.VISIBLE) shows the right button; View.GONE (8) removes it from
                        // the layout.
                        dialog.setRightBtnVisibility(wdp.rightBtnVisibility);

                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                    }
                    // Reached only by SCROLLABLE_MSG; identical to NORMAL except for the
                    // scrollable-message layout.
                    default: {
                        WinConfirmDialogNormal dialog = new WinConfirmDialogNormal(context,
                                R.layout.component_dlg_cmmn_confirmdialog_scrollablemsg_layout);
                        dialog.setCancelable(wdp.cancelable);
                        dialog.setTitle(wdp.titleTxt);
                        if (wdp.msgImageResid != 0) {
                            dialog.setMsgImage(wdp.msgImageResid);
                        }
                        dialog.setMsg(wdp.msgTxt);
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }
                        if (!TextUtils.isEmpty(wdp.cancelBtnTxt)) {
                            dialog.setLeftBtnText(wdp.cancelBtnTxt);
                        }
                        if (!TextUtils.isEmpty(wdp.okBtnTxt)) {
                            dialog.setRightBtnText(wdp.okBtnTxt);
                        }
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        dialog.setmCancelRunnable(wdp.onCancel);
                        dialog.setmOkRunnable(wdp.onOK);

                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }
                        if (wdp.okOnClick != null) {
                            dialog.setmOkOnClickListener(wdp.okOnClick);
                        }
                        if (wdp.cancelOnClick != null) {
                            dialog.setmCancelOnClickListener(wdp.cancelOnClick);
                        }

                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                    }
                }
            }
        });
    }


    public static void showMessageDialog(final Context context, final WinMessageDialogParam wdp) {
        showOneBtnDialog(context, wdp);
    }

    public static void showOneBtnDialog(final Context context, final WinMessageDialogParam wdp) {
        // Deferred like showTwoBtnDialog; the dialog does not exist when this method returns.
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                switch (wdp.type) {
                    case NORMAL: {
                        // Layout id 0 makes WinMessageDialogNormal use its default message layout.
                        WinMessageDialogNormal dialog = new WinMessageDialogNormal(context, 0);
                        dialog.setTitle(wdp.titleTxt);
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        dialog.setMsg(wdp.msgTxt);
                        dialog.setCancelable(wdp.cancelable);
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }
                        if (!TextUtils.isEmpty(wdp.okBtnTxt)) {
                            dialog.setOneBtnText(wdp.okBtnTxt);
                        }
                        // The Runnable runs on a button click just before the dialog dismisses
                        // itself; without it, the button only dismisses.
                        if (wdp.onOK != null) {
                            dialog.setBtnOnClickListener(wdp.onOK);
                        }

                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        // setView empties win_dialog_main and inserts this view, so any views set
                        // up above that lived inside it disappear.
                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }
                        // The constructor turned outside-touch cancelling off, so it is enabled
                        // here only for cancelable NORMAL dialogs.
                        if (wdp.cancelable) {
                            dialog.setCanceledOnTouchOutside(true);
                        }

                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                    }
                    case SCROLLABLE_MSG: {
                        // Unlike NORMAL, this branch never enables outside-touch cancelling, even
                        // when cancelable is true.
                        WinMessageDialogNormal dialog = new WinMessageDialogNormal(context,
                                R.layout.component_dlg_cmmn_messagedialog_scrollablemsg_layout);
                        dialog.setTitle(wdp.titleTxt);
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        dialog.setMsg(wdp.msgTxt);
                        dialog.setCancelable(wdp.cancelable);
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }
                        if (!TextUtils.isEmpty(wdp.okBtnTxt)) {
                            dialog.setOneBtnText(wdp.okBtnTxt);
                        }
                        if (wdp.onOK != null) {
                            dialog.setBtnOnClickListener(wdp.onOK);
                        }

                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }

                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                    }
                    // Unreachable with the current constants, since both have their own case.
                    default:
                        break;
                }
            }
        });
    }



    /**
     * 空paramter
     * @param context
     * @param wdp
     */
    public static void showEmptyDialog(final Context context, final WinEmptyDialogParam wdp) {
        showNoButtonDialog(context, wdp);
    }



    /**
     * 空的Dialog
     * @param context
     * @param wdp
     */
    public static void showNoButtonDialog(final Context context, final WinEmptyDialogParam wdp) {
        // Deferred like the other param-based builders; getDialog is the only way to get the
        // instance.
        UtilsThread.getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                switch (wdp.type) {
                    // Placed ahead of NORMAL with no break, so any type value falls into the
                    // NORMAL build.
                    default:
                    case NORMAL:
                        WinNoButtonDialogNormal dialog = new WinNoButtonDialogNormal(context, 0);
                        dialog.setTitle(wdp.titleTxt);
                        dialog.setBackground(wdp.bgresid);
                        if (wdp.titleLeftIcon != 0) {
                            ImageView liv = dialog.getmTitleLeftIcon();
                            liv.setImageResource(wdp.titleLeftIcon);
                        }
                        dialog.setMsg(wdp.msgTxt);
                        dialog.setCancelable(wdp.cancelable);
                        if (wdp.windowType != 0x00) {
                            dialog.getWindow().setType(wdp.windowType);
                        }

                        if (wdp.onDismiss != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    wdp.onDismiss.run();
                                }
                            });
                        }

                        if (wdp.mMainView != null) {
                            dialog.setView(wdp.mMainView);
                        }

                        dialog.show();

                        if (wdp.getDialog != null) {
                            wdp.getDialog.getWinDialogAfterShowInMainThread(dialog);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Built on the calling thread. TYPE_PHONE is a system window type, which Android only allows
     * for apps holding the overlay permission.
     */
    public static void showSystemDialog(Context mContext,final View mView, View clickView) {
        final AlertDialog.Builder alb = new AlertDialog.Builder(mContext);
        alb.setView(mView);

        final AlertDialog mAlertDialog = alb.create();
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        // Replaces any click listener clickView already had; clickView would normally be a view
        // inside mView that closes the dialog.
        if (clickView != null){
            clickView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        }
        mAlertDialog.show();
    }




    /**
     * Inflates widget_dlg_spec_layout and fills in the content text, title image and button text.
     * The button calls okClickListener and then cancels the dialog; the close icon only cancels.
     * The window gets the given alpha and a dim of 0.6 behind it.
     */
    private static void showSpecDlg(Context context, String content, String btnText, int toppidding, int titleResId, boolean cancelable,
                                    float alpha, final View.OnClickListener okClickListener) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        RelativeLayout layout1 = (RelativeLayout) inflaterDl.inflate(R.layout.widget_dlg_spec_layout, null);

        ImageView dlg_close = (ImageView) layout1.findViewById(R.id.dlg_close);
        TextView dlg_title_tv = (TextView) layout1.findViewById(R.id.dlg_title_tv);
        TextView dlg_content_tv = (TextView) layout1.findViewById(R.id.dlg_content_tv);
        ImageView dlg_title_iv = (ImageView) layout1.findViewById(R.id.dlg_title_iv);
        Button dlg_share_btn = (Button) layout1.findViewById(R.id.dlg_share_btn);

        dlg_content_tv.setText(content);
        dlg_title_iv.setImageResource(titleResId);
        dlg_share_btn.setText(btnText);

        dlg_share_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
                // The listener runs first, so it still sees the dialog showing; cancel() then also
                // triggers any cancel and dismiss listeners.
                dialog.cancel();
            }
        });

        dlg_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        // 0 keeps the layout's padding. Any other value replaces all four paddings, so left, right
        // and bottom become 0.
        if (toppidding != 0) {
            dlg_content_tv.setPadding(0, toppidding, 0, 0);
        }

        // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not shift.
        if ( !cancelable ) {
            dlg_close.setVisibility(View.INVISIBLE);
        }

        // With no title image, the image resource is set to 0 and clears; the text title is shown
        // instead and the content gets 20-pixel margins on every side.
        if (titleResId == 0){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 20, 20, 20);
            dlg_content_tv.setLayoutParams(lp);

            dlg_title_tv.setVisibility(View.VISIBLE);
        }

        dialog.setCancelable(cancelable);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // alpha applies to the whole window: 1f is opaque and 0.5f is half transparent.
        lp.alpha = alpha;
        lp.dimAmount = 0.6f;
        w.setAttributes(lp);
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        
        // Set after show() because AlertDialog installs its own content view on first show; a
        // content view set earlier would be replaced.
        w.setContentView(layout1);
    }


    /**
     * 启动统一的对话框
     */
    public static void showSpecialDlg(Context context, String content, String btnText, int titleResId,
                                      final View.OnClickListener okClickListener) {
        // Defaults: no top padding, cancelable, and a fully opaque window.
        showSpecDlg(context, content, btnText, 0, titleResId, true, 1f, okClickListener);
    }

    public static void showSpecialDlg(Context context, String content, String btnText, int toppidding, int titleResId,
                                      final View.OnClickListener okClickListener) {
        showSpecDlg(context, content, btnText, toppidding, titleResId, true, 1f, okClickListener);
    }

    public static void showSpecialDlg(Context context, String content, String btnText, int titleResId, boolean cancelable,
                                      float alpha, final View.OnClickListener okClickListener) {
        showSpecDlg(context, content, btnText, 0, titleResId, cancelable, alpha, okClickListener);
    }




    public static void showSelectDialog(Context context, CharSequence[] items,
                                        DialogInterface.OnClickListener listener) {
        // An empty title makes showSelectDlg skip setTitle, so the list appears without a header.
        showSelectDlg(context, items, listener,"");
    }

    public static void showSelectDialog(Context context, CharSequence[] items,
                                        DialogInterface.OnClickListener listener,String title) {
        showSelectDlg(context, items, listener,title);
    }

    /**
     * 启动统一的对话框
     * @param context
     * @param items
     * @param listener
     * @param title
     */
    public static void showSelectDlg(Context context, CharSequence[] items,
                                      DialogInterface.OnClickListener listener,String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Tapping an item calls listener with the item's index, and AlertDialog then closes the
        // list on its own.
        builder.setItems(items, listener);
        builder.create().show();
    }







    /**
     * Same as showDataDialog but returns the shown dialog so the caller can dismiss it.
     * monthOfYear is 0-based, as DatePickerDialog expects: 0 is January and 11 is December.
     */
    public static Dialog DataDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth){
		Dialog mDataDialog=new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
		mDataDialog.show();
		return mDataDialog;
	}
	
	
	public static void showDataDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth){
		Dialog mDataDialog=new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
		mDataDialog.show();
	}
	
	public static void showDataDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth,String title){
		Dialog mDataDialog=new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
		// Set before show() so the title is present from the first frame.
		mDataDialog.setTitle(title);
		mDataDialog.show();
	}
	
}
