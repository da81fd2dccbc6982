/*
 * Caches the signed-in user's profile and related data as strings in three private
 * SharedPreferences files: a main personal file, a separate file for the "ba" variant, and a
 * per-order detail file. storeUserInfoDirect is the central write path. The "ba" store and the
 * saveUser* parsers all end by calling it, so each of them also updates the shared "key_user_id"
 * value and may send the profile-changed broadcast. Every write uses commit(), so it reaches disk
 * before the method returns. clearAllUserInfos wipes all of these files plus "setting_config", but
 * keeps the first-login marker.
 */
package net.zenvotro.component.usermgr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMgrUtils {
    private static final String TAG = UserMgrUtils.class.getSimpleName();
    /**
     * Names of the preference files; most getters below read from the main personal file, while
     * the "ba" data and the per-order details live in their own files.
     */
    public static final String STORE_DIRECT_PERSONAL_INFO = "personalInfo";
    public static final String STORE_DIRECT_BA_PERSONAL_INFO = "baPersonalInfo";
    public static final String ANONYMOUS_USERNAME = "anonymous";
    public static final String ANONYMOUS_PWD = "anonymous_123";

    /**
     * Values stored under "user_first_login"; NEVER_LOGIN is also what the getter returns when
     * nothing has been stored yet.
     */
    public static final int NEVER_LOGIN = 0;
    public static final int FIRST_LOGIN = 1;
    public static final int MANY_LOGIN = 2;
    private static final String STORE_DIRECT_PERSONAL_INFO_ORDERS = "personalInfo_orders";

    public static void storeUserFirstLogin(Context c, int isfirst) {
        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putInt("user_first_login", isfirst).commit();
    }

    public static int getUserFirstLogin(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getInt("user_first_login", NEVER_LOGIN);
    }

    /**
     * Cache user information
     */
    public static void storeUserInfoDirect(Context c, String userInfoDirect) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        WinLog.t("storeUserInfoDirect");

        // The old value is read before the write so a real change can be detected below; it is
        // null on the first store, which therefore always counts as a change.
        String oldInfo = prefs.getString("user_info", null);

        prefs.edit().putString("user_info", userInfoDirect).commit();

        // Mirrors the parsed user id into WinBaseShared so code outside this file can read it;
        // clearAllUserInfos resets this key to an empty string.
        WinBaseShared.setShared(c, "key_user_id", WinUserInfo.getInstance(c, userInfoDirect).getId());

        // Data change broadcast
        if (!userInfoDirect.equals(oldInfo)) {
            Intent intent = new Intent();
            intent.setAction("net.zenvotro.wincrm.ACTION_USER_PROFILE_CHANGED");
            c.sendBroadcast(intent);
        }
    }

    /**
     * Getting user information
     */
    public static String getUserInfoDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_info", "");
    }
    
    
    /**
     * Cache ba user information
     */
    public static void storeBaUserInfoDirect(Context c, String userInfoDirect) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_BA_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.getString("ba_user_info", null);

        // The raw "ba" string is kept as is; a minimal WinUserInfo holding only the baid as its id
        // is then routed through storeUserInfoDirect, which replaces the whole "user_info" entry
        // and updates "key_user_id" as well.
        prefs.edit().putString("ba_user_info", userInfoDirect).commit();
        BaUserInfo baUserInfo = BaUserInfo.parseData(userInfoDirect);
        WinUserInfo userInfo = new WinUserInfo();
        userInfo.setId(baUserInfo.getBaid());
        JSONArray jsonArray = WinUserInfo.toJSON(userInfo);
        UserMgrUtils.storeUserInfoDirect(c, jsonArray.toString());
    }
    
    /**
     * Getting ba user information
     */
    public static String getBaUserInfoDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_BA_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("ba_user_info", "");
    }
    
    /**
     * Stored in the "ba" file, so clearAllUserInfos removes it together with the "ba" user info.
     */
    public static void storeBaInfoModelDirect(Context c, String bainfomodel) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_BA_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("ba_info_model", bainfomodel).commit();
    }
    
    public static String getBaInfoModelDirect(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_BA_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("ba_info_model", "");
    }

    public static void storeAddressesDirect(Context c, String addressDirect) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_address", addressDirect).commit();
    }

    /**
     * Like the other simple getters here, this returns an empty string rather than null when the
     * key was never stored or has been cleared.
     */
    public static String getAddressesDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_address", "");
    }

    public static void storeScoreDirect(Context c, String score) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_score", score).commit();
    }

    public static String getScoreDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_score", "");
    }

    public static void storeScoreDetailDirect(Context c, String scoreDetailDirect) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_score_detail", scoreDetailDirect).commit();
    }

    public static String getScoreDetailDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_score_detail", "");
    }

    public static void storeOrdersDirect(Context c, String ordersDirect) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_orders", ordersDirect).commit();
    }

    public static String getOrdersDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_orders", "");
    }

    /**
     * Each order is its own entry keyed by its order id in a separate file; storing the same id
     * again overwrites the earlier detail.
     */
    public static void storeOrderDetailDirect(Context c, String orderId, String order) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, Context.MODE_PRIVATE);
        prefs.edit().putString(orderId, order).commit();
    }

    public static String getOrderDetailDirect(Context c, String orderId) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, Context.MODE_PRIVATE);
        return prefs.getString(orderId, "");
    }

    public static void storeMemberInfoDirect(Context c, String memberInfo) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("member_info", memberInfo).commit();
    }

    public static String getMemberInfoDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("member_info", "");
    }

    /**
     * Save the parents information when having a son
     */
    public static void storeParentInfoWithChildDirect(Context c, String userinfowhitchild) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_withchild", userinfowhitchild).commit();
    }

    /**
     * Getting the parents information when having a son
     */
    public static String getParentInfoWithChildDirect(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_withchild", "");
    }

    /**
     * Save member of customer details
     */
    public static void storeUserDetail133Direct(Context c, String userDetail133Direct) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        WinLog.t("storeUserDetail133Direct:" + userDetail133Direct);
        prefs.edit().putString("user_detail_133", userDetail133Direct).commit();
    }

    /**
     * Getting member of customer details
     */
    public static String getUserDetail133Direct(Context c) {

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_detail_133", "");
    }





    /**
     * Produces the MD5 digest of the input as lowercase hex, always 32 characters long for the
     * 16-byte digest; the bytes come from the platform default charset, and an empty string is
     * returned if the digest algorithm is unavailable.
     */
    public static String hashPwd(final String orignalPwd){
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(orignalPwd.getBytes());
            byte nData[] = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < nData.length; offset++) {
                // A Java byte is signed, so a digest byte of 0xFF arrives as -1 and adding 256
                // gives 255, which prints as "ff".
                int i = nData[offset];
                if (i < 0) {
                    i += 256;
                }
                // Values below 16 would print as one hex digit, so a zero is prepended; 10 becomes
                // "0a" instead of "a", keeping two characters per byte.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            WinLog.e(e);
        }
        return result;
    }

    /**
     * Save user information from the "account" object and the city code from "group"
     * @throws JSONException
     */
    public static void saveUser177 (Context c, JSONObject jsonResp) throws JSONException {
        // getString throws JSONException if any of these account keys is missing, and in that case
        // nothing is stored, because the store call comes after all of the setters.
        if (jsonResp.has("account")){
            WinUserInfo userInfo = new WinUserInfo();
            JSONObject json = jsonResp.getJSONObject("account");
            userInfo.setId(json.getString("uid"));
            userInfo.setMobileNum(json.getString("phone"));
            userInfo.setNickName(json.getString("name"));
            userInfo.setEmail(json.getString("email"));
            userInfo.setGender(json.getString("gender"));
            userInfo.setTitle(json.getString("title"));
            UserMgrUtils.storeUserInfoDirect(c, WinUserInfo.toJSON(userInfo).toString());
        }
        // The city code is handled independently of "account", so a response with only "group"
        // still updates it.
        if (jsonResp.has("group")){
        	UtilsSharedPreference.setCityCode(jsonResp.getString("group"));
        }
    }

    /**
     * Save user information from the response, using the account as id and mobile number
     * @throws JSONException
     */
    public static void saveUser101 (Context c, String jsonResp, String account) throws JSONException {
        // Null or empty responses are ignored; optString yields an empty string for missing keys,
        // so absent fields never throw here and are stored as empty.
        if (!TextUtils.isEmpty(jsonResp)){
            WinUserInfo userInfo = new WinUserInfo();
            JSONObject json = new JSONObject(jsonResp);
            userInfo.setMobileNum(account);
            userInfo.setUserName(json.optString("bname"));
            // The account value doubles as both id and mobile number, so it becomes the
            // "key_user_id" value set by storeUserInfoDirect.
            userInfo.setId(account);
            userInfo.setProvince(json.optString("subject"));
            userInfo.setCity(json.optString("duty"));
            userInfo.setTag(json.optString("tag"));
            userInfo.setBrandCode(json.optString("groups"));
            UserMgrUtils.storeUserInfoDirect(c, WinUserInfo.toJSON(userInfo).toString());
            // The "tag" field is stored twice, once inside the user info and once as the
            // organisation code under its own shared key.
            WinBaseShared.setShared(c, "key_org_code", json.optString("tag"));
        }
    }

    /**
     * Save user information from the "customer" array of the response
     * @throws JSONException
     */
    public static void saveUser894 (Context c, String jsonResp) throws JSONException {
        if (!TextUtils.isEmpty(jsonResp)){
            // getJSONArray throws JSONException when "customer" is missing or is not an array; the
            // array text is parsed by WinUserInfo and then re-serialized before storing.
            WinUserInfo userInfo = WinUserInfo.getInstance(c, new JSONObject(jsonResp).getJSONArray("customer").toString());
            UserMgrUtils.storeUserInfoDirect(c, WinUserInfo.toJSON(userInfo).toString());
        }
    }

    /**
     * Save other information, key-value
     */
    public static void storeString(Context c, String name, String value){
        // Uses the main personal file, so a name such as "user_info" would overwrite a built-in
        // entry, and everything stored here is erased by clearAllUserInfos.
        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        WinLog.t("store:" + name);
        prefs.edit().putString(name, value).commit();
    }

    /**
     * Getting other information, key
     */
    public static String getStoredString(Context c, String name){
        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        // Unlike the other getters, which return an empty string, this one returns null for a
        // missing key.
        return prefs.getString(name, null);
    }

    /**
     * Remove all cache user information
     */
    public static void clearAllUserInfos(Context c) {

        // The first-login state is read before the main file is cleared and written back
        // afterwards, so it survives a logout; a value of MANY_LOGIN stays MANY_LOGIN.
        final int userFirstLogin = getUserFirstLogin(c);

        SharedPreferences prefs = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();

        SharedPreferences prefsba = c.getSharedPreferences(STORE_DIRECT_BA_PERSONAL_INFO, Context.MODE_PRIVATE);
        Map<String, ?> data = null;
        data = prefsba.getAll();
        // The "ba" and order files are cleared only when they hold entries, which avoids an empty
        // commit.
        if (data != null && !data.isEmpty()) {
            prefsba.edit().clear().commit();
        }

        storeUserFirstLogin(c, userFirstLogin);

        SharedPreferences prefsOrders = c.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, Context.MODE_PRIVATE);
        data = prefsOrders.getAll();
        if (data != null && !data.isEmpty()) {
            prefsOrders.edit().clear().commit();
        }
        // Also wipes the whole "setting_config" file, so any settings kept there are lost on
        // logout.
        SharedPreferences prefsSetting = c.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        prefsSetting.edit().clear().commit();

        // Resets the id that storeUserInfoDirect mirrored, so readers of "key_user_id" see an
        // empty string rather than the previous user's id.
        WinBaseShared.setShared(c, "key_user_id", "");
    }
}
