/*
 * Shows a parsed Wi-Fi network as one line built from a formatted string resource, under a title
 * without a barcode format.
 */
package net.zenvotro.winscanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import net.zenvotro.winscanner.R;

/**
 * A Wi-Fi network: its name, encryption and password.
 */
public final class WifiResultHandler extends ResultHandler {

    public WifiResultHandler(Activity activity, ParsedResult result) {
        super(activity, result, null, R.string.winscanner_result_wifi);
    }

    @Override
    public CharSequence getDisplayContents() {
        // The cast is unchecked, so this handler must only be given a WifiParsedResult.
        WifiParsedResult wifi = (WifiParsedResult) getResult();
        // A network without a password shows an empty field rather than the text null.
        String password = wifi.getPassword() == null ? "" : wifi.getPassword();
        // The arguments fill the resource's placeholders in this order: network name, encryption,
        // password.
        return getActivity().getString(R.string.winscanner_result_wifi_contents, wifi.getSsid(),
                wifi.getNetworkEncryption(), password);
    }
}
