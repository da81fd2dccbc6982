package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A title bar button: a label over a background that may be replaced by a pair of images.
 */
public class TitleBarBtnView extends TextView {

    public TitleBarBtnView(Context context) {
        this(context, null);
    }

    public TitleBarBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_titlebar_btn_text));
        setTextColor(getResources().getColorStateList(R.color.widget_titlebar_btn_text));
        setMinWidth(getResources().getDimensionPixelSize(R.dimen.widget_titlebar_btn_min));
        int pad = getResources().getDimensionPixelSize(R.dimen.widget_titlebar_btn_padding);
        setPadding(pad, 0, pad, 0);
        setBackgroundResource(R.drawable.widget_titlebar_btn_bg);
    }

    /**
     * Shows normal, or pressed while the button is held, as the background; name becomes the
     * label.
     */
    public void setBackgroundBitmap(String name, Bitmap normal, Bitmap pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressed));
        d.addState(new int[0], new BitmapDrawable(getResources(), normal));
        setBackgroundDrawable(d);
        setText(name);
    }
}
