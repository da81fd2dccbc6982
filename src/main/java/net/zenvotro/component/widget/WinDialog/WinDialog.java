package net.zenvotro.component.widget.WinDialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs. The theme (e.g. R.style.win_dialog_style) gives the window its look;
 * each subclass sets its own layout.
 */
public class WinDialog extends Dialog {

    /**
     * Button callback that gets the dialog itself; the dialog stays open unless the callback
     * dismisses it.
     */
    public interface WinDialogOnClick {
        void OnClick(WinDialog dialog);
    }

    public WinDialog(Context context, int theme) {
        super(context, theme);
    }
}
