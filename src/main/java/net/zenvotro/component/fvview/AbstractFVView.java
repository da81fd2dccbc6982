/*
 * Base for FV views: onCreate stores the host Activity, a LayoutInflater for it and the args, and
 * the tab id is read from the args' treecode.
 */
package net.zenvotro.component.fvview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.zenvotro.component.common.tabspec.TabSpecInterface;
import net.zenvotro.winbase.winif.IFVView;

/**
 * FV 视图基类: 保存宿主 Activity, inflater 和参数; 可直接作为 tab 页, tab 标识是参数中的树码.
 * 生命周期方法默认什么也不做, 子类按需重写.
 */
public abstract class AbstractFVView implements IFVView, TabSpecInterface {

    protected Activity mActivity;
    protected LayoutInflater mInflater;
    private Bundle mBundleArgs;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        // Subclasses that override onCreate must call this, or mActivity, mInflater and the args
        // stay null.
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mBundleArgs = args;
    }

    @Override
    public Bundle getBundleArgs() {
        return mBundleArgs;
    }

    @Override
    public String getTagId() {
        // Returns null before onCreate has run, or when onCreate was given null args.
        return mBundleArgs == null ? null : mBundleArgs.getString("treecode");
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
