/*
 * Tests contacts backup and restore. Contacts come from a device contacts provider that device()
 * fills with two people, vCard files go to temporary paths set on Resource, and the server keeps
 * the uploaded vCards for each account. confirmAndWait drives the yes/no question used by both
 * backup and restore. Other tests check that the automatic-backup switch is kept between screens,
 * that reading contacts leaves few file descriptors open, that restore reads a chunked reply, and
 * the login prompt shown without an account.
 */
package com.dordeza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BakContactActivityTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void device() {
		// Both vCard paths point into the per-test temporary folder, so written files neither stay
		// behind nor collide between tests.
		Resource.sdPath = new File(tmp.getRoot(), "sd.vcf").getPath();
		Resource.datePath = new File(tmp.getRoot(), "data.vcf").getPath();
		// Every test starts with these two contacts, which is why the counts below read 2.
		DeviceContacts.add("张三", "13911112222");
		DeviceContacts.add("李四", "13933334444");
	}

	private String text(BakContactActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Confirms the yes/no question, then waits for the result (a dialog or a started activity). */
	private void confirmAndWait(BakContactActivity screen, int row, boolean dialog) {
		// Tapping a row opens the confirmation; idle lets it show before its positive button is
		// pressed.
		screen.findViewById(row).performClick();
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With dialog true, the wait ends on a showing alert that is neither the question nor a
		// spinner. Otherwise it ends when an activity start is queued. peek leaves that intent for
		// the caller to take.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return dialog ? d != ask && !(d instanceof ProgressDialog) && d.isShowing()
					: shadowOf(screen).peekNextStartedActivity() != null;
		});
		idle();
	}

	@Test
	public void backupReachesServerAndRestoreWritesTheVcardFile() throws Exception {
		String uid = server.createAccount("13900000003", "654321");
		saveAccount(uid, "654321");
		BakContactActivity screen = Robolectric.buildActivity(BakContactActivity.class).setup().get();
		assertEquals("备份通讯录", text(screen, R.id.sys_title_txt));
		waitFor(() -> server.contacts(uid) != null); // the automatic backup on opening

		confirmAndWait(screen, R.id.backup_layout, true);
		assertEquals("上传通讯录成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String vcards = server.contacts(uid);
		assertTrue(vcards, vcards.contains("张三") && vcards.contains("李四"));
		// The pattern ends in a space, matching how the screen prints the backup date.
		String today = new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date());
		assertEquals("2人", text(screen, R.id.backup_phone_num));
		assertEquals("2人", text(screen, R.id.backup_phone_servernum));
		assertEquals(today, text(screen, R.id.backup_phone_time));

		// Restore ends by starting the contacts importer on the written file rather than by
		// showing a dialog.
		confirmAndWait(screen, R.id.rew_backup_layout, false);
		Intent importIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.contacts.ImportVCardActivity", importIntent.getComponent().getClassName());
		File file = new File(importIntent.getData().getPath());
		// The restored file must equal, byte for byte, what the backup uploaded.
		assertEquals(vcards, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(today, text(screen, R.id.rew_backup_phone_time));

		// With one contact removed, a new backup lowers the server count to 1, so the count
		// follows the latest upload.
		DeviceContacts.clear();
		DeviceContacts.add("张三", "13911112222");
		confirmAndWait(screen, R.id.backup_layout, true);
		assertEquals("1人", text(screen, R.id.backup_phone_servernum));
	}

	@Test
	public void openingWithTheSwitchOnBacksUpAndTheSwitchIsKept() {
		String uid = server.createAccount("13900000004", "654321");
		saveAccount(uid, "654321");
		BakContactActivity screen = Robolectric.buildActivity(BakContactActivity.class).setup().get();
		waitFor(() -> server.contacts(uid) != null);
		assertTrue(server.contacts(uid).contains("张三"));
		// The icon's resource id shows the switch state. It starts on, which is why opening backed
		// up; one tap turns it off, and a fresh screen reads back the saved off state.
		ImageView icon = (ImageView) screen.findViewById(R.id.select_backup_icon);
		assertEquals(R.drawable.select_yes, shadowOf(icon.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.auto_backup_layout).performClick();
		assertEquals(R.drawable.select_no, shadowOf(icon.getDrawable()).getCreatedFromResId());
		screen = Robolectric.buildActivity(BakContactActivity.class).setup().get();
		icon = (ImageView) screen.findViewById(R.id.select_backup_icon);
		assertEquals(R.drawable.select_no, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void readingContactsClosesEachVcard() {
		for (int i = 0; i < 30; i++)
			DeviceContacts.add("联系人" + i, "1390000" + (1000 + i));
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// With 32 contacts present, one stream per vCard left open would push the descriptor
		// growth past the limit of 10.
		long before = os.getOpenFileDescriptorCount();
		new HttpTools().readContacts(context);
		long opened = os.getOpenFileDescriptorCount() - before;
		assertTrue("left open: " + opened, opened < 10);
	}

	@Test
	public void restoreReadsAReplyWithoutContentLength() throws Exception {
		byte[] vcard = "BEGIN:VCARD\r\nFN:张三\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/mobile/renew_contacts", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			// The body holds a five-byte prefix, four zero bytes and then the vCard length,
			// followed by the vCard. With no Content-Length, renew_contacts has to read until the
			// stream ends.
			ex.getResponseBody().write(new byte[] { 0, 0, 0, 0, (byte) vcard.length });
			ex.getResponseBody().write(vcard);
			ex.close();
		});
		http.start();
		try {
			// Overrides the prefix for this test only; the base class restores the original
			// afterwards.
			Resource.uri_prefix = "http://127.0.0.1:" + http.getAddress().getPort();
			UserInfo user = new UserInfo();
			user.id_of_kc = "100001";
			user.password_of_kc = "654321";
			HttpTools tools = new HttpTools();
			// A return of 0 is success, and the written file holds only the vCard, without the
			// prefix.
			assertEquals(0, tools.renew_contacts(user, context));
			assertEquals(new String(vcard, StandardCharsets.UTF_8),
					new String(Files.readAllBytes(new File(tools.creatFile()).toPath()), StandardCharsets.UTF_8));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void withoutAccountAsksToLogin() {
		// Without an account the screen asks for login at once; confirming starts KClogin and
		// finishes this screen.
		BakContactActivity screen = Robolectric.buildActivity(BakContactActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("备份通讯录请先登录!", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(KClogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
