package net.zenvotro.winbase.pay.alipay;

/**
 * The text the Alipay SDK returns from a payment, e.g.
 * {@code resultStatus={9000};memo={};result={...}}.
 */
public class AlipayResult {

    private static final String KEY_STATUS = "resultStatus={";

    /** The value inside resultStatus={...}; null when absent. */
    public String resultStatus;

    public AlipayResult(String rawResult) {
        int start = rawResult.indexOf(KEY_STATUS);
        if (start >= 0) {
            start += KEY_STATUS.length();
            int end = rawResult.indexOf('}', start);
            if (end >= 0) {
                resultStatus = rawResult.substring(start, end);
            }
        }
    }
}
