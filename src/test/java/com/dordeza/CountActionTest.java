/*
 * Checks that quitting the recharge screen starts the CountAction service and that the service
 * uploads the queued action records. quit() presses back, confirms the dialog and returns the
 * started service intent; runService() seeds two actions into Resource.allJsonArrayObject, creates
 * the service and waits until it is stopped. The first test expects one upload carrying both
 * action ids and an empty queue afterwards; the second expects both records kept when the upload
 * cannot connect.
 */
package com.dordeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.dordeza.json.JSONArray;
import com.dordeza.recharge.RechargeMain;
import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CountActionTest extends AppTestBase {
	/** Quits the recharge tab the way a user does and returns the service intent it started. */
	private Intent quit() {
		RechargeMain main = Robolectric.buildActivity(RechargeMain.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		return shadowOf(context).getNextStartedService();
	}

	private void runService(Intent intent) {
		// A fresh queue for each run, so records from earlier tests don't change the counts the
		// assertions check.
		Resource.allJsonArrayObject = new JSONArray();
		Resource.appendJsonAction(Resource.action_1001, 1000L);
		Resource.appendJsonAction(Resource.action_2003, 2000L);
		Robolectric.buildService(CountAction.class, intent).create();
		// Only the service's creation is driven here; the wait ends once a stopped service is
		// recorded, by which point the upload attempt has finished.
		waitFor(() -> shadowOf(context).getNextStoppedService() != null);
	}

	@Test
	public void quitSendsTheQueuedActionsAndEmptiesTheQueue() {
		saveAccount(server.createAccount("13900000005", "654321"), "654321");
		Intent intent = quit();
		assertEquals("com.dordeza.count.action", intent.getAction());
		runService(intent);
		assertEquals(1, server.statistics().size());
		String sent = server.statistics().get(0);
		assertTrue(sent, sent.contains("1001") && sent.contains("2003"));
		assertEquals(0, Resource.allJsonArrayObject.length());
	}

	@Test
	public void failedUploadKeepsTheQueue() throws Exception {
		saveAccount(server.createAccount("13900000006", "654321"), "654321");
		// Binding port 0 and closing the socket at once leaves a local port with nothing
		// listening, so the upload's connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Resource.uri_prefix = "http://127.0.0.1:" + closed.getLocalPort();
		}
		runService(quit());
		assertEquals(2, Resource.allJsonArrayObject.length());
	}
}
