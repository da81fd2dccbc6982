/*
 * Stands in for org.apache.cordova.Config of the old Cordova (2.x) API, which the app's web screens call; the
 * Cordova that can be had now (10) has another API. Only what the app calls: init(Activity).
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class Config {

    private static final String TAG = "Config";

    /**
     * Reads the app's res/xml/config.xml, when it has one: each {@code <preference name value>} becomes an extra
     * of the activity's intent, as Cordova 2 did.
     */
    public static void init(Activity action) {
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            Log.i(TAG, "config.xml missing, ignoring");
            return;
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(xml.getName())) {
                    action.getIntent().putExtra(xml.getAttributeValue(null, "name"),
                            xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml", e);
        } finally {
            xml.close();
        }
    }
}
