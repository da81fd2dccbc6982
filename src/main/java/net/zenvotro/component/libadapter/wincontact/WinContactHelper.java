package net.zenvotro.component.libadapter.wincontact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.winbase.proguard.WinUnProguard;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Writes contacts to the device contacts (needs WRITE_CONTACTS).
 */
public class WinContactHelper extends WinUnProguard {

    /**
     * Saves contact as a new device contact, without an account. Empty values are left out.
     * Phones are saved as mobile numbers, emails as work addresses. Call it off the UI thread.
     *
     * @return true when saved
     */
    public static boolean saveContact(Context context, ContactInfo contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        addData(ops, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, contact.getNickName());
        addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.TITLE, contact.getTitle());
        for (ContactAttribute attri : contact.getAttris()) {
            addData(ops, attri.getAttriType(), Data.DATA1, attri.getValue());
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            WinLog.e(e);
            return false;
        }
    }

    /**
     * Adds a data row for the raw contact inserted by ops' first operation.
     */
    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column,
            String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(column, value);
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            builder.withValue(Email.TYPE, Email.TYPE_WORK);
        }
        ops.add(builder.build());
    }
}
