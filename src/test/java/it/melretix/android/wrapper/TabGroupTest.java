/*
 * Tests how TabGroupActivity stacks child activities under ids and how the back key walks that
 * stack. back sends a full back key press, down then up, straight to a child's handlers and then
 * runs the looper, and tap clicks a row of a branch list and returns the group's new top. The
 * first test starts, finishes and clears children by id. The second walks the region, province and
 * town lists and goes back one level per press, with and without an auth cookie, until the group
 * root refuses to exit. The third shows that back on the contatti root closes the launcher only
 * once the cookie is gone.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabGroupTest extends AppTestBase {



	private static void back(Activity child) {
		// Both halves of the key press go straight to the child, not through the window, so the
		// child's own onKeyDown and onKeyUp decide what back does; idle then runs what they
		// posted.
		child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		child.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	@Test
	public void childrenStackInsideTheGroup() {
		CiviBankMobileActivity main = AppHost.start();
		TabGroupActivity group = AppHost.group(main, "home");
		Activity root = AppHost.top(group);

		// The id is the key under which the group's LocalActivityManager keeps the child, and
		// AppHost.child looks it up under that key.
		group.startChildActivity("First", new Intent(group, ContattiActivity.class));
		Activity first = AppHost.top(group);
		assertTrue(first instanceof ContattiActivity);
		assertSame(group, first.getParent());
		// The child's decor view has to be the first view in the group's content, which shows that
		// the child is drawn inside the group and not as a window of its own.
		assertSame(first.getWindow().getDecorView(), ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0));

		// finish on a child with a parent goes through the group (see RealTabShadows), so the
		// group pops it and removes its id.
		first.finish();
		AppHost.idle();
		assertSame(root, AppHost.top(group));
		assertNull(AppHost.child(group, "First"));

		group.startChildActivity("First", new Intent(group, ContattiActivity.class));
		group.startChildActivity("Second", new Intent(group, LogoutActivity.class));
		// With First and Second stacked, one back press removes only Second.
		back(AppHost.top(group));
		assertTrue(AppHost.top(group) instanceof ContattiActivity);

		group.startChildActivity("Second", new Intent(group, LogoutActivity.class));
		// Clears both ids at once and goes back to the root the group started with, while the
		// group itself keeps running.
		group.backToFirst();
		assertSame(root, AppHost.top(group));
		assertNull(AppHost.child(group, "First"));
		assertNull(AppHost.child(group, "Second"));
		assertFalse(group.isFinishing());
	}

	private static Activity tap(Activity list, int position) {
		((FiliLisActivity) list).getListView().performItemClick(null, position, position);
		AppHost.idle();
		return AppHost.top((TabGroupActivity) list.getParent());
	}

	@Test
	public void backOnABranchListShowsTheListBelowAsItWasWithOrWithoutASession() {
		// Needed so that tab 1 is the filiali group, as in MapTest.
		AppContext.getInstance().tabFiliali = true;
		loadBranches();
		CiviBankMobileActivity main = AppHost.start();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		TabGroupActivity group = AppHost.group(main, "filiali");
		Activity root = AppHost.top(group);
		// This button opens the region list, which is the first level of the walk.
		root.findViewById(R.id.btn_elefiliali).performClick();
		AppHost.idle();
		Activity regions = AppHost.top(group);
		Activity provinces = tap(regions, 1);
		Activity towns = tap(provinces, 0);
		assertTrue(towns instanceof FiliLisActivity);

		back(towns);
		assertSame(provinces, AppHost.top(group));
		assertFalse(main.isFinishing());

		// The cookie is set halfway through the walk, so the next back press is checked with a
		// session open; assertNull then shows that no dialog was created in this test at all.
		AndroidHttpClient.authCookies = new ArrayList<Cookie>();
		AndroidHttpClient.authCookies.add(new BasicClientCookie("ASPSESSIONIDXY", "1"));
		back(provinces);
		assertSame(regions, AppHost.top(group));
		assertNull(AppHost.dialog());

		back(regions);
		assertSame(root, AppHost.top(group));
		// The root has nowhere to go back to, so back there shows the no-exit message while the
		// cookie is still set, and the launcher stays open.
		back(root);
		assertEquals(main.getString(R.string.label_noexit), AppHost.message(AppHost.dialog()));
		assertSame(root, AppHost.top(group));
		assertFalse(main.isFinishing());
	}

	@Test
	public void backInContattiClosesTheGroupOnlyWithoutASession() {
		CiviBankMobileActivity main = AppHost.start();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		TabGroupActivity group = AppHost.group(main, "contatti");
		// A cookie in authCookies counts as an open session for the app; StartTest shows that it
		// finishes the launcher at once.
		AndroidHttpClient.authCookies = new ArrayList<Cookie>();
		AndroidHttpClient.authCookies.add(new BasicClientCookie("ASPSESSIONIDXY", "1"));

		back(AppHost.top(group));
		Dialog dialog = AppHost.dialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.label_noexit), AppHost.message(dialog));
		assertFalse(main.isFinishing());

		// Button1 closes the dialog; only after resetAuthCookie clears the session does the second
		// back finish the launcher.
		AppHost.press(dialog, R.id.Button1);
		AndroidHttpClient.resetAuthCookie();
		back(AppHost.top(group));
		assertTrue(main.isFinishing());
	}
}
