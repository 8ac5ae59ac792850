/*
 * Stand-in for the old Google Maps add-on library (not served by any registry): the activity
 * that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * It adds nothing to Activity here, unlike the library's MapActivity, which manages its MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
