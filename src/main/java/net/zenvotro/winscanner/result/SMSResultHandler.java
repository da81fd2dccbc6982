/*
 * Binds a parsed short message to its title string; the null raw result keeps the barcode format
 * out of the title.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A short message: numbers, subject and body.
 */
public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_sms);
    }
}
