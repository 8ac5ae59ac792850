/*
 * Robolectric tests of the login form. An empty field shows a notice and sends no request to the
 * portal. A filled form opens a session there and leads to the web banking screen.
 * PortalStandIn.requests() lists what reached the portal, and isOpen tells whether a session value
 * is live there.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;
import it.melretix.portal.PortalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {



	@Test
	public void anEmptyFieldShowsTheNoticeAndSendsNothing() {
		CiviBankMobileActivity main = AppHost.start();
		HomeLoginActivity login = AppHost.child(AppHost.group(main, "home"), "HomeLoginActivity");
		// The request count before the click, to show that the click adds none.
		int sent = PortalStandIn.requests().size();

		// Only the user is filled, leaving the other field empty.
		login.etUser.setText("mario");
		login.btnLogin.performClick();
		AppHost.idle();

		Dialog dialog = AppHost.dialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.label_homelogin_noaccesso_empty), AppHost.message(dialog));
		assertEquals(sent, PortalStandIn.requests().size());
		assertTrue(AppHost.top(AppHost.group(main, "home")) instanceof HomeLoginActivity);
	}

	@Test
	public void aFilledFormOpensTheSessionAndTheWebBanking() {
		CiviBankMobileActivity main = AppHost.start();

		HomeActivity home = AppHost.login(main);

		assertNotNull(home);
		String session = AndroidHttpClient.getAuthCookie("ASPSESS").getValue();
		assertTrue(PortalStandIn.isOpen(session));
		// The posted form carries the bank code and the user name.
		assertTrue(HomeLoginActivity.postDataLogin.contains("&codiceInternoBanca=D&username=mario&"));
		// The bank name is kept in the "MyPref" preferences under textData.
		assertEquals("Sample Bank", main.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("textData", null));
	}
}
