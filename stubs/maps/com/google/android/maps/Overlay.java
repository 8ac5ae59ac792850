/*
 * Stand-in for the old Google Maps add-on library (not served by any registry): a layer over a
 * MapView that may take taps.
 */
package com.google.android.maps;

public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
