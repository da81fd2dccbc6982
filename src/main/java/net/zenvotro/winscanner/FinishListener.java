package net.zenvotro.winscanner;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog button is pressed or the dialog is cancelled.
 */
final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity mActivityToFinish;

    FinishListener(Activity activityToFinish) {
        mActivityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        mActivityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        mActivityToFinish.finish();
    }
}
