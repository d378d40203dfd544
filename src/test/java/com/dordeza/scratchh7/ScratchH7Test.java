package com.dordeza.scratchh7;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Button;

import com.dordeza.R;
import com.dordeza.contacts.ContactsListActivity;
import com.dordeza.makemoney.KcContactsSelectActivity;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class ScratchH7Test extends AppTestBase {
	String names(android.app.ListActivity a) {
		String s = "";
		for (int i = 0; i < a.getListAdapter().getCount(); i++) s += ((Map<String, String>) a.getListAdapter().getItem(i)).get("Name") + ",";
		return s;
	}

	@Test
	public void explore() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.add("张三", "13800001111");
		DeviceContacts.add("Bob", "13800002222");
		DeviceContacts.add("Bob", "13800002223");
		DeviceContacts.add("安娜");
		DeviceContacts.add("陈明", "13800003333");
		final ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		waitFor(() -> a.getListAdapter() != null);
		System.out.println("H7 first: " + names(a) + " phones=" + Resource.allContactsPhone);
		ListView lv = a.getListView();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			lv.performItemClick(null, i, i);
			idle();
			Intent it = shadowOf(a).getNextStartedActivity();
			System.out.println("H7 tap " + i + " -> " + (it == null ? null : it.getStringExtra("called_num")) + " dialog=" + (ShadowAlertDialog.getLatestAlertDialog() != null));
		}
		final ContactsListActivity b = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		waitFor(() -> b.getListAdapter() != null);
		System.out.println("H7 second: " + names(b));
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		final KcContactsSelectActivity p = Robolectric.buildActivity(KcContactsSelectActivity.class).setup().get();
		waitFor(() -> p.getListAdapter() != null);
		System.out.println("H7 select: " + names(p) + " phones=" + Resource.allContactsPhone);
		p.findViewById(R.id.selectAllButton).performClick();
		idle();
		Button c = (Button) p.findViewById(R.id.confirmButton);
		System.out.println("H7 confirm text " + c.getText());
		c.performClick();
		Intent sms = shadowOf(p).getNextStartedActivity();
		System.out.println("H7 sms " + sms.getData().getSchemeSpecificPart() + " body=" + sms.getStringExtra("sms_body"));
	}
}
