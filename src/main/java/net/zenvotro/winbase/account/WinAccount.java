package net.zenvotro.winbase.account;

/**
 * One row of the account table. The account type names this app's accounts in AccountManager;
 * the application sets it from its resources at start-up.
 */
public class WinAccount {

    private static String sAccountType;

    public String mName;
    public String mToken;
    /** Absolute expiry time in epoch milliseconds. */
    public long mExpires;
    public String mBaId;
    public String mContactId;
    public String mTag;
    public String mCityCodes;

    public static String getAccountType() {
        return sAccountType;
    }

    public static void setAccountType(String accountType) {
        sAccountType = accountType;
    }
}
