/*
 * Binds a parsed calendar event to its title string; with no raw result kept, the title never
 * carries a barcode format.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * An event: summary, start and end, place.
 */
public final class CalendarResultHandler extends ResultHandler {

    public CalendarResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_calendar);
    }
}
