/*
 * Shows a parsed phone number under its title, grouped by the conventions of the ISO country code
 * CN.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A phone number, shown grouped as numbers of the country (China) are written.
 */
public final class TelResultHandler extends ResultHandler {

    private static final String COUNTRY = "CN";

    public TelResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_tel);
    }

    @Override
    public CharSequence getDisplayContents() {
        // The cast is unchecked, so this handler must only be given a TelParsedResult; unlike the
        // base method, this one strips no carriage returns.
        String number = ((TelParsedResult) getResult()).getNumber();
        String formatted = PhoneNumberUtils.formatNumber(number, COUNTRY);
        // formatNumber returns null when it cannot format the number, and the raw number is then
        // shown unchanged.
        return formatted == null ? number : formatted;
    }
}
