/*
 * Holds one member record as a JSON object, plus a separate list of UserAddress objects parsed
 * from its addresses array. getInstance reads the first item of a customers array text, and toJSON
 * writes a copy of the object, with addresses rebuilt from the list, inside a one-item array, so
 * the two round-trip. Every getter and setter goes through get and set on that one object, so keys
 * with no accessor here stay untouched. The address list and the addresses key stay apart until
 * toJSON, so edits to the list reach the JSON only there.
 */
package net.zenvotro.component.usermgr;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息, 即登录类协议返回的 "customer" 数组的第一项. 本地以 toJSON 的结果(一项的数组)保存.
 * 字段都放在 JSON 对象里, 因此服务器下发的其它键在保存和上传(412)时原样保留.
 */
public class WinUserInfo {

    private static final String ID = "customerId";
    private static final String PASSWORD = "password";
    private static final String MOBILE = "mobile";
    private static final String EMAIL = "email";
    private static final String NICK_NAME = "nickName";
    private static final String USER_NAME = "userName";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String HEAD_PIC = "headPic";
    private static final String CARD_NO = "cardNo";
    private static final String TOTAL_POINTS = "totalPoints";
    private static final String MONTH_POINTS = "monthPoints";
    private static final String CUSTOMER_TYPE = "customerType";
    private static final String AP_FLAG = "apFlag";
    private static final String AP_ROUTINE_FLAG = "apRoutineFlag";
    private static final String TITLE = "title";
    private static final String ORG_TAG = "tag";
    private static final String BRAND_CODE = "brandCode";
    private static final String PROVINCE = "province";
    private static final String PROVINCE_ID = "provinceId";
    private static final String CITY = "city";
    private static final String CITY_ID = "cityId";
    private static final String ADDRESS = "address";
    private static final String CONTACT = "contact";
    private static final String SUPERIOR = "superior";
    private static final String TRAINER = "trainer";
    private static final String UNIVERSITY = "custUniversity";
    private static final String COLLEGE = "custCollege";
    private static final String MAJORS = "custMajors";
    private static final String ENTER_YEAR = "custEnterYear";
    private static final String PRE_BIRTH = "preBirth";
    private static final String BUSINESS_TYPE = "businessType";
    private static final String WEBURL = "weburl";
    private static final String IS_FIRST = "isFirst";
    private static final String ADDRESSES = "addresses";

    /**
     * Backing store for every field. In the private constructor it is the parsed object itself,
     * not a copy, so setters change that object.
     */
    private JSONObject mJson;
    /**
     * Parsed once at construction. The addresses key inside mJson is not updated when this list
     * changes; toJSON overwrites it.
     */
    private List<UserAddress> mAddresses = new ArrayList<UserAddress>();

    public WinUserInfo() {
        mJson = new JSONObject();
    }

    private WinUserInfo(JSONObject json) {
        mJson = json;
        JSONArray addresses = json.optJSONArray(ADDRESSES);
        // A missing or non-array addresses key gives an empty list. Items that are not objects are
        // skipped, so list positions can differ from array positions.
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            JSONObject address = addresses.optJSONObject(i);
            if (address != null) {
                mAddresses.add(new UserAddress(address));
            }
        }
    }

    /**
     * @param customers customer 数组的 JSON 文本, 取第一项; 为空或无法解析时返回空的会员信息
     */
    public static WinUserInfo getInstance(Context context, String customers) {
        // Empty text, an empty array, a first item that is not an object and a parse failure all
        // end in an empty record, never null.
        if (!TextUtils.isEmpty(customers)) {
            try {
                JSONArray array = new JSONArray(customers);
                if (array.length() > 0) {
                    return new WinUserInfo(array.getJSONObject(0));
                }
            } catch (JSONException e) {
                WinLog.e(e);
            }
        }
        return new WinUserInfo();
    }

    /**
     * @return 只含这一项的 customer 数组, getInstance 可读回
     */
    public static JSONArray toJSON(WinUserInfo info) {
        JSONArray array = new JSONArray();
        try {
            // Copies mJson through its text, so adding the addresses key leaves the stored object
            // unchanged. The server's key is replaced by the current list: a record read with two
            // addresses, one of them since removed from the list, is written with one.
            JSONObject json = new JSONObject(info.mJson.toString());
            JSONArray addresses = new JSONArray();
            for (UserAddress address : info.mAddresses) {
                addresses.put(address.toJSON());
            }
            json.put(ADDRESSES, addresses);
            array.put(json);
        } catch (JSONException e) {
            WinLog.e(e);
        }
        return array;
    }

    /**
     * A missing key or a JSON null gives null. Any other value comes back as its string, numbers
     * and booleans included: totalPoints 120 gives "120".
     */
    private String get(String key) {
        return mJson.isNull(key) ? null : mJson.optString(key);
    }

    /**
     * With org.json, putting a null value removes the key, so after setting null the getter
     * returns null.
     */
    private void set(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            WinLog.e(e);
        }
    }

    /**
     * 姓名, 性别, 生日及默认地址(没有默认时取最后一个)的省, 市, 详细地址, 邮编都已填写
     */
    public boolean isProfileComplete() {
        UserAddress address = null;
        // Takes the first address marked default, or else the last one. With A, B (default) and C
        // it picks B; with none marked it picks C. With no addresses, address stays null and the
        // profile counts as incomplete.
        for (UserAddress a : mAddresses) {
            address = a;
            if (a.isDefault()) {
                break;
            }
        }
        return address != null && !TextUtils.isEmpty(getLastName()) && !TextUtils.isEmpty(getGender())
                && !TextUtils.isEmpty(getBirthday()) && !TextUtils.isEmpty(address.getProvinceId())
                && !TextUtils.isEmpty(address.getCityId()) && !TextUtils.isEmpty(address.getAddress1())
                && !TextUtils.isEmpty(address.getZip());
    }

    /**
     * @return 地址列表, 没有地址时为空列表
     */
    public List<UserAddress> getAddresses() {
        // The live list, not a copy, so changes to it appear in the next toJSON.
        return mAddresses;
    }

    public void setAddresses(List<UserAddress> addresses) {
        // Null becomes an empty list, so mAddresses is never null; a given list is kept as is, not
        // copied.
        mAddresses = addresses != null ? addresses : new ArrayList<UserAddress>();
    }

    public String getId() {
        return get(ID);
    }

    public void setId(String id) {
        set(ID, id);
    }

    public String getPassword() {
        return get(PASSWORD);
    }

    public void setPassword(String password) {
        set(PASSWORD, password);
    }

    public String getMobileNum() {
        return get(MOBILE);
    }

    public void setMobileNum(String mobile) {
        set(MOBILE, mobile);
    }

    /**
     * @return 登录账号, 即手机号
     */
    public String getUsr() {
        return getMobileNum();
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public void setEmail(String email) {
        set(EMAIL, email);
    }

    public String getNickName() {
        return get(NICK_NAME);
    }

    public void setNickName(String nickName) {
        set(NICK_NAME, nickName);
    }

    public String getUserName() {
        return get(USER_NAME);
    }

    public void setUserName(String userName) {
        set(USER_NAME, userName);
    }

    public String getFirstName() {
        return get(FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        set(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return get(LAST_NAME);
    }

    public void setLastName(String lastName) {
        set(LAST_NAME, lastName);
    }

    /**
     * @return "Mr" 或 "Mrs"
     */
    public String getGender() {
        return get(GENDER);
    }

    public void setGender(String gender) {
        set(GENDER, gender);
    }

    public String getBirthday() {
        return get(BIRTHDAY);
    }

    public void setBirthday(String birthday) {
        set(BIRTHDAY, birthday);
    }

    public String getHeadPic() {
        return get(HEAD_PIC);
    }

    public void setHeadPic(String headPic) {
        set(HEAD_PIC, headPic);
    }

    public String getCardNo() {
        return get(CARD_NO);
    }

    public void setCardNo(String cardNo) {
        set(CARD_NO, cardNo);
    }

    /**
     * The points, type, flag, pre-birth, business type, web URL and first-login values have no
     * setters; they come only from the parsed record and pass through toJSON unchanged.
     */
    public String getTotalPoints() {
        return get(TOTAL_POINTS);
    }

    public String getMonthPoints() {
        return get(MONTH_POINTS);
    }

    public String getCustomerType() {
        return get(CUSTOMER_TYPE);
    }

    public String getApFlag() {
        return get(AP_FLAG);
    }

    public String getApRoutineFlag() {
        return get(AP_ROUTINE_FLAG);
    }

    public String getTitle() {
        return get(TITLE);
    }

    public void setTitle(String title) {
        set(TITLE, title);
    }

    public void setTag(String tag) {
        set(ORG_TAG, tag);
    }

    public void setBrandCode(String brandCode) {
        set(BRAND_CODE, brandCode);
    }

    public String getProvince() {
        return get(PROVINCE);
    }

    public void setProvince(String province) {
        set(PROVINCE, province);
    }

    public String getProvinceId() {
        return get(PROVINCE_ID);
    }

    public void setProvinceId(String provinceId) {
        set(PROVINCE_ID, provinceId);
    }

    public String getCity() {
        return get(CITY);
    }

    public void setCity(String city) {
        set(CITY, city);
    }

    public String getCityId() {
        return get(CITY_ID);
    }

    public void setCityId(String cityId) {
        set(CITY_ID, cityId);
    }

    public String getAddress() {
        return get(ADDRESS);
    }

    public void setAddress(String address) {
        set(ADDRESS, address);
    }

    public String getContact() {
        return get(CONTACT);
    }

    public void setContact(String contact) {
        set(CONTACT, contact);
    }

    public String getSuperior() {
        return get(SUPERIOR);
    }

    public void setSuperior(String superior) {
        set(SUPERIOR, superior);
    }

    public String getTrainer() {
        return get(TRAINER);
    }

    public void setTrainer(String trainer) {
        set(TRAINER, trainer);
    }

    public String getCustUniversity() {
        return get(UNIVERSITY);
    }

    public void setCustUniversity(String university) {
        set(UNIVERSITY, university);
    }

    public String getCustCollege() {
        return get(COLLEGE);
    }

    public void setCustCollege(String college) {
        set(COLLEGE, college);
    }

    public String getCustMajors() {
        return get(MAJORS);
    }

    public void setCustMajors(String majors) {
        set(MAJORS, majors);
    }

    public String getCustEnterYear() {
        return get(ENTER_YEAR);
    }

    public void setCustEnterYear(String enterYear) {
        set(ENTER_YEAR, enterYear);
    }

    /**
     * @return 预产期
     */
    public String getPreBirth() {
        return get(PRE_BIRTH);
    }

    public String getBusinessType() {
        return get(BUSINESS_TYPE);
    }

    public String getWeburl() {
        return get(WEBURL);
    }

    /**
     * @return 首次登录标记, 与组名相同时先进入引导页
     */
    public String getIsFirst() {
        return get(IS_FIRST);
    }
}
