/*
 * Robolectric tests of the logged-in web banking screen. They exercise HomeActivity's WebView, its
 * WebViewClient and WebChromeClient, and the "android" JavaScript bridge that pages call. setUp
 * logs in through AppHost and takes the WebView's PostingWebViewShadow, which records posted and
 * loaded URLs. The tests then drive the clients directly and check the session cookie, the
 * font-size logo and where links go. They also check error toasts, Back handling, page dialogs and
 * the notices that end a session.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;
import it.melretix.host.PostingWebViewShadow;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {
	private static final String MENU = AppConst.getUrlWebMenu();
	private static final String PAGE = "https://mobile.branch-bank.example/portal/MobileJQ/Conti.asp";

	private CiviBankMobileActivity main;
	private HomeActivity home;
	private PostingWebViewShadow web;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		main = AppHost.start();
		home = AppHost.login(main);
		web = Shadow.extract(home.mWebView);
		app = shadowOf(main.getApplication());
		// Clears the intents started during login, so each test sees only its own.
		app.clearNextStartedActivities();
	}


	private int fontSize() {
		// Default 2 when nothing is saved, so a first click reads 3.
		return home.getSharedPreferences("MyPref", 0).getInt("FONTSIZE", 2);
	}

	private int logo() {
		return shadowOf(home.logoFont.getDrawable()).getCreatedFromResId();
	}

	private void back() {
		// Both halves of the key press are sent, so the activity sees a whole Back press whichever
		// half it acts on.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	/** What a page does: calls the "android" bridge by name, on the WebView's own thread. */
	private void page(String method, String... args) throws Exception {
		Object bridge = web.getJavascriptInterface("android");
		// Bridge methods take only strings, so every parameter type is String.class.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		// Runs on a new thread, as a page's bridge call does, not on the main looper. get() waits
		// and rethrows any failure, then idle runs the UI work the call posted.
		FutureTask<Object> call = new FutureTask<Object>(() -> m.invoke(bridge, (Object[]) args));
		new Thread(call).start();
		call.get();
		AppHost.idle();
	}

	@Test
	public void theSessionGoesOnInTheWebView() {
		String session = AndroidHttpClient.getAuthCookie("ASPSESS").getValue();
		// The login session cookie is copied into the WebView's CookieManager under the portal's
		// cookie name.
		assertTrue(CookieManager.getInstance().getCookie("https://mobile.branch-bank.example/").contains("ASPSESSIONIDPORTAL=" + session));
		assertEquals(AppConst.getUrlLogin(), web.getPostedUrl());
		assertEquals(HomeLoginActivity.postDataLogin, web.getPostedData());
		assertFalse(HomeLoginActivity.progressDialog.isShowing());

		home.logoFont.performClick();
		// On the menu, a logo click raises the font size from 2 to 3 and reposts the menu with the
		// new size and a tmp parameter.
		assertEquals(3, fontSize());
		assertTrue(web.getPostedUrl().startsWith(MENU + "?size=3&tmp="));

		WebViewClient client = web.getWebViewClient();
		// On any other page the logo becomes the home icon, and a click only returns to the menu,
		// leaving the size at 3.
		client.onPageFinished(home.mWebView, PAGE);
		assertEquals(R.drawable.homeicon, logo());
		home.logoFont.performClick();
		assertEquals(3, fontSize());
		assertTrue(web.getPostedUrl().startsWith(MENU + "?size=3&tmp="));
		client.onPageFinished(home.mWebView, MENU + "?size=3");
		// Back on the menu, the logo shows the font icon again.
		assertEquals(R.drawable.aaaicon, logo());
	}

	@Test
	public void linksLeaveOrStayByTheirAddress() {
		WebViewClient client = web.getWebViewClient();
		for (String url : new String[] { "mailto:info@sample-bank.example", "tel:0432000001", "https://www.outside.example/news" }) {
			// Mail, phone and outside links are handed to the system as ACTION_VIEW with the same
			// URL.
			assertTrue(client.shouldOverrideUrlLoading(home.mWebView, url));
			Intent view = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		// A portal page stays inside: it is loaded in the WebView and nothing is started.
		assertTrue(client.shouldOverrideUrlLoading(home.mWebView, PAGE));
		assertNull(app.getNextStartedActivity());
		assertEquals(PAGE, web.getLastLoadedUrl());

		// With activity checking on, a start that nothing resolves throws. The client must still
		// return true.
		app.checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(home.mWebView, "tel:0432000001"));
	}

	@Test
	public void aLoadErrorIsToastedAlsoOutsideATabGroup() {
		HomeActivity alone = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHost.idle();
		WebViewClient client = ((PostingWebViewShadow) Shadow.extract(alone.mWebView)).getWebViewClient();

		// The toast is "Oh no! " plus the description, even without a parent tab group.
		client.onReceivedError(alone.mWebView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnAPageConfirmOrPromptCancelsIt() {
		WebChromeClient chrome = web.getWebChromeClient();
		JsResult confirm = Shadow.newInstanceOf(JsResult.class);
		chrome.onJsConfirm(home.mWebView, PAGE, "Confermi?", confirm);
		// Cancelling each dialog, as Back does, must cancel the page's JsResult.
		AppHost.dialog().cancel();
		JsPromptResult prompt = Shadow.newInstanceOf(JsPromptResult.class);
		chrome.onJsPrompt(home.mWebView, PAGE, "Nome?", "", prompt);
		AppHost.dialog().cancel();
		AppHost.idle();

		assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
		assertTrue(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
	}

	@Test
	public void backLeavesTheWebPagesOnlyAfterTheLogoutPage() {
		TabGroupActivity group = AppHost.group(main, "home");
		back();
		// On a web page, Back stays in HomeActivity.
		assertSame(home, AppHost.top(group));

		// Once the logout URL is in the history, Back returns to the login screen.
		web.getWebViewClient().doUpdateVisitedHistory(home.mWebView, AppConst.getUrlLogout(false), false);
		back();
		assertTrue(AppHost.top(group) instanceof HomeLoginActivity);
	}

	@Test
	public void aNoticeOnTheFirstPageEndsTheSession() throws Exception {
		// A SEGNALAZIONE notice in the first page after login shows its descrizione. Its button
		// clears the cookies, restarts the main activity and sets isLogin again for the next
		// login.
		page("parseHTML", "<html><!--<SEGNALAZIONE livello=\"1\" codice=\"PASSWORD_ERRATA\" descrizione=\"Password errata\"--></html>");

		Dialog dialog = AppHost.dialog();
		assertEquals("Password errata", AppHost.message(dialog));
		AppHost.press(dialog, R.id.Button1);
		assertNull(AndroidHttpClient.authCookies);
		Intent restart = app.getNextStartedActivity();
		assertEquals(CiviBankMobileActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(HomeActivity.isLogin);
	}

	@Test
	public void laterPagesShowOnlyAnExpiredSession() throws Exception {
		page("parseHTML", "<html>menu</html>");
		// The first page without a notice ends the first-page state.
		assertFalse(HomeActivity.isLogin);
		Dialog before = AppHost.dialog();

		// Neither level 0 nor another code shows a dialog; the last one shown is still the same
		// object.
		page("parseHTML", "<!--<SEGNALAZIONE livello=\"0\" codice=\"SESSIONE_NON_VALIDA\" descrizione=\"a\"-->");
		page("parseHTML", "<!--<SEGNALAZIONE livello=\"2\" codice=\"SOTTOUTENTE_NON_RICONOSCIUTO\" descrizione=\"b\"-->");
		assertSame(before, AppHost.dialog());

		// Level 2 with SESSIONE_NON_VALIDA shows its description.
		page("parseHTML", "<!--<SEGNALAZIONE livello=\"2\" codice=\"SESSIONE_NON_VALIDA\" descrizione=\"Sessione scaduta\"-->");
		assertEquals("Sessione scaduta", AppHost.message(AppHost.dialog()));
	}

	@Test
	public void thePageOpensTheChoiceAndTheNoticeDialogs() throws Exception {
		// Every public bridge method must carry @JavascriptInterface, since WebView hides
		// unannotated methods from pages on newer Android.
		for (Method m : web.getJavascriptInterface("android").getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
			}
		}

		// Items are split at "#;#", and each into a code and a label at "#_#". Here the second
		// item is checked, and the positive button loads setDropDownListValue with the chosen code
		// and the field name.
		page("showDropDownList", "A#_#Alpha#;#B#_#Beta", "b", "conto");
		AlertDialog list = (AlertDialog) AppHost.dialog();
		assertEquals(2, list.getListView().getCount());
		assertEquals(1, list.getListView().getCheckedItemPosition());
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("javascript:setDropDownListValue('B', 'conto');", web.getLastLoadedUrl());

		page("showSegnalazione", "Avviso");
		assertEquals("Avviso", AppHost.message(AppHost.dialog()));
		// A second notice is shown too; the first one does not block it.
		page("showSegnalazione", "Secondo avviso");
		assertEquals("Secondo avviso", AppHost.message(AppHost.dialog()));
	}
}
