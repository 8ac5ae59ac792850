/*
 * Shared base for the branch map activities. onResume registers this activity for location updates
 * on every enabled provider and onPause removes it, so fixes only arrive while the screen is
 * visible. Each fix goes through isLocationChanged into AppContext.locationCurrent, the shared
 * object the subclass reads to centre the map and mark the position. onPause also hides the popup
 * and saves the map centre and zoom for the next onCreate. The popup size methods scale a fixed
 * character width by the screen's font scale.
 */
package it.melretix.android.wrapper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;

/**
 * Base of the branch map screen: the location helpers that FilialiActivity shares, the popup
 * measures that PopupSingleton takes from the map view, and the popup's way to the details.
 */
public abstract class FiliMapActivity extends MapActivity implements LocationListener {
	private static final String TAG = "FiliMapActivity";
	/**
	 * Updates come at most every 10 s, and only after a move of 50 m or more.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 50;
	/** Width of one popup character, in scaled pixels. */
	private static final float CHAR_SP = 9;

	protected MapView mapView;
	private LocationManager locationManager;

	/**
	 * Returns the LocationManager; with requestUpdates the listener is registered on every
	 * enabled provider.
	 */
	public static LocationManager getLocationManagerAndListener(Context ctx, LocationListener listener,
			boolean requestUpdates) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if (requestUpdates) {
			for (String provider : lm.getProviders(true)) {
				try {
					// A provider that refuses the permission throws; the catch logs it and the
					// loop goes on, so the other providers still register.
					lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener);
				} catch (SecurityException e) {
					LogIt.w(TAG, "no location from " + provider);
				}
			}
		}
		return lm;
	}

	public static void releaseLocationManagerAndListener(String where, Context ctx, LocationManager lm,
			LocationListener listener) {
		// Null means no manager was obtained, so there is nothing to remove.
		if (lm != null) {
			lm.removeUpdates(listener);
			LogIt.d(TAG, "location listener released " + where);
		}
	}

	/**
	 * Keeps a new position as AppContext.locationCurrent; returns false when it is the one
	 * already kept.
	 */
	public static boolean isLocationChanged(Location location, Context ctx) {
		AppContext actx = AppContext.getInstance();
		if (location == null) {
			return false;
		}
		if (actx.locationCurrent != null) {
			Location old = actx.locationCurrent.getLoc();
			// Exact double comparison: a fix at the same coordinates counts as unchanged even with
			// another accuracy or time, and the stored object is kept.
			if (old.getLatitude() == location.getLatitude() && old.getLongitude() == location.getLongitude()) {
				return false;
			}
		}
		actx.locationCurrent = new Filiali(location, false, Filiali.DIST_UNKNOWN);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationManager = getLocationManagerAndListener(this, this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseLocationManagerAndListener("onPause", this, locationManager, this);
		PopupSingleton.getInstance().hidePopup();
		AppContext actx = AppContext.getInstance();
		actx.lastMapPoint = mapView.getMapCenter();
		actx.lastMapZoomLevel = mapView.getZoomLevel();
	}

	private float charPx() {
		// For example, at a scaledDensity of 2 a character is 18 px.
		return CHAR_SP * getResources().getDisplayMetrics().scaledDensity;
	}

	public int getPopupWidth(MapView map) {
		// Before layout the view's width is 0, so the screen width is used instead. A width of 480
		// px gives 432.
		int width = map.getWidth() > 0 ? map.getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width * 9 / 10;
	}

	public int getPopupHeight(MapView map) {
		return (int) (4 * charPx());
	}

	/** Characters of the bold line: the popup's width less the button, less the "..". */
	public int getPopupMaxLenRagSoc(MapView map) {
		// The first division is integer, the second float. With width 432 and 18 px characters:
		// 432*3/4 = 324, 324/18 = 18, less 2 gives 16. The result is never below 1.
		return Math.max(1, (int) (getPopupWidth(map) * 3 / 4 / charPx()) - 2);
	}

	/** The normal line takes a fifth more characters than the bold one. */
	public int getPopupMaxLenAddress(MapView map) {
		// Integer maths, so 16 gives 96/5 = 19.
		return getPopupMaxLenRagSoc(map) * 6 / 5;
	}

	/**
	 * The popup's button inside the tab group: centres the map on the chosen branch and opens
	 * its details as the group's next child.
	 */
	public void callbackPopup() {
		// Requires that this activity runs inside a TabGroupActivity, else the cast below fails.
		// The map is re-centred on whatever AppContext.lastMapPoint holds at the moment of the
		// call.
		mapView.getController().setCenter(AppContext.getInstance().lastMapPoint);
		Intent i = new Intent(getParent(), DetailsActivity.class);
		((TabGroupActivity) getParent()).startChildActivity("DetailsActivity", i);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The changed-or-not result is not needed here; only the stored position matters.
		isLocationChanged(location, this);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
