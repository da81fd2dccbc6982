/*
 * Sends protocol 762 as a GET that changes an order's state. Every constructor sets customerid,
 * orderno and opertype. Each variant then fills a different subset of optional fields: a cancel
 * reason, delivery details, location, an extra fee, or a ticket URL and mobile. getRequestInfo
 * always writes the three core keys and each optional key only when its field is set, so the
 * constructor chosen decides the shape of the body.
 */
package net.zenvotro.component.protocol.p7xx;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改变订单信息
 */
public class WinProtocol762 extends WinProtocolBase {

	private String orderNo;

	private String customerId;

	private String reason;

	private String deliverMan;

	private String deliverDate;

	private int opertype;
	private String longitude;
	private String latitude;
	private String locationAccuracy;
	private String coordinateType;
    /**
     * Boxed so that null can mean no fee; getRequestInfo only sends it when it is above zero.
     */
    private Double otherTotal;
    private String tickerURL;
    private String mobile;

	/**
	 * Operation codes 1 to 5 intended to be passed as opertype; this class never reads them
	 * itself.
	 */
	public final static int ORDER_STATUS_OPERATE_BUYER_DELETE = 1;
	public final static int ORDER_STATUS_OPERATE_SELLER_DELETE = 2;
	public final static int ORDER_STATUS_OPERATE_SEELER_CONFIRM = 3;
	public final static int ORDer_STATUS_OPERATE_BUYER_RECEIVE = 4;
    public final static int ORDer_STATUS_OPERATE_BUYER_RECEIVE_OK = 5;

	/**
	 * 用户删除
	 * 
	 * @param context
	 * @param orderNo
	 * @param opertype
	 */
	public WinProtocol762(Context context, String customerid, String orderNo,
			int opertype) {
		super(context);
		PROTOCOL_ID = 762;

		// Only the three core keys are sent for this variant.
		this.customerId = customerid;
		this.orderNo = orderNo;
		this.opertype = opertype;

	}
	
	/**
	 * 用户收货修改配送费
	 * 
	 * @param context
	 * @param orderNo
	 * @param opertype
	 */
	public WinProtocol762(Context context, String customerid, String orderNo,
			int opertype,Double otherTotal) {
		super(context);
		PROTOCOL_ID = 762;

		this.customerId = customerid;
		this.orderNo = orderNo;
		this.opertype = opertype;
        // Only a positive fee adds otherTotal to the body, and no location is sent with this
        // variant.
        this.otherTotal = otherTotal;
	}

	/**
	 * 生产商取消订单
	 * 
	 * @param context
	 * @param orderNo
	 * @param opertype
	 * @param reason
	 * @param longitude
	 * @param latitude
	 * @param locationAccuracy
	 * @param coordinateType
	 */
	public WinProtocol762(Context context, String customerid, String orderNo,
			int opertype, String reason, String longitude, String latitude,
			String locationAccuracy, String coordinateType) {
		super(context);
		PROTOCOL_ID = 762;

		this.customerId = customerid;
		this.orderNo = orderNo;
		this.opertype = opertype;
		// The cancel variant sends a reason plus location, while deliverMan, deliverDate and
		// otherTotal stay null.
		this.reason = reason;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationAccuracy = locationAccuracy;
		this.coordinateType = coordinateType;

	}

	/**
	 * 生产商确认订单
	 * 
	 * @param context
	 * @param orderNo
	 * @param opertype
	 * @param deliverMan
	 * @param deliverDate
	 * @param longitude
	 * @param latitude
	 * @param locationAccuracy
	 * @param coordinateType
	 */
	public WinProtocol762(Context context, String customerid, String orderNo,
			int opertype, String deliverMan, String deliverDate,
			String longitude, String latitude, String locationAccuracy, String coordinateType) {
		super(context);
		PROTOCOL_ID = 762;

		this.customerId = customerid;
		this.orderNo = orderNo;
		this.opertype = opertype;
		// The confirm variant sends the delivery man and date plus location, without a reason or
		// fee.
		this.deliverMan = deliverMan;
		this.deliverDate = deliverDate;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationAccuracy = locationAccuracy;
		this.coordinateType = coordinateType;

	}

    /**
     * Combines a fee with location fields. Reason, delivery details, ticket URL and mobile stay
     * null and are not sent.
     */
    public WinProtocol762(Context context, String customerid, String orderNo,
                          int opertype, Double otherTotal, String longitude, String latitude,
                          String locationAccuracy, String coordinateType) {
        super(context);
        PROTOCOL_ID = 762;
        this.otherTotal = otherTotal;
        this.customerId = customerid;
        this.orderNo = orderNo;
        this.opertype = opertype;

        this.longitude = longitude;
        this.latitude = latitude;
        this.locationAccuracy = locationAccuracy;
        this.coordinateType = coordinateType;

    }

    /**
     * 用户收货确认
     * @param tickerURL
     * @param mobile
     * @param context
     * @param customerid
     * @param orderNo
     * @param opertype
     * @param longitude
     * @param latitude
     * @param locationAccuracy
     * @param coordinateType
     */
    public WinProtocol762(String tickerURL,
                          String mobile,Context context, String customerid, String orderNo,
                          int opertype, String longitude, String latitude,
                          String locationAccuracy, String coordinateType) {
        // Unlike the other constructors, this one takes tickerURL and mobile before the Context.
        super(context);
        PROTOCOL_ID = 762;

        this.customerId = customerid;
        this.orderNo = orderNo;
        this.opertype = opertype;

        this.longitude = longitude;
        this.latitude = latitude;
        this.locationAccuracy = locationAccuracy;
        this.coordinateType = coordinateType;
        this.tickerURL = tickerURL;
        this.mobile = mobile;

    }


	@Override
	public void onResult(int reqCode, Response response, String extra) {
	}

	@Override
	public String getRequestInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("customerid", customerId);
			jsonObject.put("orderno", orderNo);
			// opertype is put as a JSON number rather than a string, for example {"opertype":3}.
			jsonObject.put("opertype", opertype);
			// The fee is formatted to two decimals as a string, so 12.5 becomes "12.50". Null,
			// zero or negative values leave the key out.
			if (otherTotal != null && otherTotal > 0.00) {
				jsonObject.put("otherTotal", String.format("%1$.2f", otherTotal));
			}
			
			// Each optional field below is added only when non-null, so a constructor that never
			// set it produces no key.
			if (reason != null)
				jsonObject.put("reason", reason);
			if (deliverMan != null)
				jsonObject.put("deliverMan", deliverMan);
			if (deliverDate != null)
				jsonObject.put("deliverDate", deliverDate);
			if (longitude != null)
				jsonObject.put("longitude", longitude);
			if (latitude != null)
				jsonObject.put("latitude", latitude);
			if (locationAccuracy != null)
				jsonObject.put("locationAccuracy", locationAccuracy);
			if (coordinateType != null)
				jsonObject.put("coordinateType", coordinateType);
            if (tickerURL != null)
                jsonObject.put("tickerURL", tickerURL);
            // The mobile field is sent under the key mposmobile.
            if (mobile != null)
                jsonObject.put("mposmobile", mobile);
		} catch (JSONException e) {
			WinLog.e(e);
		}
		// On a JSONException the keys put so far are returned.
		return jsonObject.toString();
	}

	@Override
	public int getProtocalType() {

		return GET;
	}

}
