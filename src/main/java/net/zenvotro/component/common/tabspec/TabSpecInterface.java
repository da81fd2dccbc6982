package net.zenvotro.component.common.tabspec;

import android.content.Intent;
import android.os.Bundle;

/**
 * 主框架中一个 tab 页: tab 页的标识(其树码), 参数, 以及宿主 Activity 转发的生命周期
 */
public interface TabSpecInterface {

    String getTagId();

    Bundle getBundleArgs();

    void onResume();

    void onPause();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
