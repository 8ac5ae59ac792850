/*
 * Robolectric tests of the esci tab. With a session it asks for confirmation: Yes posts the logout
 * to the portal, clears the cookies and restarts the main activity. A refused logout keeps the
 * session and shows the portal's answer, and No returns to the home tab. Without a session esci
 * restarts at once. The logout runs off the main thread, so the tests wait for its restart or
 * toast instead of checking right after the click.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;
import it.melretix.portal.PortalStandIn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTestBase {
	private CiviBankMobileActivity main;

	@Before
	public void setUp() throws Exception {
		main = AppHost.start();
	}


	private Dialog chooseEsci() {
		main.getTabHost().setCurrentTab(2);
		// idle lets the tab's work run, so any dialog is showing when it is read.
		AppHost.idle();
		return AppHost.dialog();
	}

	private Intent restart() throws Exception {
		// Polls until the background logout has started the restart, then takes that intent.
		AppHost.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	@Test
	public void yesLogsOutAtThePortalAndRestartsOnTheHomeTab() throws Exception {
		AppHost.login(main);
		String session = AndroidHttpClient.getAuthCookie("ASPSESS").getValue();

		Dialog dialog = chooseEsci();
		assertEquals(main.getString(R.string.label_logout_dialog_question), AppHost.message(dialog));
		AppHost.press(dialog, R.id.Button1);

		Intent restart = restart();
		assertEquals(CiviBankMobileActivity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP drops the activities above the restarted main one.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(0, AppContext.getInstance().lastTabGroupSelectedRowPos);
		assertNull(AndroidHttpClient.authCookies);
		assertFalse(PortalStandIn.isOpen(session));
		List<String> requests = PortalStandIn.requests();
		// The last request is the logout POST, carrying the session cookie.
		assertEquals("POST /portal/LogoutJQM.asp ASPSESSIONIDPORTAL=" + session, requests.get(requests.size() - 1));
	}

	@Test
	public void aRefusedLogoutShowsTheAnswerAndKeepsTheSession() throws Exception {
		// A session value the portal does not know, so it refuses the logout.
		AndroidHttpClient.authCookies = new ArrayList<Cookie>();
		AndroidHttpClient.authCookies.add(new BasicClientCookie("ASPSESSIONIDPORTAL", "ended"));

		AppHost.press(chooseEsci(), R.id.Button1);
		// Waits for either outcome, so a wrong restart fails the asserts below instead of hanging.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(main.getApplication()).peekNextStartedActivity() != null);

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("sessione non valida"));
		assertNull(shadowOf(main.getApplication()).peekNextStartedActivity());
		assertEquals("ended", AndroidHttpClient.getAuthCookie("ASPSESS").getValue());
	}

	@Test
	public void noKeepsTheSessionAndReturnsToTheHomeTab() throws Exception {
		AppHost.login(main);
		int sent = PortalStandIn.requests().size();

		AppHost.press(chooseEsci(), R.id.Button2);
		// Lets the logout threads end before checking that no request was sent.
		AppHost.endLogoutThreads();

		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(sent, PortalStandIn.requests().size());
		assertTrue(AndroidHttpClient.getAuthCookie("ASPSESS") != null);
	}

	@Test
	public void withoutASessionEsciRestartsTheMainScreen() throws Exception {
		// No dialog is answered: without cookies, esci restarts directly.
		chooseEsci();

		assertEquals(CiviBankMobileActivity.class.getName(), restart().getComponent().getClassName());
		assertEquals(0, AppContext.getInstance().lastTabGroupSelectedRowPos);
	}
}
