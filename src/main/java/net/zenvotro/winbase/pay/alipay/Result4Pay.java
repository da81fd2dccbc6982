package net.zenvotro.winbase.pay.alipay;

/**
 * Receives the end of an Alipay payment, on the payment thread.
 */
public interface Result4Pay {

    /**
     * @param resultStatus Alipay's status code, e.g. "9000" paid, "6001" cancelled
     */
    void onResultPay(String resultStatus);
}
