/*
 * Stands in for org.apache.cordova.CordovaInterface of the old Cordova (2.x) API: what a Cordova web view and its
 * plugins need of the activity that hosts them. Only the members the app's web screens implement.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** Starts an activity for a plugin, whose onActivityResult gets the result. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** The plugin that gets the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** A message from the web view (onPageStarted, onPageFinished, onReceivedError) to the activity. */
    Object onMessage(String id, Object data);

    /** Threads for plugins' background work. */
    ExecutorService getThreadPool();
}
