package com.dordeza.testing;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows in place of Robolectric's stock ones, so that the platform's own TabActivity,
 * ActivityGroup and TabHost code runs (tab content activities really start), and implicit service
 * intents work as on a device for targetSdk 8.
 */
public class Shadows {
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ContextImplShadow extends ShadowContextImpl {
		@Override
		@Implementation
		protected void validateServiceIntent(Intent service) {
		}
	}
}
