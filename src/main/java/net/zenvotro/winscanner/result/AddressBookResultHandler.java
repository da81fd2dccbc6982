package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A contact card (MECARD, vCard): names, phones, emails, addresses.
 */
public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_addressbook);
    }
}
