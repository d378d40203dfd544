/*
 * Tests the account and more screen. Touching a row changes its background colour, releasing
 * restores the colour and starts that row's screen, and a cancelled touch restores it without
 * starting anything. Back opens a quit dialog whose positive button starts the statistics service
 * and finishes the activity.
 */
package com.dordeza.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dordeza.R;
import com.dordeza.service.ContactUSActivity;
import com.dordeza.service.ServiceQueryMoney;
import com.dordeza.testing.AppTestBase;
import com.dordeza.ui.AcountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AcountManagerTest extends AppTestBase {
	/**
	 * Reads the solid colour of a row's GradientDrawable background; any other background type
	 * makes the cast throw.
	 */
	private static int colour(View v) {
		return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void rowHighlightsOnTouchOpensItsScreenOnUpOnly() {
		AcountManager more = Robolectric.buildActivity(AcountManager.class).setup().get();
		View row = more.findViewById(R.id.account_selectmoney);
		int normal = colour(row);
		// The arguments are down time, event time, action, x, y and meta state; (1,1) lies inside
		// the row.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotEquals(normal, colour(row));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
		// The colour comes back on release, and only then is the next screen expected.
		assertEquals(normal, colour(row));
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(ServiceQueryMoney.class.getName(), next.getComponent().getClassName());

		View findPwd = more.findViewById(R.id.findpwd);
		findPwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A cancelled touch must restore the colour and start nothing.
		findPwd.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(normal, colour(findPwd));
		View refresh = more.findViewById(R.id.account_refresh);
		// The refresh row's baseline is its own resting colour rather than the shared normal one.
		int top = colour(refresh);
		refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(top, colour(refresh));
		// Neither cancelled touch started an activity.
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void qqRowOpensTheContactPage() {
		AcountManager more = Robolectric.buildActivity(AcountManager.class).setup().get();
		View qq = more.findViewById(R.id.account_forqq);
		qq.setVisibility(View.VISIBLE); // as with versionforqq=yes in config.properties
		int normal = colour(qq);
		qq.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotEquals(normal, colour(qq));
		qq.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(normal, colour(qq));
		assertEquals(ContactUSActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToQuitAndYesStartsStatistics() {
		AcountManager more = Robolectric.buildActivity(AcountManager.class).setup().get();
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.quitask), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Quitting starts a service by this action string before the activity finishes.
		assertEquals("com.dordeza.count.action", shadowOf(more).getNextStartedService().getAction());
		assertTrue(more.isFinishing());
	}
}
