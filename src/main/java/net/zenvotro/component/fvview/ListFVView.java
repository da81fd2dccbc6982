package net.zenvotro.component.fvview;

import android.os.Handler;
import android.os.Looper;

/**
 * 列表类 FV 视图的基类: 提供主线程 Handler, 用于延迟刷新和轮播
 */
public abstract class ListFVView extends AbstractFVView {

    protected Handler mHandler = new Handler(Looper.getMainLooper());
}
