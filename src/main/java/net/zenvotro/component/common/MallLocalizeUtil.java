package net.zenvotro.component.common;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenvotro.winbase.WinBase;

/**
 * 商城数据的本地缓存: 商品分类(702), 轮播图(707), 优惠券筛选条件(755) 的服务器原始内容,
 * 以及购物车中的商品数
 */
public class MallLocalizeUtil {

    private static final String SHARED = "mall_localize";
    private static final String KEY_SHOP_CART_COUNT = "shop_cart_count";

    private static SharedPreferences getShared() {
        return WinBase.getApplication().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return getShared().getString(key, null);
    }

    private static void store(String key, String content) {
        getShared().edit().putString(key, content).commit();
    }

    public static String get702(String pId) {
        return get("702_" + pId);
    }

    public static void store702(String pId, String content) {
        store("702_" + pId, content);
    }

    public static String get707(String poiCode, int areaId) {
        return get("707_" + poiCode + "_" + areaId);
    }

    public static void store707(String poiCode, int areaId, String content) {
        store("707_" + poiCode + "_" + areaId, content);
    }

    public static String get755(int fetchType) {
        return get("755_" + fetchType);
    }

    public static void store755(int fetchType, String content) {
        store("755_" + fetchType, content);
    }

    public static int getShopCartCount() {
        return getShared().getInt(KEY_SHOP_CART_COUNT, 0);
    }

    public static void setShopCartCount(int count) {
        getShared().edit().putInt(KEY_SHOP_CART_COUNT, count).commit();
    }
}
