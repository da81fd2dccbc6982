/*
 * Parses a JSON response text into fields: an address book, lists of coupons, products, dealers
 * and payments, shipping info, and several price and point totals. Callers use the empty
 * constructor, call instance with the response text, and then read the results through the
 * getters. Nested objects and arrays are read as JSON text with getString and passed to each
 * element type's own parser. Parse errors are logged, not thrown. getAllPoint sums product points,
 * so it needs the product list to have been parsed or set first.
 */
package net.zenvotro.component.protocol.datamodle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M106Respone {

	private final static String TAG = M106Respone.class.getSimpleName();
	
	private AddressBook addressBook;  
	private ArrayList<Coupon> coupons; 
	private List<ProdInfo> prodInfos; 
	private List<DealerInfo> dealerinfos;
	private ShipInfo shipInfo;  
	private List<PayInfo> payInfos; 
	/**
	 * Money and point totals are kept as the raw strings from the response and are never turned
	 * into numbers here.
	 */
	private String totalProdPrice; 
	private String orderTotalPoint;
	private String orderTotalPrice;
	private String totalPrice;
	private String shipPrice;
	
	public M106Respone() {}

	public AddressBook getAddressBook() {
		return addressBook;
	}

	public void setAddressBook(AddressBook addressBook) {
		this.addressBook = addressBook;
	}

	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<Coupon> coupons) {
		this.coupons = coupons;
	}

	public List<ProdInfo> getProdInfos() {
		return prodInfos;
	}
	
	public List<DealerInfo> getDealerinfos() {
		return dealerinfos;
	}

	public void setDealerinfos(List<DealerInfo> dealerinfos) {
		this.dealerinfos = dealerinfos;
	}

	public void setProdInfos(List<ProdInfo> prodInfos) {
		this.prodInfos = prodInfos;
	}

	public ShipInfo getShipInfo() {
		return shipInfo;
	}

	public void setShipInfo(ShipInfo shipInfo) {
		this.shipInfo = shipInfo;
	}

	public List<PayInfo> getPayInfos() {
		return payInfos;
	}

	public void setPayInfos(List<PayInfo> payInfos) {
		this.payInfos = payInfos;
	}

	public String getTotalProdPrice() {
		return totalProdPrice;
	}

	public void setTotalProdPrice(String totalProdPrice) {
		this.totalProdPrice = totalProdPrice;
	}

	public String getOrderTotalPoint() {
		return orderTotalPoint;
	}

	public void setOrderTotalPoint(String orderTotalPoint) {
		this.orderTotalPoint = orderTotalPoint;
	}

	public String getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public void setOrderTotalPrice(String orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}
	
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public static String getTag() {
		return TAG;
	}
	

	public String getShipPrice() {
		return shipPrice;
	}

	public void setShipPrice(String shipPrice) {
		this.shipPrice = shipPrice;
	}

	/**
	 * Adds the getPoint value of each product: points 2, 0 and 5 give 7, and an empty list gives
	 * 0. prodInfos must be non-null first, which holds only after instance found a products key or
	 * setProdInfos was called.
	 */
	public int getAllPoint() {
		
		int allPoint = 0;
		for (ProdInfo prodItem : prodInfos) {
			allPoint += prodItem.getPoint();
		}
		
		return allPoint;
	}

	/**
	 * Fills only the fields whose keys appear in strRespone. Absent keys leave earlier values in
	 * place, so calling this twice merges the two results. A JSONException at any step is logged
	 * and stops parsing at that point, which keeps the fields already set and leaves the later
	 * ones untouched.
	 */
	public void instance(String strRespone) {
		
		try {
			JSONObject jsonRespone = new JSONObject(strRespone);
			
			if (jsonRespone.has("addressBook")) {
				
				addressBook = new AddressBook();
				addressBook.instance(jsonRespone.getString("addressBook"));
			}
			
			if (jsonRespone.has("coupons")) {
				
				coupons = new ArrayList<Coupon>();
				// getString returns the array's JSON text, which is parsed again here. Each
				// element's text is then handed to its type's parser, and the same pattern repeats
				// for products, dealers and payments.
				JSONArray couponArray = new JSONArray(jsonRespone.getString("coupons"));
				
				for (int i=0; i<couponArray.length(); i++) {

					Coupon cou = new Coupon(couponArray.getString(i));
					if (null != cou) {
						coupons.add(cou);
					}
				}
			}
			
			if (jsonRespone.has("products")) {
				
				prodInfos = new ArrayList<ProdInfo>();
				JSONArray prodInfoArray = new JSONArray(jsonRespone.getString("products"));
				for (int i = 0; i < prodInfoArray.length(); i++) {
					
					ProdInfo prodInfo = new ProdInfo();
					prodInfo.instance(prodInfoArray.getString(i));
					
					if (null != prodInfo) {
						prodInfos.add(prodInfo);
					}
				}
			}
			
			if (jsonRespone.has("dealerinfo")) {
				
				dealerinfos = new ArrayList<DealerInfo>();
				JSONArray dealerinfoArray = new JSONArray(jsonRespone.getString("dealerinfo"));
				for (int i = 0; i < dealerinfoArray.length(); i++) {
					
					DealerInfo dealerInfo = new DealerInfo();
					dealerInfo.instance(dealerinfoArray.getString(i));
					
					if (null != dealerInfo) {
						dealerinfos.add(dealerInfo);
					}
				}
			}

			if (jsonRespone.has("shipInfo")) {

				// shipInfo is created whenever the key exists. For an empty value, callers
				// therefore get a non-null ShipInfo whose fields were never filled.
				shipInfo = new ShipInfo();

				String strShipInfo = jsonRespone.getString("shipInfo");

				// 可能是一个空的字符串
				// {
				// "result":"OK",
				// "returninfo":"success",
				// "dealerinfo":[],
				// "addressBook":{},
				// "shipInfo":"",
				// "totalProdPrice":"1.0",
				// "orderTotalPrice":"1.0",
				// "totalPrice":"4.0",
				// "payInfo":[]
				// }
				if (!TextUtils.isEmpty(strShipInfo)) {
					shipInfo.instance(strShipInfo);
				}
			}

			// Each list is rebuilt from scratch whenever its key is present, so an empty JSON
			// array yields an empty list rather than null.
			if (jsonRespone.has("shipPrice")) {
				shipPrice = jsonRespone.getString("shipPrice");
			}
			
			if (jsonRespone.has("payInfo")) {
				
				payInfos = new ArrayList<PayInfo>();
				JSONArray payInfoArray = new JSONArray(jsonRespone.getString("payInfo"));
				for (int i = 0; i < payInfoArray.length(); i++) {
					
					PayInfo payInfo = new PayInfo();
					payInfo.instance(payInfoArray.getString(i));
					
					if (null != payInfo) {
						payInfos.add(payInfo);
					}
				}
			}
			
			if (jsonRespone.has("totalProdPrice")) {
				totalProdPrice = jsonRespone.getString("totalProdPrice");
			}
			
			if (jsonRespone.has("orderTotalPoint")) {
				orderTotalPoint = jsonRespone.getString("orderTotalPoint");
			}
			
			if (jsonRespone.has("orderTotalPrice")) {
				orderTotalPrice = jsonRespone.getString("orderTotalPrice");
			}
			
			if (jsonRespone.has("totalPrice")) {
				totalPrice = jsonRespone.getString("totalPrice");
			}

		} catch (JSONException e) {
			WinLog.e(e);
		}
	}
}
