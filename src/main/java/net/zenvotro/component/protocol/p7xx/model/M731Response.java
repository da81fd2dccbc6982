/*
 * Holds one order's details parsed from JSON: addresses, delivery and invoice data, prices, a
 * status code, and lists of products and coupons. A dealer and a saler are held as nested
 * Member731 objects. It is Parcelable, so writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and a new field has to be added at the same position in both.
 */
package net.zenvotro.component.protocol.p7xx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.protocol.datamodle.Coupon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M731Response implements Parcelable {
    public List<Product731> products;
    public List<Coupon> coupons;
    public Member731 dealer;
    public Member731 saler;
    public String reviewed;
    public String orderNo;
    public String receiverAdrs;
    public String receiverId;
    public String receiverPhone;
    public String shipInfo;
    public String invoiceContent;
    public String invoiceTitle;
    public String soid;
    public String inviter;
    public String deliverMan;
    public String deliverMobile;
    public long endDate;

    public String arrivalDate;
    public long createTime;
    public String remark;
    public double totalPrice;
    public double realTotalPrice;
    public String payInfo="1";//支付方式 1 货到付款，2 线上支付、3 mpos、4 WanlianMPOS
    public static final String PAY_MODE_OFFLINE="1";
    public static final String PAY_MODE_ONLINE="2";
    public static final String PAY_MODE_MPOS="3";
    public static final String PAY_MODE_WM="4";
    public int status; // 1 待审核
    public static final String REMARK_YES = "1";
    public String deliverDate;
    /**
     * orderInfoNo is set only through setOrderInfoNo and is not written to the parcel, so an
     * object rebuilt from a Parcel has it null.
     */
    private String orderInfoNo;
    public String defaultDeliverMan;
    public int isDeliverEditable;//代表可修改配送信息



    /**
     * Several JSON keys differ from the field names: "createtime", "invoicecontent",
     * "invoicetitle", "payinfo", "receiveaddress", "receiveid", "receivephone", "shipinfo" and
     * "totalprice". "othertotalprice" feeds realTotalPrice. Absent string keys become "", not
     * null.
     */
    public M731Response(JSONObject obj) throws JSONException {
        this.createTime = obj.optLong("createtime");
        this.endDate = obj.optLong("endDate");
        this.defaultDeliverMan = obj.optString("defaultDeliverMan");
        this.deliverDate = obj.optString("deliverDate");
        this.deliverMan = obj.optString("deliverMan");
        this.deliverMobile = obj.optString("deliverMobile");
        this.arrivalDate = obj.optString("arrivalDate");
        this.invoiceContent = obj.optString("invoicecontent");
        this.invoiceTitle = obj.optString("invoicetitle");
        this.orderNo = obj.optString("orderNo");
        // An absent or non-numeric price falls back to 0, while a numeric string such as "12.5" is
        // parsed to 12.5.
        this.realTotalPrice = obj.optDouble("othertotalprice", 0);
        this.payInfo = obj.optString("payinfo");
        this.receiverAdrs = obj.optString("receiveaddress");
        this.receiverId = obj.optString("receiveid");
        this.receiverPhone = obj.optString("receivephone");
        this.shipInfo = obj.optString("shipinfo");
        this.soid = obj.optString("soid");
        // A missing status becomes -1, so its absence can be told apart from a sent 0. A missing
        // isDeliverEditable defaults to 1 rather than 0.
        this.status = obj.optInt("status", -1);
        this.isDeliverEditable = obj.optInt("isDeliverEditable",1);
        this.totalPrice = obj.optDouble("totalprice", 0);
        this.inviter = obj.optString("inviter");
        this.remark = obj.optString("remark");
        this.reviewed = obj.optString("reviewed");

        // dealer and saler stay null when their objects are absent, and writeParcelable and
        // readParcelable carry that null through the parcel.
        JSONObject d = obj.optJSONObject("dealer");
        if (d != null) {
            this.dealer = new Member731(d);
        }

        JSONObject s = obj.optJSONObject("saler");
        if (s != null) {
            this.saler = new Member731(s);
        }

        JSONArray pa = obj.optJSONArray("products");
        // products and coupons stay null, not empty, when the array is missing or empty. A product
        // slot that is not an object reaches Product731 as null through optJSONObject.
        if (pa != null && pa.length() > 0) {
            this.products = new ArrayList<Product731>();
            for (int i = 0; i < pa.length(); i++) {
                Product731 p = new Product731(pa.optJSONObject(i));
                products.add(p);
            }
        }

        JSONArray cp = obj.optJSONArray("coupons");
        if (cp != null && cp.length() > 0) {
            this.coupons = new ArrayList<Coupon>();
            // A coupon slot that is not an object makes getJSONObject throw JSONException out of
            // the constructor. Each coupon is rebuilt from its element's JSON text, because Coupon
            // takes a String.
            for (int i = 0; i < cp.length(); i++) {
                Coupon p = new Coupon(cp.getJSONObject(i).toString());
                coupons.add(p);
            }
        }

    }

    public double getTotalPrice() {
        return this.totalPrice;
    }


    public double getRealTotalPrice() {
        return this.realTotalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element by its runtime type, so Coupon and Product731 must be
        // types a Parcel can write. A null list comes back as null from readArrayList.
        dest.writeList(coupons);
        dest.writeList(products);
        dest.writeLong(createTime);
        dest.writeString(invoiceContent);
        dest.writeString(invoiceTitle);
        dest.writeString(orderNo);
        dest.writeDouble(totalPrice);
        dest.writeDouble(realTotalPrice);
        dest.writeString(payInfo);
        dest.writeString(receiverAdrs);
        dest.writeString(receiverId);
        dest.writeString(receiverPhone);
        dest.writeString(shipInfo);
        dest.writeString(soid);
        dest.writeInt(status);
        dest.writeInt(isDeliverEditable);
        dest.writeParcelable(dealer, 0);
        dest.writeParcelable(saler, 0);
        dest.writeString(deliverDate);
        dest.writeString(deliverMan);
        dest.writeString(deliverMobile);
        dest.writeLong(endDate);
        dest.writeString(arrivalDate);
        dest.writeString(inviter);
        dest.writeString(remark);
        dest.writeString(reviewed);
        dest.writeString(defaultDeliverMan);
    }

    public static final Creator<M731Response> CREATOR = new Creator<M731Response>() {

        @Override
        public M731Response createFromParcel(Parcel source) {
            return new M731Response(source);
        }

        @Override
        public M731Response[] newArray(int size) {
            return new M731Response[size];
        }
    };

    public M731Response(Parcel p) {
        // The class loaders let the parcel find the element classes when it rebuilds the lists and
        // the two members. The reads follow writeToParcel field for field.
        coupons = p.readArrayList(Coupon.class.getClassLoader());
        products = p.readArrayList(Product731.class.getClassLoader());
        createTime = p.readLong();
        invoiceContent = p.readString();
        invoiceTitle = p.readString();
        orderNo = p.readString();
        totalPrice = p.readDouble();
        realTotalPrice = p.readDouble();
        payInfo = p.readString();
        receiverAdrs = p.readString();
        receiverId = p.readString();
        receiverPhone = p.readString();
        shipInfo = p.readString();
        soid = p.readString();
        status = p.readInt();
        isDeliverEditable = p.readInt();
        dealer = p.readParcelable(Member731.class.getClassLoader());
        saler = p.readParcelable(Member731.class.getClassLoader());
        deliverDate = p.readString();
        deliverMan = p.readString();
        deliverMobile = p.readString();
        endDate = p.readLong();
        arrivalDate = p.readString();
        inviter = p.readString();
        remark = p.readString();
        reviewed = p.readString();
        defaultDeliverMan = p.readString();
    }

    public String getOrderInfoNo() {
        return orderInfoNo;
    }

    public void setOrderInfoNo(String no) {
        this.orderInfoNo = no;
    }
}
