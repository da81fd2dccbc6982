/*
 * Classifies a scanned code against a promotion's SKU prefixes as VALID_CODE, NOT_ACVT_CODE or
 * NOT_TSKF_CODE, the value the scan and result screens pass between them as the "status" extra.
 */
package net.zenvotro.winscanner.application.scan;

import android.text.TextUtils;

import net.zenvotro.winbase.winlog.WinLog;

public class TSKFCodeUtils {
    public static final int VALID_CODE = 0;
    public static final int NOT_ACVT_CODE = 1;
    public static final int NOT_TSKF_CODE = 2;

    public static final String REGULAR_STR = ";";

    /**
     * Format checks come first: an empty code, a length other than 20 or any non-digit gives
     * NOT_TSKF_CODE. A sku containing ';' is a list of prefixes and any one may match; otherwise
     * the code must start with the whole sku. Example: sku "6901;6902" with code
     * "69020000000000000001" gives VALID_CODE, and sku "6901" with the same code gives
     * NOT_ACVT_CODE.
     */
    public static int isCodeValid (String sku, String code) {
        int retCode = VALID_CODE;
        if (TextUtils.isEmpty(code)) {
            retCode = NOT_TSKF_CODE;
            return retCode;
        } else if (code.length() != 20) {
            retCode = NOT_TSKF_CODE;
            return retCode;
        } else if (!TextUtils.isDigitsOnly(code)) {
            retCode = NOT_TSKF_CODE;
            return retCode;
        }else if (sku.indexOf(REGULAR_STR) != -1) {
            if (!isContainSku(sku, code)) {
                retCode = NOT_ACVT_CODE;
            }
        } else if (!code.startsWith(sku)) {
            retCode = NOT_ACVT_CODE;
            return retCode;
        }
        return retCode;
    }

    private static boolean isContainSku(String sku, String code) {
        try {
            // ';' has no special meaning in a regular expression, so split cuts on the literal
            // character.
            String[] sku_strs = sku.split(REGULAR_STR);
            int length = sku_strs.length;
            for (int i = 0; i < length; i++) {
                if (code.startsWith(sku_strs[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            WinLog.e(e);
        }
        return false;
    }
}
