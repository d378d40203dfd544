/*
 * Implements the contact lookups against the old Contacts.People and Contacts.Phones tables:
 * people come from one query on People, and each person's numbers come from separate queries on
 * Phones.
 */
package com.dordeza.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.HashSet;

public class GetContactStringEarlierThanAPI5 extends GetContactStringAbstract{

	@Override
	public String onGetSelectName(Cursor mcursor) {
		String name=null;
		// Throws if the cursor lacks the name column.
		int name_index=mcursor.getColumnIndexOrThrow(getDisplayName());
		name=mcursor.getString(name_index);
		return name;
	}

	@Override
	public String getContacId() {
		return Contacts.People._ID;
	}

	@Override
	public String getContacNumber() {
		return Contacts.Phones.NUMBER;
	}

	@Override
	public String getLookupName() {
		return Contacts.People.NAME;
	}

	@Override
	public Cursor onGetContacts(Context mContext) {
		ContentResolver cr = mContext.getContentResolver();
		// All columns, no filter, the provider's default order.
		return cr.query(getContactUri(), null, null, null, null);
	}

	@Override
	public Uri getContactUri() { 
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public String getDisplayName() {
		return Contacts.People.NAME;
	}

	/**
	 * Reads the current row's People._ID and queries Phones once per type from TYPE_HOME to
	 * TYPE_WORK, keeping the numbers ChooseRule accepts. The HashSet drops duplicates and does not
	 * keep query order, so index 0 of the result is not always the first number found. Returns
	 * null only for a null cursor; a person with no valid number gets an empty array.
	 */
	@Override
	public String[] onGetSelectNumber(final Context context, final Cursor cursor,String name) {
		String[] phones= null;
		if (cursor != null){
			ContentResolver cr = context.getContentResolver();
			Uri uri=Contacts.Phones.CONTENT_URI;
			String projection[] = {Contacts.Phones.NUMBER};
			int j=0;
			HashSet<String> mePhoneList = new HashSet<String>();
			for (int k=Contacts.Phones.TYPE_HOME;k<=Contacts.Phones.TYPE_WORK;k++)
			{    
				// The selection fixes both the type and the person id, and the id comes from the
				// cursor's current row, so the caller must position the cursor first.
				String selection=Contacts.Phones.TYPE+"="+k
				+" AND "+"person"
				+"="
				+cursor.getString(cursor.getColumnIndex(getContactId()));
				Cursor phone=cr.query(uri, projection, selection, null, null);
				while (phone.moveToNext()) {
					String PhoneContacNumber = phone.getString(phone.getColumnIndex(getContacNumber())); 
					PhoneContacNumber = ChooseRule(PhoneContacNumber); 
					if(PhoneContacNumber!=null){
						mePhoneList.add(PhoneContacNumber); 
						j++;
					} 
				}  

				phone.close();  
			} 
			phones = mePhoneList.toArray(new String[]{});
		}
		return phones;
	}

	@Override
	public String getContactId() { 
		return Contacts.People._ID;
	}

	@Override
	public String[] getContacNumberByContactId(Context mContext,
			String phoneNumber) { 
		return null;
	}

	@Override
	public Uri getContentUri() {  
		return Contacts.People.CONTENT_URI;
	}

}
