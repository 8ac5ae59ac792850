/*
 * Robolectric tests of the branch features. They cover the tab layout of the branch variant and
 * the first load of the bundled branches into the database. They also follow the list that narrows
 * from region to address and ends in the details, plus the details' call and route actions.
 * Screens are driven through the tab group, with AppHost.idle run after each click so queued work
 * and new children are in place before the next check. Tests that need branch data call
 * loadBranches first.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.DbTableBean;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.http.AndroidHttpClient;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BranchTest extends AppTestBase {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppContext.getInstance().tabFiliali = true;
	}


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> rows(FiliLisActivity list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row's view through the adapter and reads its R.id.text. The expected
			// lists end with an empty string, which is this text for the last row.
			rows.add(((TextView) adapter.getView(i, null, list.getListView()).findViewById(R.id.text)).getText().toString());
		}
		return rows;
	}

	private static void tap(FiliLisActivity list, int position) {
		ListView lv = list.getListView();
		// No row view is passed, and the position doubles as the row id. idle then lets the next
		// list or the details become the top child.
		lv.performItemClick(null, position, position);
		AppHost.idle();
	}

	@Test
	public void theBranchVariantHasFourTabsAndOpensOnTheBranchesWhenEmpty() {
		CiviBankMobileActivity main = AppHost.start();
		TabWidget tabs = main.getTabHost().getTabWidget();

		// Four tabs, with Filiali second; without a session the screen opens on it.
		assertEquals(4, tabs.getTabCount());
		assertEquals("Filiali", ((TextView) tabs.getChildTabViewAt(1).findViewById(android.R.id.title)).getText().toString());
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(AppHost.top(AppHost.group(main, "filiali")) instanceof FilialiActivity);

		// A session cookie makes tab 3 the logout choice, which asks for confirmation before
		// leaving.
		AndroidHttpClient.authCookies = new ArrayList<Cookie>();
		AndroidHttpClient.authCookies.add(new BasicClientCookie("ASPSESSIONIDXY", "1"));
		main.getTabHost().setCurrentTab(3);
		AppHost.idle();
		assertEquals("esci", main.getTabHost().getCurrentTabTag());
		assertEquals(main.getString(R.string.label_logout_dialog_question), AppHost.message(AppHost.dialog()));
	}

	@Test
	public void theFirstStartLoadsTheBundledBranches() {
		Robolectric.buildActivity(FilialiActivity.class).setup();
		// The wait dialog is shown during setup. idle lets the load finish, after which the dialog
		// is hidden and a toast reports completion.
		ProgressDialog wait = (ProgressDialog) AppHost.dialog();
		AppHost.idle();

		assertTrue(!wait.isShowing());
		assertEquals(context.getString(R.string.label_filiali_completed_message), ShadowToast.getTextOfLatestToast());
		DbLayer db = new DbLayer(context);
		assertEquals(6, Filiali.search(db, "", false).size());
		db.close();
		// Parsing with "." as the decimal separator keeps the sign: "-1.5" gives -1.5.
		assertEquals(-1.5, DbTableBean.getDoubleValue("-1.5", "."), 0);
	}

	@Test
	public void theListNarrowsFromRegionToAddressAndOpensTheDetails() {
		loadBranches();
		CiviBankMobileActivity main = AppHost.start();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		TabGroupActivity group = AppHost.group(main, "filiali");
		AppHost.top(group).findViewById(R.id.btn_elefiliali).performClick();
		AppHost.idle();

		FiliLisActivity list = (FiliLisActivity) AppHost.top(group);
		// Each tap pushes a new list one level down: region, province, town, then the town's
		// addresses, titled with the town.
		assertEquals("[FRIULI VENEZIA GIULIA, VENETO, ]", rows(list).toString());
		tap(list, 0);
		list = (FiliLisActivity) AppHost.top(group);
		assertEquals("[GORIZIA, UDINE, ]", rows(list).toString());
		tap(list, 1);
		list = (FiliLisActivity) AppHost.top(group);
		assertEquals("[CIVIDALE DEL FRIULI, UDINE, ]", rows(list).toString());
		tap(list, 1);
		list = (FiliLisActivity) AppHost.top(group);
		assertEquals("UDINE", text(list, R.id.textViewTitle));
		assertEquals("[Via Roma, Viale Tricesimo, ]", rows(list).toString());
		tap(list, 0);

		Activity details = AppHost.top(group);
		assertTrue(details instanceof DetailsActivity);
		assertEquals("Filiale Udine Centro\nSample Bank", text(details, R.id.textView204));
		assertEquals("FRIULI VENEZIA GIULIA\nUDINE\nUDINE\nVia Roma 10", text(details, R.id.textView206));
		assertEquals("Tel. 0432000001", text(details, R.id.textView208));

		// Back from the details finishes them and shows the same list instance again.
		// btn_back_home then returns to the group's first child.
		details.findViewById(R.id.btn_back).performClick();
		AppHost.idle();
		assertTrue(AppHost.top(group) == list);
		list.findViewById(R.id.btn_back_home).performClick();
		AppHost.idle();
		assertTrue(AppHost.top(group) instanceof FilialiActivity);
	}

	@Test
	public void theDetailsDropTheWifiRowAndCallAndRouteTheBranch() {
		loadBranches();
		DbLayer db = new DbLayer(context);
		// The branch with code IM002, fetched with a raw WHERE clause.
		Filiali cividale = Filiali.search(db, " WHERE codimmob = 'IM002'", false).get(0);
		db.close();
		AppContext actx = AppContext.getInstance();
		actx.lastFilialeSelected = cividale;
		cividale.setDistanceFromCurLoc();

		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		assertEquals("Bancomat", text(details, R.id.textView209));
		assertEquals("SI", text(details, R.id.textView210));
		// Both wifi rows are hidden for this branch.
		assertEquals(View.GONE, details.findViewById(R.id.textView211).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.textView212).getVisibility());

		details.findViewById(R.id.textView208).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0432000002", call.getDataString());

		details.findViewById(R.id.imageViewMap).performClick();
		// With no current position, the map icon starts nothing.
		assertNull(shadowOf(details).getNextStartedActivity());

		Location here = new Location("gps");
		here.setLatitude(46.0);
		here.setLongitude(13.0);
		// Once a position is known and the distance is recomputed, the map icon opens a route from
		// that position to the branch.
		actx.locationCurrent = new Filiali(here, false, Filiali.DIST_UNKNOWN);
		cividale.setDistanceFromCurLoc();
		details.findViewById(R.id.imageViewMap).performClick();
		Intent route = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?saddr=46.0,13.0&daddr=46.093,13.434", route.getDataString());
	}
}
