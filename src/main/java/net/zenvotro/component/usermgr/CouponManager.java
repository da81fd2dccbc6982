/*
 * Marks coupons as used by storing the current time under a key made from a prefix and the tree
 * code. It reports use by whether any value is stored under that key.
 */
package net.zenvotro.component.usermgr;

import android.content.Context;

/**
 * 记录本机已使用的优惠券(按资源 treecode), 存在用户信息里, 注销时一起清除.
 */
public class CouponManager {

    private static final String KEY_PREFIX = "coupon_used_";

    private static CouponManager sInstance;

    private Context mContext;

    private CouponManager(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CouponManager getCouponManager(Context context) {
        if (sInstance == null) {
            sInstance = new CouponManager(context);
        }
        return sInstance;
    }

    public boolean isCouponUsed(String treeCode) {
        // Any stored value counts as used; the stored time is not read here.
        return UserMgrUtils.getStoredString(mContext, KEY_PREFIX + treeCode) != null;
    }

    public void setCouponUsed(String treeCode) {
        // Calling this again for the same tree code overwrites the stored time.
        UserMgrUtils.storeString(mContext, KEY_PREFIX + treeCode, String.valueOf(System.currentTimeMillis()));
    }
}
