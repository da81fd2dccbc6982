package net.zenvotro.component.libadapter.wincontact;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Kinds of a contact's attribute: the MIME types of the device contacts' data rows.
 */
public final class ContactMimeType {

    public static final String PHONE = Phone.CONTENT_ITEM_TYPE;

    public static final String EMAIL = Email.CONTENT_ITEM_TYPE;

    private ContactMimeType() {
    }
}
