/*
 * Builds the branch map screen once. It loads every branch from the database and closes the
 * database before any map work. It then adds one FilialiOverlay holding those branches and finally
 * places the camera. Centre and zoom come first from what FiliMapActivity.onPause stored in
 * AppContext, so returning to the map keeps the last view.
 */
package it.melretix.android.wrapper;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.Bank;
import it.melretix.civibankmobile.R;

import java.util.List;

/**
 * Branch map: the branches of every bank with a marker, and the current position when known.
 * A tap on a branch shows its popup.
 */
public class FiliGeoActivity extends FiliMapActivity {
	private static final int DEFAULT_ZOOM = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filialigeomap);
		mapView = (MapView) findViewById(R.id.mapview);
		LinearLayout popUpLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.filialigeomapopup, null);

		AppContext actx = AppContext.getInstance();
		DbLayer db = new DbLayer(this);
		// a bank without marker stands for all banks
		List<Filiali> branches = Filiali.search(db, new Bank(""), true);
		db.close();
		// Fallback centre, used only when no map point was saved: the current position if known,
		// else the first branch. With neither, the map keeps its own default centre.
		Filiali first = actx.locationCurrent != null ? actx.locationCurrent : (branches.isEmpty() ? null : branches.get(0));

		// The overlay is told whether a current position exists, next to the marker drawable and
		// the branch list.
		mapView.getOverlays().add(new FilialiOverlay(this, this, mapView, popUpLayout,
				getResources().getDrawable(R.drawable.ic_maps_indicator_current_position), branches,
				actx.locationCurrent != null));

		if (actx.lastMapPoint != null) {
			mapView.getController().setCenter(actx.lastMapPoint);
		} else if (first != null) {
			mapView.getController().setCenter(new GeoPoint(first.geoLat(), first.geoLon()));
		}
		// A zoom of 0 or less means none was saved, so the default 9 is used.
		mapView.getController().setZoom(actx.lastMapZoomLevel > 0 ? actx.lastMapZoomLevel : DEFAULT_ZOOM);
	}
}
