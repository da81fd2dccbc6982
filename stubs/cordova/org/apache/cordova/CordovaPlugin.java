/*
 * Stands in for org.apache.cordova.CordovaPlugin of the old Cordova (2.x) API. Only the member the app's web
 * screens call: onActivityResult, which a plugin overrides to get the result of an activity it started.
 */
package org.apache.cordova;

import android.content.Intent;

public class CordovaPlugin {

    /** The result of an activity the plugin started; a plugin that starts none ignores it. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
