/*
 * Tests the invite-friends flow. Without a saved account, the screen asks for login and starts
 * KClogin with its own class as the "class" extra, then finishes. With an account, its button
 * opens the contact selection host, whose picker is the child activity "Module1". In the picker,
 * the confirm label counts the ticked numbers. Confirming starts a single SENDTO sms intent
 * addressed to those numbers joined by ";", with the friendrecomandSms text as body.
 */
package com.dordeza.makemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.service.KcMakeMoneyActivity;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

public class KcMakeMoneyActivityTest extends AppTestBase {

	@Test
	public void notLoggedInGoesToLogin() {
		KcMakeMoneyActivity a = Robolectric.buildActivity(KcMakeMoneyActivity.class).setup().get();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推荐好友请先登录!", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(KClogin.class.getName(), login.getComponent().getClassName());
		// Login is given the calling activity's class, so the invite screen is what it can return
		// to.
		assertEquals(KcMakeMoneyActivity.class, login.getSerializableExtra("class"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void twoPickedContactsGetOneSmsInvite() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.clear();
		DeviceContacts.add("张三", "13800001111");
		DeviceContacts.add("Bob", "13800002222");
		DeviceContacts.add("陈明", "13800003333");
		String uid = server.createAccount("13912345678", "secret");
		saveAccount(uid, "secret");

		KcMakeMoneyActivity money = Robolectric.buildActivity(KcMakeMoneyActivity.class).setup().get();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog may have been shown at all, so the check passes either when there is none or
		// when the latest one has no message.
		assertNull(d == null ? null : shadowOf(d).getMessage());
		money.findViewById(R.id.SignInButton).performClick();
		Intent next = shadowOf(money).getNextStartedActivity();
		assertEquals(KcContactsSelectMainActivity.class.getName(), next.getComponent().getClassName());

		KcContactsSelectMainActivity main = Robolectric.buildActivity(KcContactsSelectMainActivity.class, next).setup().get();
		// The picker runs as a child activity under the id "Module1", and its adapter is set some
		// time after setup, hence the wait.
		final KcContactsSelectActivity pick = (KcContactsSelectActivity) main.getLocalActivityManager().getActivity("Module1");
		waitFor(() -> pick.getListAdapter() != null);
		ListView lv = pick.getListView();
		// Sorted order is Bob, 陈明, 张三, so positions 0 and 2 tick Bob and 张三.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		idle();
		Button confirm = (Button) pick.findViewById(R.id.confirmButton);
		assertEquals("短信邀请(2)", confirm.getText().toString());
		confirm.performClick();

		Intent sms = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());
		// Numbers appear in the order they were ticked: Bob's first, then 张三's.
		assertEquals("13800002222;13800001111", sms.getData().getSchemeSpecificPart());
		// With a saved account, the body gets "/a" plus the user id; without one, as in the next
		// test, it is the bare string.
		assertEquals(pick.getString(R.string.friendrecomandSms) + "/a" + uid, sms.getStringExtra("sms_body"));
		// Confirming starts exactly one intent.
		assertNull(shadowOf(pick).getNextStartedActivity());
	}

	@Test
	public void selectAllThenUntickInvitesOnlyTheTickedNumbers() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.add("张三", "13800001111");
		DeviceContacts.add("Bob", "13800002222");
		final KcContactsSelectActivity pick = Robolectric.buildActivity(KcContactsSelectActivity.class).setup().get();
		waitFor(() -> pick.getListAdapter() != null);
		// Select all ticks both contacts; tapping row 0 then unticks Bob, leaving only 张三's
		// number.
		pick.findViewById(R.id.selectAllButton).performClick();
		Button confirm = (Button) pick.findViewById(R.id.confirmButton);
		assertEquals("短信邀请(2)", confirm.getText().toString());
		pick.getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals("短信邀请(1)", confirm.getText().toString());
		confirm.performClick();
		Intent sms = shadowOf(pick).getNextStartedActivity();
		assertEquals("13800001111", sms.getData().getSchemeSpecificPart());
		assertEquals(pick.getString(R.string.friendrecomandSms), sms.getStringExtra("sms_body"));
	}

	@Test
	public void selectAllInvitesTheShownContactsWithNumbers() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.add("张三", "13800001111");
		DeviceContacts.add("安娜");
		DeviceContacts.add("Bob", "13800002222");
		DeviceContacts.add("Bob", "13800004444");
		DeviceContacts.add("无姓名", "13800005555");
		final KcContactsSelectActivity pick = Robolectric.buildActivity(KcContactsSelectActivity.class).setup().get();
		waitFor(() -> pick.getListAdapter() != null);
		pick.findViewById(R.id.selectAllButton).performClick();
		Button confirm = (Button) pick.findViewById(R.id.confirmButton);
		// Select all counts two numbers, not one per contact added.
		assertEquals("短信邀请(2)", confirm.getText().toString());
		// Resetting here means any close-guard error counted afterwards was caused by the tap on
		// row 2.
		ShadowCloseGuard.reset();
		pick.getListView().performItemClick(null, 2, 2);
		idle();
		assertEquals(0, ShadowCloseGuard.getErrors().size());
		confirm.performClick();
		// After row 2 is unticked, only the first Bob number is invited.
		assertEquals("13800002222", shadowOf(pick).getNextStartedActivity().getData().getSchemeSpecificPart());
	}
}
