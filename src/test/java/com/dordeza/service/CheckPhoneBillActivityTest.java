/*
 * Checks that the bill screen opens the browser on the wap auto-login address built from the saved
 * account and then finishes.
 */
package com.dordeza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckPhoneBillActivityTest extends AppTestBase {
	@Test
	public void opensBrowserWithAutoLoginAddress() {
		saveAccount("1234567", "abc");
		// A fixed wap_url and account make the expected address a constant that can be worked out
		// ahead of time.
		Resource.wap_url = "http://wap.service.example";
		CheckPhoneBillActivity screen = Robolectric.buildActivity(CheckPhoneBillActivity.class).setup().get();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// pwd md5("abc"), targetUrl base64("index.php?history"), key md5(uid + md5(pwd) + targetUrl)
		assertEquals("http://wap.service.example/index.php?autoLogin/index/userId/1234567"
				+ "/pwd/900150983cd24fb0d6963f7d28e17f72/targetUrl/aW5kZXgucGhwP2hpc3Rvcnk="
				+ "/key/be971c4aba776c26828ab6fc5c467ce5", browser.getData().toString());
		assertTrue(screen.isFinishing());
	}
}
