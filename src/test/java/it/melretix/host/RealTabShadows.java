/*
 * Each class below is an @Implements shadow for one framework class. A shadow with no
 * @Implementation methods of its own replaces Robolectric's default shadow for that class, so the
 * framework's own code runs for it. ActivityShadow is the base of the activity group and tab
 * activity shadows, so they share its getParent and finish. SdkSandboxShadow answers a single
 * static check.
 */
package it.melretix.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host set-up: Robolectric's own shadows of the tab and activity-group classes are fakes that
 * launch nothing. These take their place, so the framework's real code runs.
 */
public class RealTabShadows {
	/** A child started by an ActivityGroup knows the group as its parent, and tells it when it finishes. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the framework's own mParent field, which LocalActivityManager sets when it
			// starts a child in a group.
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			// A top-level activity keeps ShadowActivity's finish. A child takes the framework's
			// own finish, which hands it to its parent, so the group can pop it from its stack.
			if (getParent() == null) {
				super.finish();
			} else {
				reflector(ActivityReflector.class, real).finish();
			}
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void finish();
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** LocalActivityManager asks it with a context it has not set yet. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// It always answers false, so no intent is taken for a sandbox activity, and the
			// context passed in, which is not set up yet, is never read.
			return false;
		}
	}
}
