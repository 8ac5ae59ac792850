/*
 * Most helpers that change the screen call idle, because activity starts, tab changes and clicks
 * are posted to the main looper and are not done until it runs. reset runs before each test and
 * endLogoutThreads after it, both through AppTestBase, and StartApp calls reset itself. group,
 * child and top read the LocalActivityManager of the launcher or of a tab group, so they return
 * null for an id that was never started or is already destroyed.
 */
package it.melretix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import it.melretix.android.wrapper.HomeActivity;
import it.melretix.android.wrapper.LogoutActivity;
import it.melretix.android.wrapper.TabGroupActivity;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.ConfigFile;
import it.melretix.android.wrapper.util.ConfigProps;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.portal.PortalStandIn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helpers: a fresh app state for each test, the app started as its launcher starts it, and
 * ways into the tab groups and dialogs.
 */
public final class AppHost {
	private AppHost() {
	}

	/** The app's process-wide state as at a new start; AsyncTasks run on the calling thread. */
	public static void reset() throws Exception {
		// Setting the private singleton field to null makes the next AppContext.getInstance()
		// build a fresh context, so flags such as tabFiliali and locationCurrent do not carry over
		// from the test before.
		Field instance = AppContext.class.getDeclaredField("theInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Replaces the settings that an earlier test's ini may have loaded.
		ConfigFile.cfgProps = new ConfigProps(null);
		AndroidHttpClient.resetAuthCookie();
		HomeActivity.isLogin = true;
		LogoutActivity.waitingDialogAnswer = true;
		LogoutActivity.exitDialogAnswerNo = true;
		TabGroupActivity.setDefaultBackPressed(true);
		LogIt.init(null, LogIt.OFF_STR, false, 0);
		// Every AsyncTask's background work runs inside execute on the calling thread, so tests do
		// not wait on a thread pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PortalStandIn.start();
	}

	/** Lets the logout threads that still wait for an answer end, so none outlives its test. */
	public static void endLogoutThreads() throws Exception {
		// With these two flags, logout threads that wait for a dialog answer see the answer no and
		// stop waiting.
		LogoutActivity.exitDialogAnswerNo = true;
		LogoutActivity.waitingDialogAnswer = false;
		// A thread counts as a logout thread when its current stack names LogoutActivity; each one
		// gets at most 5 s to end, so a stuck thread delays the test but never blocks it.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(t.getValue()).contains(LogoutActivity.class.getName())) {
				t.getKey().join(5000);
			}
		}
	}

	/** Logs in on the login screen as its user does; the portal stand-in opens the session. */
	public static HomeActivity login(CiviBankMobileActivity main) {
		TabGroupActivity home = group(main, "home");
		Activity login = child(home, "HomeLoginActivity");
		((EditText) login.findViewById(R.id.edt_username)).setText("mario");
		((EditText) login.findViewById(R.id.edt_pwd)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// The cast throws ClassCastException if the login did not lead to HomeActivity.
		return (HomeActivity) top(home);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static CiviBankMobileActivity start() {
		// setup() takes the launcher through create, start, resume and visible, as the system
		// launches it.
		CiviBankMobileActivity main = Robolectric.buildActivity(CiviBankMobileActivity.class).setup().get();
		idle();
		return main;
	}

	/** The tab group hosted by the tab with this tag (home, filiali, contatti, esci). */
	public static TabGroupActivity group(CiviBankMobileActivity main, String tag) {
		return (TabGroupActivity) main.getLocalActivityManager().getActivity(tag);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(ActivityGroup group, String id) {
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	/** The activity the group shows now. */
	public static Activity top(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	public static Dialog dialog() {
		// Robolectric keeps the last dialog created even after it is dismissed, so two calls with
		// no new dialog in between give the same object.
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a CustomDialog's message. */
	public static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	public static void press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds with a 50 ms sleep each, which makes the ten seconds; the looper runs
		// before every check, and an exception from the condition ends the wait.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
