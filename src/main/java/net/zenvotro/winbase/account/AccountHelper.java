/*
 * Keeps the signed-in user's account in two places: an AccountManager entry and a row in the local
 * account table. User name, token and per-user fields are read back from that table. One lazily
 * built instance caches the latest user and token; init fills them from the database, and
 * getInstance repeats init while either is empty. saveAccount and updateAccount write through
 * AccountDBOperator, stamping each row with the navigation model's URL, and both drop the
 * anonymous account once a real name is stored. removeAccount deletes an account from
 * AccountManager and the table, and also clears a shared preferences file.
 */
package net.zenvotro.winbase.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.db.AccountDBOperator;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.winlog.WinLog;

public class AccountHelper {

    /**
     * Name of the placeholder account that is removed as soon as any other name is saved or
     * updated.
     */
    private static final String ANONYMOUS_NAME = "anonymous";
    /**
     * Process-wide instance, created once by getInstance.
     */
    private static AccountHelper sHelper = null;
    private AccountDBOperator mAccountDBOperator;
    private Context mContext;
    private AccountManager mAm;
    /**
     * Cached user name and token; the database stays the source, and getAccountToken refreshes
     * mToken from it.
     */
    private String mUserName;
    private String mToken;
    private NaviHelper mNaviHelper;
    /**
     * Lock held by saveAccount, by updateAccount's database write and by accountIsValid, so the
     * token read does not interleave with a write.
     */
    private final Object mSync = new Object();

    private AccountHelper() {
        init();
    }

    /**
     * Besides creating the instance once, this re-runs init whenever the latest stored user or its
     * token is empty, so callers see fresh database state after a login; each such call also wipes
     * the shared preferences file.
     */
    public static synchronized AccountHelper getInstance(Context context) {
        if (null == sHelper) {
            sHelper = new AccountHelper();
        }
        if (TextUtils.isEmpty(sHelper.getUserName())
                || TextUtils.isEmpty(sHelper.getAccountToken())) {
            sHelper.init();
        }
        return sHelper;
    }

    private void init() {
        // The application context keeps mContext, mAm and mNaviHelper on the same lifecycle
        mContext = WinBase.getApplication();
        mAm = AccountManager.get(mContext);
        mNaviHelper = NaviHelper.getInstance(mContext);
        mAccountDBOperator = AccountDBOperator.getInstance(mContext);
        // Runs on every init, so the shared_account preferences are cleared each time the helper
        // is initialised again.
        delSharedAccount();
        // A null name queries with no filter, so this is true when the table has any row;
        // mUserName then becomes the user read by getLatestUser, from the row the table query
        // returns last.
        if (hasAccountExist(null)) {
            mUserName = getLatestUser();
            mToken = getAccountToken();
        }
    }
    
    private static final String SHARED_ACCOUNT = "shared_account";
    
    private void delSharedAccount() {
        SharedPreferences shared = mContext.getSharedPreferences(SHARED_ACCOUNT,0);
        shared.edit().clear().commit();
    }
    
    /**
     * Reads the database on each call instead of returning mUserName, so the result can differ
     * from the cached name.
     */
    public String getUserName() {
        return getLatestUser();
    }

    public boolean hasAccountExist(String user) {
        WinAccount account = mAccountDBOperator.getAccount(user);
        return account == null ? false : true;
    }

    /**
     * Only checks that a token is known for mUserName; the stored expires value is never compared
     * with the clock.
     */
    public boolean accountIsValid() {
        synchronized (mSync) {
            String token = getAccountToken();
            return  token == null ? false : true;
        }
    }

    /** Save the user information to the accountmanager part. save the used account.
     * @param name accountname: phone
     * @param psw  accountpsw : password */
    public void saveAccount(String name, String psw, String token, String expires, long tag, boolean issingelaccount, String baid, String contact_id, String atag, String citycode) {
        synchronized (mSync) {
            mUserName = name;
            Account act = new Account(name, WinAccount.getAccountType());
            mAm.addAccountExplicitly(act, psw, new Bundle());
            // Expiry is stored as an absolute time in ms: expires "3600" saved at now=1,000,000
            // gives 1,000,000 + 3,600,000 = 4,600,000. Long.valueOf throws NumberFormatException
            // for a null or non-numeric string, and by then the AccountManager entry has already
            // been added.
            long result = mAccountDBOperator.saveAccount(mNaviHelper.getNaviModel().mUrl, name, token, System.currentTimeMillis() + Long.valueOf(expires) * 1000, baid, contact_id, atag,citycode);
            WinLog.t("saveAccount result ====" + result);
            if (!ANONYMOUS_NAME.equals(name) && hasAccountExist(ANONYMOUS_NAME)) {
                removeAccount(ANONYMOUS_NAME);
            }
            
            // Every successful save ends by broadcasting the sync action.
            mContext.sendBroadcast(new Intent(SyncConstants.getSyncAction()));
        }
    }
    public void saveAccount(String name, String psw, String token, String expires, long tag) {
        saveAccount(name, psw, token, expires, tag, false, null,null,null,null);
    }

    
    
    
    /**
     * Rewrites only the database row; unlike saveAccount it adds no AccountManager entry and sends
     * no broadcast.
     */
    public void updateAccount(String name, String token, String expires, String baid, String contact_id, String atag, String citycode) {
        synchronized(mSync) {
            mUserName = name;
            long  result = mAccountDBOperator.saveAccount(mNaviHelper.getNaviModel().mUrl, name, token, System.currentTimeMillis() + Long.valueOf(expires) * 1000, baid, contact_id,atag,citycode);
            WinLog.t("saveAccount result ====" + result);
        }
        if (!ANONYMOUS_NAME.equals(name)) {
            if (hasAccountExist(ANONYMOUS_NAME)) {
                removeAccount(ANONYMOUS_NAME);
            }
        }
        
    }
    
    /**
     * Removal from AccountManager is requested with no callback, so it finishes asynchronously;
     * any exception is logged and swallowed, which skips the remaining steps after a failure.
     */
    public void removeAccount(String name) {
        try {
            Account act = new Account(name, WinAccount.getAccountType());
            mAm.removeAccount(act, null, null);
            delSharedAccount();
            mAccountDBOperator.delAccount(name);
        } catch (Exception e) {
            WinLog.e(e);
        }
    }

    public void removeCurAccount() {
        // With a known token the latest stored user is removed, otherwise the cached name; the
        // cached name and token are then reset.
        removeAccount(accountIsValid() ? getUserName() : mUserName);
        mUserName = "";
        mToken = null;
    }

    /**
     * If no row matches mUserName, the previously cached token is returned unchanged.
     */
    public String getAccountToken() {
        WinAccount account = mAccountDBOperator.getAccount(mUserName);
        if (null != account) {
            mToken = account.mToken;
        }
        return mToken;
    }

    /**
     * Returns an empty string, not null, when the table has no rows.
     */
    private String getLatestUser() {
        String user = "";
        WinAccount account = mAccountDBOperator.getLastAccount();
        if (null != account) {
            user = account.mName;
        }
        return user;
    }

    /**
     * An empty name falls back to the latest stored user when a token is known, else to mUserName;
     * getContactId, getTag and getCityCodes fall back to mUserName only.
     */
    public String getBaid(String name) {
        String baid = null;
        if (TextUtils.isEmpty(name)) {
            name = accountIsValid() ?  getUserName() : mUserName;
        }
        WinAccount account = mAccountDBOperator.getAccount(name);
        if (null != account) {
            baid = account.mBaId;
        }
        return baid;
    }

    public String getContactId(String name) {
        String contactId = null;
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }
        WinAccount account = mAccountDBOperator.getAccount(name);
        if (null != account) {
            contactId = account.mContactId;
        }
        return contactId;
    }
    
    public String getTag(String name) {
        String tag = null;
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }
        if (hasAccountExist(name)) {
            tag = mAm.getUserData(new Account(name, WinAccount.getAccountType()), "net.zenvotro.crm.tag");
        }
        // Whenever a database row exists for the name, its atag column is the value returned.
        WinAccount account = mAccountDBOperator.getAccount(name);
        if (null != account) {
            tag = account.mTag;
        }
        return tag;
        
    }
    
    public String getCityCodes(String name) {
        String cityCodes = null;
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }
        WinAccount account = mAccountDBOperator.getAccount(name);
        if (null != account) {
            cityCodes = account.mCityCodes;
        }
        return cityCodes;
    }
}
