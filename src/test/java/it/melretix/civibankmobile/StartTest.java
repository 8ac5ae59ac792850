/*
 * Tests the launcher CiviBankMobileActivity. A plain start shows three labelled tabs, with the
 * login form in the home group, and the background of the selected tab is #990000 while the others
 * are black; switching tabs moves that colour. An auth cookie set before onCreate makes the
 * launcher finish at once.
 */
package it.melretix.civibankmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import it.melretix.android.wrapper.HomeLoginActivity;
import it.melretix.android.wrapper.TabGroup1Activity;
import it.melretix.android.wrapper.TabGroup3Activity;
import it.melretix.android.wrapper.TabGroup4Activity;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {


	private static int color(TabWidget tabs, int i) {
		// The cast assumes that the app gives each tab a plain colour background.
		return ((ColorDrawable) tabs.getChildTabViewAt(i).getBackground()).getColor();
	}

	@Test
	public void startShowsThreeTabsWithTheLoginFormInTheFirst() {
		CiviBankMobileActivity main = AppHost.start();
		TabHost host = main.getTabHost();
		TabWidget tabs = host.getTabWidget();

		// This test never sets tabFiliali, so there is no filiali tab; MapTest sets it and gets
		// filiali at index 1.
		assertEquals(3, tabs.getTabCount());
		String[] labels = { "Home", "Contatti", "Esci" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		assertTrue(AppHost.group(main, "home") instanceof TabGroup1Activity);
		assertTrue(AppHost.top(AppHost.group(main, "home")) instanceof HomeLoginActivity);
		assertEquals(Color.parseColor("#990000"), color(tabs, 0));

		host.setCurrentTab(1);
		// The colours are checked only after the looper has run the tab change.
		AppHost.idle();
		assertTrue(AppHost.group(main, "contatti") instanceof TabGroup3Activity);
		assertEquals(Color.parseColor("#990000"), color(tabs, 1));
		assertEquals(Color.BLACK, color(tabs, 0));
		assertEquals(Color.BLACK, color(tabs, 2));

		host.setCurrentTab(2);
		AppHost.idle();
		assertTrue(AppHost.group(main, "esci") instanceof TabGroup4Activity);
		assertEquals(Color.parseColor("#990000"), color(tabs, 2));
		assertEquals(Color.BLACK, color(tabs, 1));
	}

	@Test
	public void anOpenSessionFinishesTheLauncherAtOnce() {
		AndroidHttpClient.authCookies = new ArrayList<Cookie>();
		AndroidHttpClient.authCookies.add(new BasicClientCookie("ASPSESSIONIDXY", "1"));

		// Only create() runs, not setup() as in AppHost.start, so the test proves that the
		// launcher finishes during onCreate itself.
		CiviBankMobileActivity main = Robolectric.buildActivity(CiviBankMobileActivity.class).create().get();

		assertTrue(main.isFinishing());
	}
}
