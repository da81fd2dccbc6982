package net.zenvotro.component.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The icon of a tab: its normal image, and the pressed image while the tab is pressed or
 * selected.
 */
public class LabelAndIconIndicatorStrategy {

    private Drawable mNormal;
    private Drawable mPressed;

    public LabelAndIconIndicatorStrategy(Context context, String label, Drawable normal, Drawable pressed) {
        mNormal = normal;
        mPressed = pressed;
    }

    /** One drawable holding both images, switched by the view's state. */
    public Drawable initPressDrawable() {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, mPressed);
        d.addState(new int[]{android.R.attr.state_selected}, mPressed);
        d.addState(new int[0], mNormal);
        return d;
    }
}
