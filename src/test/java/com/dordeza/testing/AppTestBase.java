package com.dordeza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.standin.DeviceSms;
import com.dordeza.standin.ServerStandIn;
import com.dordeza.tools.UserInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the server stand-in (Resource.uri_prefix points at it) and the device's
 * contacts and SMS inbox stand-ins, fresh for each test.
 */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
	private static final String URI_PREFIX = Resource.uri_prefix;
	protected ServerStandIn server;
	protected Application context;

	@Before
	public void startStandIns() {
		context = RuntimeEnvironment.getApplication();
		server = ServerStandIn.start();
		Resource.uri_prefix = server.url();
		DeviceContacts.clear();
		Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(DeviceSms.class, "sms");
	}

	@After
	public void stopStandIns() {
		server.stop();
		Resource.uri_prefix = URI_PREFIX;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores an account the way the app does after a login. */
	protected void saveAccount(String uid, String password) {
		UserInfo u = new UserInfo();
		u.id_of_kc = uid;
		u.password_of_kc = password;
		String phone = server.caller(uid);
		u.phonecard_number = phone == null ? "" : phone;
		u.answer = u.phonecard_number;
		u.saveUserInfo(context);
	}
}
