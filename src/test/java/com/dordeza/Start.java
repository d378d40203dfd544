package com.dordeza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeza.settings.Resource;
import com.dordeza.standin.ServerStandIn;
import com.dordeza.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (not part of the test run): does the host's part - points the app at the
 * server stand-in, launches the launcher activity the manifest names - and prints what the first
 * screen shows. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ServerStandIn server = ServerStandIn.start();
		try {
			Resource.uri_prefix = server.url();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("Launched " + launcher.getName() + " (server stand-in at " + server.url() + ")");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
