package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * Plain text, and any code of a kind without its own handler.
 */
public final class TextResultHandler extends ResultHandler {

    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult, R.string.winscanner_result_text);
    }
}
