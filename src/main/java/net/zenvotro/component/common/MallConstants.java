/*
 * Shared constants for the mall screens: string keys for intent extras and stored values, plus
 * integer codes for payment methods, cart and address operations, sort orders, and order and bill
 * operations. Callers compare against these exact values, so changing one changes every place that
 * uses it. Within each numeric group the values are distinct.
 */
package net.zenvotro.component.common;

import net.zenvotro.component.R;

public class MallConstants {

	/**
	 * Holds an int string-resource id taken from R, not the text itself.
	 */
	public static final int MALL_URL_RELOAD_REQ = R.string.mall_promotion_filter;
	public static final String MALL_CODE = "mall_code";
	public static final String MALL_COUPON_CODE = "mall_coupon_code";
	public static final String MALL_COUPON_POSITION = "mall_coupon_position";
	public static final String MALL_COUPON_CHECKED = "mall_coupon_checked";
	public static final String MALL_COUPON = "mall_coupon";
	public static final String MALL_ADDRESS = "address";
	public static final String MALL_AREA = "mall_area";
	
	public static final String SHOPPING_CART_TIP = "shopping_cart_tip";

    /**
     * The two PTYPE values and the three method codes use separate ranges, 0 to 1 and 41 to 43.
     */
    public static final int PTYPE_MALL = 0; //支付方式，在线商城
    public static final int PTYPE_SCORE = 1; //支付方式，积分
    public static final int MMPAY_METHOD = 42; //支付方式，MM支付
    public static final int ALIPAY_METHOD = 41; //支付方式，支付宝支付
    public static final int BANK_PAY_METHOD = 43; //支付方式，银联支付 

    //商城添加订单到收藏列表
    public static final int CAR_TYPE_WISH = 1;//收藏
    public static final int CAR_TYPE_SHOPPING = 2;//加入购物车

    //对购物车进行操作
    public static final int CAR_OPTYPE_SEE = 0;
    public static final int CAR_OPTYPE_ADD = 1;
    public static final int CAR_OPTYPE_DEL = 2;
    public static final String SHOPPING_ORDER_INFO = "shopping_order_info";
    public static final String SHOPPING_ORDER_JSON = "shopping_order_json";
    public static final String SHOPPING_ADDRESSBOOK = "shopping_addressbook";
    public static final String EXTRA_PROMOTION = "extra_promotion";
    public static final String EXTRA_MALL_TITLE = "extra_mall_title";
    public static final String EXTRA_MALL_URL = "extra_mall_url";
    
    public static final String EXTRA_PRODUCT = "extra_product";
    public static final String EXTRA_PRODS_REQ = "extra_prods_req";
    public static final String EXTRA_EXCERTI = "extra_excerti";
    public static final String EXTRA_EXCERTI_RECORD = "extra_excerti_record";
    public static final String EXTRA_ASSIST_PRODS_REQ = "extra_assist_prods_req";

    public static final String EXTRA_PROD_CODE = "extra_prod_code";
    public static final String EXTRA_MALL_CATE_SYS_NO = "extra_mall_cate_sys_no";
    public static final String EXTRA_PROD_CATES="extra_prod_cates";
    public static final String EXTRA_DEALER_ID = "extra_dealer_id";
    public static final String EXTRA_PROD_LIST = "extra_prod_list";
    public static final String EXTRA_FROM_393 = "extra_from_393";
    public static final String EXTRA_UPD_RECEIVER_ADR = "extra_upd_receiver_adr";
    public static final String EXTRA_PROD_CONDIT_ITEM = "extra_prod_condit_item";

    /**
     * The sort codes skip 5, so the values are not contiguous.
     */
    public static final int SORT_DEFAULT = 1;//默认排序
    public static final int SORT_SALES_COUNT = 2;//按销量排序
    public static final int SORT_PRICE_DESC = 3;//按价格降序排序
    public static final int SORT_PRICE_ASC = 4;//按价格升序排序
    public static final int SORT_ONLINE_TIME = 6;//按上线时间排序

    /**
     * Address operation codes repeat the 0, 1, 2 pattern of the cart operation codes.
     */
    public static final int ADDRESS_OPTYPE_DEFAULT = 0;//mutiple
    public static final int ADDRESS_OPTYPE_ADD = 1;
    public static final int ADDRESS_OPTYPE_DEL = 2;

    public static final int M709_ORDER_NEW = 1;
    public static final int M709_ORDER_DEL = 2;   
    public static final int M709_ORDER_UNPAY = 3;//未付款
    //从前台传入到modle的key
    public static final String BILL_CONTENT = "bill_content";
    public static final String BILL_TITLE = "bill_title";
    public static final String BILL_SYSNO = "bill_sysNo";

    /**
     * Bill operation codes start at 1, unlike the cart and address codes, which start at 0.
     */
    public static final int BILL_OPTYPE_NEW_UPDATE = 1;
    public static final int BILL_OPTYPE_DEL = 2;
    public static final int BILL_OPTYPE_GET_MODEL = 3;
    public static final int BILL_OPTYPE_GET_BILL = 4;
    
    //更多售后服务WithisShow
    public static final String WILL_LIST_ADD = "add";
    public static final String WILL_LIST_DEL = "del";
    
	/**
	 * 商品评价
	 */
	//商品评价页查看所有
	public static final int COMMENT_TYPE_ALL=0;
	
	/**
	 * NOSHOW_LIST and ISSHOW_NOT_LIST share the value "2", so a stored "2" matches both, while
	 * ISSHOW_LIST is "1". They are strings, so they must be compared with equals.
	 */
	public static final String NOSHOW_LIST = "2";
    public static final String ISSHOW_NOT_LIST = "2";
    public static final String ISSHOW_LIST = "1";
}
