/*
 * Tests the branch map reached from the filiali tab. setUp loads the branch table, reads the IM001
 * row as the branch the taps aim at, starts the launcher and moves to tab 1 to get the filiali
 * group. openMap clicks the geolocation button and takes the group's new top activity as the map,
 * and overlay reads the branch layer from it. One test checks that a GPS fix given after a tab
 * switch reaches AppContext and adds one item to the map. The other taps a branch, checks its
 * popup, opens its details and comes back to the same map centred on that branch.
 */
package it.melretix.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.civibankmobile.CiviBankMobileActivity;
import it.melretix.civibankmobile.R;
import it.melretix.host.AppHost;
import it.melretix.host.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {
	private TabGroupActivity group;
	private Filiali udine;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without this flag, tab 1 is contatti (StartTest sees only Home, Contatti and Esci), so
		// setCurrentTab(1) below would not reach the filiali group.
		AppContext.getInstance().tabFiliali = true;
		// Has to run before the search below, which reads the table; get(0) throws if no row has
		// code IM001.
		loadBranches();
		DbLayer db = new DbLayer(context);
		udine = Filiali.search(db, " WHERE codimmob = 'IM001'", false).get(0);
		db.close();
		CiviBankMobileActivity main = AppHost.start();
		main.getTabHost().setCurrentTab(1);
		// Running the looper lets the tab switch create the filiali group before AppHost.group
		// looks it up by tag.
		AppHost.idle();
		group = AppHost.group(main, "filiali");
	}


	private FiliGeoActivity openMap() {
		// The click starts the map as a child of the group, so the looper has to run before the
		// group's top activity is the map.
		AppHost.top(group).findViewById(R.id.btn_geoloc).performClick();
		AppHost.idle();
		return (FiliGeoActivity) AppHost.top(group);
	}

	private static FilialiOverlay overlay(FiliGeoActivity map) {
		// The cast assumes that the branch layer is the first overlay the map adds.
		return (FilialiOverlay) map.mapView.getOverlays().get(0);
	}

	private static String popupText(int id) {
		// The popup is one window held by PopupSingleton and shared by every tap, so each read
		// shows the last branch tapped; trim drops padding around the text.
		return ((TextView) PopupSingleton.getInstance().popUpWindow.getContentView().findViewById(id)).getText().toString().trim();
	}

	@Test
	public void aLocationReachesTheAppAndTheMapAfterATabSwitch() {
		// Leaves tab 1 and comes back, so the location is delivered after the group is shown a
		// second time, not only on its first show.
		CiviBankMobileActivity main = (CiviBankMobileActivity) group.getParent();
		main.getTabHost().setCurrentTab(0);
		AppHost.idle();
		main.getTabHost().setCurrentTab(1);
		AppHost.idle();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(46.07);
		here.setLongitude(13.24);
		// simulateLocation hands the fix only to listeners already registered on this
		// LocationManager, so the assertion below also proves that the app registered one.
		shadowOf((LocationManager) AppHost.top(group).getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AppHost.idle();

		// A delta of 0 asks for the exact latitude that was sent.
		assertEquals(46.07, AppContext.getInstance().locationCurrent.getLoc().getLatitude(), 0);
		// Seven items here against six without a fix (next test), so the fix adds exactly one item
		// to the layer.
		assertEquals(7, overlay(openMap()).size());
	}

	@Test
	public void aBranchTapShowsItsPopupWhoseButtonOpensTheDetails() {
		FiliGeoActivity map = openMap();
		FilialiOverlay overlay = overlay(map);
		MapView mapView = map.mapView;
		assertEquals(6, overlay.size());

		// The overlay matches a tap by exact GeoPoint equality, so this point has to be built from
		// the same udine.geoLat() and geoLon() values as the item's point.
		assertTrue(overlay.onTap(new GeoPoint(udine.geoLat(), udine.geoLon()), mapView));
		assertTrue(PopupSingleton.getInstance().popUpWindow.isShowing());
		assertEquals("Sample Bank", popupText(R.id.popup_tvRigaBold));
		assertEquals("UDINE - Via Roma 10", popupText(R.id.popup_tvRigaNormal));

		// (0, 0) is no branch's point, and a tap on no item closes the popup.
		overlay.onTap(new GeoPoint(0, 0), mapView);
		assertFalse(PopupSingleton.getInstance().popUpWindow.isShowing());

		overlay.onTap(new GeoPoint(udine.geoLat(), udine.geoLon()), mapView);
		// Opens the popup again, because the tap on (0, 0) closed it.
		PopupSingleton.getInstance().popUpWindow.getContentView().findViewById(R.id.popup_ivBottone).performClick();
		AppHost.idle();
		Activity details = AppHost.top(group);
		assertTrue(details instanceof DetailsActivity);
		assertEquals("Filiale Udine Centro\nSample Bank", ((TextView) details.findViewById(R.id.textView204)).getText().toString());
		// Opening the details also closes the popup, so it does not stay over the next screen.
		assertFalse(PopupSingleton.getInstance().popUpWindow.isShowing());

		details.findViewById(R.id.btn_back).performClick();
		AppHost.idle();
		// assertSame proves the group shows the same map instance again, not a new one; the centre
		// then has to equal the branch's point in both E6 values.
		assertSame(map, AppHost.top(group));
		assertEquals(new GeoPoint(udine.geoLat(), udine.geoLon()), map.mapView.getMapCenter());
	}
}
