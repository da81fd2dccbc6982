/*
 * Binds a parsed web address to its title string; the null raw result keeps the barcode format out
 * of the title.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A web address.
 */
public final class URIResultHandler extends ResultHandler {

    public URIResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_uri);
    }
}
