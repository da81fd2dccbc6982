package net.zenvotro.component.naviengine;

import android.view.View;

/**
 * Receives the decor view of an activity that NaviEngine started inside a LocalActivityManager.
 */
public interface NaviDecorView {

    void setDecorView(View view);
}
