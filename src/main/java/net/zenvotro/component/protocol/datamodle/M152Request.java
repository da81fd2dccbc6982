/*
 * Holds the fields of a protocol 152 address request as plain getters and setters, with no checks
 * or defaults, so every field stays null until it is set.
 */
package net.zenvotro.component.protocol.datamodle;

/**
 * Address request of protocol 152. opType is one of MallConstants.ADDRESS_OPTYPE_* as text;
 * addressId names the address to change or delete.
 */
public class M152Request {

    private String userId;
    private String opType;
    private String addressId;
    /**
     * Area number is kept as the server's text; nothing here checks that it is numeric.
     */
    private String areaSysNo;
    private String name;
    private String phone;
    /**
     * Held apart from phone, and both are stored exactly as given with no format check.
     */
    private String mobile;
    private String address;
    /**
     * Kept as text, so leading zeros in a postal code survive.
     */
    private String zipCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * Only the opType that targets an existing address uses this, and nothing here enforces that
     * pairing.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAreaSysNo() {
        return areaSysNo;
    }

    public void setAreaSysNo(String areaSysNo) {
        this.areaSysNo = areaSysNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
