package net.zenvotro.component.libadapter.wincontact;

/**
 * One value of a contact, e.g. a phone number; its kind is a ContactMimeType.
 */
public class ContactAttribute {

    private String mAttriType;

    private String mValue;

    public String getAttriType() {
        return mAttriType;
    }

    public void setAttriType(String attriType) {
        mAttriType = attriType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
