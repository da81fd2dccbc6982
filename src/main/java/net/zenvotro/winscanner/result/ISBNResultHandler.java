/*
 * Binds a parsed ISBN to its title string and keeps the raw result, so the title gets the barcode
 * format appended after a space.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A book's ISBN.
 */
public final class ISBNResultHandler extends ResultHandler {

    public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult, R.string.winscanner_result_isbn);
    }
}
