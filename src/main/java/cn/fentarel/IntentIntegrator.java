package cn.fentarel;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts a scan with the ZXing scan intent, answered inside this app (by WinScannerActivity2015),
 * and reads its result back in onActivityResult.
 */
public final class IntentIntegrator {

    private static final int REQUEST_CODE = 0x0000c0de;

    public static final Collection<String> PRODUCT_CODE_TYPES = Collections.unmodifiableList(
            Arrays.asList("UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14"));
    public static final Collection<String> QR_CODE_TYPES = Collections.singleton("QR_CODE");

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity mActivity;
    private final Map<String, Object> mMoreExtras = new HashMap<String, Object>();

    public IntentIntegrator(Activity activity) {
        mActivity = activity;
    }

    /**
     * An extra passed to the scanner: a String, Integer, Long or Boolean.
     */
    public void addExtra(String key, Object value) {
        mMoreExtras.put(key, value);
    }

    /**
     * Scans any format.
     */
    public void initiateScan() {
        initiateScan(null);
    }

    /**
     * @param desiredBarcodeFormats format names, e.g. QR_CODE_TYPES; null for any format
     */
    public void initiateScan(Collection<String> desiredBarcodeFormats) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(mActivity.getPackageName());
        if (desiredBarcodeFormats != null) {
            StringBuilder joined = new StringBuilder();
            for (String format : desiredBarcodeFormats) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(format);
            }
            intent.putExtra("SCAN_FORMATS", joined.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        for (Map.Entry<String, Object> extra : mMoreExtras.entrySet()) {
            Object value = extra.getValue();
            if (value instanceof Integer) {
                intent.putExtra(extra.getKey(), ((Integer) value).intValue());
            } else if (value instanceof Long) {
                intent.putExtra(extra.getKey(), ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(extra.getKey(), ((Boolean) value).booleanValue());
            } else {
                intent.putExtra(extra.getKey(), String.valueOf(value));
            }
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * @return the scan's result, or null when requestCode is not this integrator's
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new IntentResult(null);
    }
}
