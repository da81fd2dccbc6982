/*
 * Binds a parsed geo location to its title string; the null raw result keeps the barcode format
 * out of the title.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A geo: location (latitude, longitude, altitude).
 */
public final class GeoResultHandler extends ResultHandler {

    public GeoResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_geo);
    }
}
