package net.zenvotro.component.libadapter.alihelper;

/**
 * 支付宝订单信息, AlipayHelper.createOrderInfo 据此生成订单串
 */
public class OrderInfo {

    /** 签约合作者身份ID */
    public String partnerId;
    /** 签约卖家支付宝账号 */
    public String sellId;
    /** 商户网站唯一订单号 */
    public String id;
    /** 商品名称 */
    public String subject;
    /** 商品详情 */
    public String content;
    /** 商品金额 */
    public String price;
    /** 服务器异步通知地址 */
    public String notify_url;
    /** 商户私钥, PKCS8 Base64 */
    public String privatekey;
}
