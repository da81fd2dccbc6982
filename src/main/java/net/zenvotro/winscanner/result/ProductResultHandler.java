/*
 * Binds a parsed product code to its title string; passing the raw result on makes the title end
 * with the barcode format, for example EAN_13.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A product barcode (UPC/EAN).
 */
public final class ProductResultHandler extends ResultHandler {

    public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult, R.string.winscanner_result_product);
    }
}
