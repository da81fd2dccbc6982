/*
 * Callbacks that a host Activity forwards to a view it creates, covering lifecycle events, show
 * and hide, activity results and the back key; getLayoutView supplies the View to display.
 */
package net.zenvotro.winbase.winif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * FV 视图: 由宿主 Activity 创建并转发生命周期, getLayoutView() 返回要显示的视图
 */
public interface IFVView {

    void onCreate(Activity activity, Bundle args);

    View getLayoutView();

    void onResume();

    void onPause();

    void onRestart();

    void onShow();

    void onHide();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return true 表示已处理返回键
     */
    boolean onBackPressed();
}
