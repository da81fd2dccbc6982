/*
 * Holds one contact for WinContactHelper.saveContact: a nickname, a title and an ordered list of
 * attributes, each non-empty one becoming its own data row.
 */
package net.zenvotro.component.libadapter.wincontact;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact to save: nickname, job title and its attributes (phones, emails).
 */
public class ContactInfo {

    private String mNickName;

    private String mTitle;

    /**
     * Final and created empty, so getAttris never returns null; it hands out this live list, so
     * adding to it changes this contact.
     */
    private final List<ContactAttribute> mAttris = new ArrayList<ContactAttribute>();

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<ContactAttribute> getAttris() {
        return mAttris;
    }

    public void addAttri(ContactAttribute attri) {
        mAttris.add(attri);
    }
}
