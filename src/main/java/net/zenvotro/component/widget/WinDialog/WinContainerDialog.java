/*
 * Wraps views supplied by the caller in a plain dialog: the constructor inflates a layout
 * containing a LinearLayout, addContent appends views to it, and setDialogWidthAndHeight resizes
 * that container.
 */
package net.zenvotro.component.widget.WinDialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.zenvotro.component.widget.R;

public class WinContainerDialog extends WinDialog {

    private LinearLayout mContainer;

    public Context mContext;

    public WinContainerDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.component_dlg_cmmn_container_dialog_layout);
        mContainer = (LinearLayout) findViewById(R.id.container);
    }

    public void addContent(View view) {
        mContainer.addView(view);
    }
    
    /**
     * The size applies to the container view rather than the window, and takes pixel values or the
     * ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
     */
    public void setDialogWidthAndHeight(int w, int h) {
        ViewGroup.LayoutParams lhp = mContainer.getLayoutParams();
        lhp.width = w;
        lhp.height = h;
        mContainer.setLayoutParams(lhp);
    }
}
