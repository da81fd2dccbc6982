package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import net.zenvotro.winbase.shared.WinBaseShared;

/**
 * A guide image over the whole screen of a page, shown once per tree code: a tap closes it and it
 * is not shown for that tree code again (remembered in WinBaseShared under KEY_SHOWN + tree code).
 */
public class WinTipsWindow {

    private static final String KEY_SHOWN = "tips_shown_";

    private Context mContext;
    private String mTreeCode;
    private ImageView mImage;
    private PopupWindow mWindow;

    public WinTipsWindow(Context context, String treeCode) {
        mContext = context;
        mTreeCode = treeCode;
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setBackgroundResource(R.color.widget_tips_bg);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinBaseShared.setShared(mContext, KEY_SHOWN + mTreeCode, true);
                dismissTipWindow();
            }
        });
        mWindow = new PopupWindow(mImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /** The guide image; null lets the bitmap go. */
    public void setTipImage(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    /** Shows the window over anchor's window unless this tree code's tips were closed before. */
    public void showTipWindow(View anchor) {
        if (!WinBaseShared.getBooleanShared(mContext, KEY_SHOWN + mTreeCode, false)) {
            mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismissTipWindow() {
        mWindow.dismiss();
    }
}
