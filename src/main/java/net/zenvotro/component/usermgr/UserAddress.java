/*
 * Holds one address, read from a JSON object and written back by toJSON under the same keys. The
 * ids, name and mobile are set only from JSON, while the address, region, zip and default flag
 * also have setters, so an edited address keeps its ids when it is sent back.
 */
package net.zenvotro.component.usermgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员的一个收货地址, 对应 customer 中 "addresses" 数组的一项.
 */
public class UserAddress {

    private static final String CUSTOMER_ID = "customerId";
    private static final String ADDRESS_ID = "addressId";
    private static final String ADDRESS1 = "address1";
    private static final String LAST_NAME = "lastName";
    private static final String PROVINCE_ID = "provinceId";
    private static final String CITY_ID = "cityId";
    private static final String ZIP = "zip";
    private static final String MOBILE = "mobile";
    private static final String IS_DEFAULT = "isDefault";

    private String mCustomerId;
    private String mAddressId;
    private String mAddress1;
    private String mLastName;
    private String mProvinceId;
    private String mCityId;
    private String mZip;
    private String mMobile;
    private boolean mIsDefault;

    /**
     * Leaves all text fields null and the flag false, so toJSON on it gives just
     * {"isDefault":false}.
     */
    public UserAddress() {
    }

    /**
     * 缺少的键保持 null(isDefault 为 false)
     */
    public UserAddress(JSONObject json) {
        // optString turns numbers into text, so "provinceId":110 is stored as "110".
        mCustomerId = json.optString(CUSTOMER_ID, null);
        mAddressId = json.optString(ADDRESS_ID, null);
        mAddress1 = json.optString(ADDRESS1, null);
        mLastName = json.optString(LAST_NAME, null);
        mProvinceId = json.optString(PROVINCE_ID, null);
        mCityId = json.optString(CITY_ID, null);
        mZip = json.optString(ZIP, null);
        mMobile = json.optString(MOBILE, null);
        // A missing key, or a value that cannot be read as a boolean, gives false.
        mIsDefault = json.optBoolean(IS_DEFAULT, false);
    }

    /**
     * null 的字段不写出
     */
    public JSONObject toJSON() throws JSONException {
        // Builds a new object on each call, so editing the result does not change this address.
        JSONObject json = new JSONObject();
        json.put(CUSTOMER_ID, mCustomerId);
        json.put(ADDRESS_ID, mAddressId);
        json.put(ADDRESS1, mAddress1);
        json.put(LAST_NAME, mLastName);
        json.put(PROVINCE_ID, mProvinceId);
        json.put(CITY_ID, mCityId);
        json.put(ZIP, mZip);
        json.put(MOBILE, mMobile);
        // The flag is a primitive, so it is always written, while null text fields drop out.
        json.put(IS_DEFAULT, mIsDefault);
        return json;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getAddressId() {
        return mAddressId;
    }

    public String getAddress1() {
        return mAddress1;
    }

    /**
     * Each setter replaces one field; setting it to null removes its key from the next toJSON.
     */
    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(String provinceId) {
        mProvinceId = provinceId;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    public String getMobile() {
        return mMobile;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
}
