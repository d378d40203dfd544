/*
 * Supplies the ContactsContract URIs and column names the abstract contact reader asks for, and
 * implements its queries for contacts and phone numbers. onGetContacts returns a cursor over
 * contacts in visible groups. For a row of that cursor, onGetSelectName reads the display name,
 * and onGetSelectNumber queries the phone table by that row's contact ID, passes each number
 * through ChooseRule and returns the distinct results. The caller owns the contacts cursor and
 * must position it on a row before asking for a name or numbers.
 */
package com.dordeza.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.HashSet;
import java.util.Set;

public class GetContactStringLaterThanAPI5 extends GetContactStringAbstract {
    @Override
    public Uri getContactUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    public String getDisplayName() {
        return Contacts.DISPLAY_NAME;
    }

    @Override
    public String getContactId() {
        return Contacts._ID;
    }

    @Override
    public Uri getContentUri() {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    }

    /**
     * This is the phone table's column that points back to a contact, unlike getContactId, which
     * is the contacts table's own key.
     */
    @Override
    public String getContacId() {
        return Phone.CONTACT_ID;
    }

    @Override
    public String getContacNumber() {
        // DATA1 is the phone table's number column.
        return Phone.DATA1;
    }

    /**
     * This is the same column as getDisplayName.
     */
    @Override
    public String getLookupName() {
        return ContactsContract.Contacts.DISPLAY_NAME;
    }

    @Override
    public String[] getContacNumberByContactId(Context context, String contactId) {
        return null;
    }

    @Override
    public Cursor onGetContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        
        String where = Contacts.IN_VISIBLE_GROUP + " = '1'"; // 只查询可见分组中的联系人
        
        Uri contact = getContactUri();
        // A null projection returns every column, so the HAS_PHONE_NUMBER and _ID columns read
        // later are present. A null sort order leaves the row order to the provider.
        String[] projections = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        return cr.query(contact ,projections, where, selectionArgs , sortOrder);
    }

    @Override
    public String onGetSelectName(Cursor cursor) {
        String username = null;
        // A null cursor gives a null name.
        if (cursor == null) {
            return username;
        }
        try {
            // This throws if the column is missing or the cursor is not on a row; both are logged
            // and give null.
            int column = cursor.getColumnIndexOrThrow(getDisplayName());
            username = cursor.getString(column);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return username;
    }
    @Override
    public  String[] onGetSelectNumber(Context context, Cursor cursor , String username) {
        // The result is null for a null cursor or a contact without a phone flag, and empty when
        // every number is rejected by ChooseRule.
        String [] numberS = null;
        if (cursor == null) {
            return numberS;
        }
        
        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));  
        boolean hasNumber = false;
        if (hasPhoneNumber > 0) {  
            hasNumber = true;
        } else {                               
            hasNumber = false;
        }
        if (hasNumber) {
            ContentResolver mContentResolver = context.getContentResolver();
            Uri uri = getContentUri();
            // Phone rows are matched by the contact ID of the cursor's row, so a contact with the
            // same name contributes none of its numbers.
            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + "?";
            String contactId = cursor.getString(cursor.getColumnIndex(getContactId()));
            String[] whereParameters = new String[] {contactId};
            Cursor phoneCursor = mContentResolver.query(uri, null, where, whereParameters, null);
            
            // The HashSet drops repeated numbers and has no defined order, so index 0 of the
            // result is not necessarily the first stored number.
            Set<String> setNum = new HashSet<String>();
            int duoFind = 0;
            //先查询是否有多个结果
            while (phoneCursor.moveToNext()) {                        
                String strPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(getContacNumber()));
                // A null result from ChooseRule drops that number.
                strPhoneNumber = ChooseRule(strPhoneNumber);
                if (strPhoneNumber != null) {
                    setNum.add(strPhoneNumber);
                    duoFind ++;
                }
            }
            // Only the phone cursor is closed here; the contacts cursor stays open for the caller.
            phoneCursor.close();
            numberS = setNum.toArray(new String[0]);
          }
        return numberS;
    }
    
 }
