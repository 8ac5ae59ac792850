/*
 * Keeps one map popup for a Filiali entry through a single shared object. showPopup dismisses the
 * previous window and builds a new one sized by the FiliMapActivity. It then fills the two text
 * rows and records the entry in AppContext. The detail button either hands the entry's point back
 * to the map activity in tab-group mode or opens DetailsActivity.
 */
package it.melretix.android.wrapper;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.StringUtils;
import it.melretix.civibankmobile.R;

public class PopupSingleton {
	private static PopupSingleton istanza;

	PopupWindow popUpWindow = null;

	private PopupSingleton() {
	}

	/**
	 * The instance is created lazily on the first call and shared afterwards, so showPopup and
	 * hidePopup always work on the same window field.
	 */
	public static PopupSingleton getInstance() {
		if (istanza == null)
			istanza = new PopupSingleton();
		return istanza;
	}

	public void showPopup(final FiliMapActivity mapAct,final Context myContext, final Filiali filiale, final MapView mappa,
							   final LinearLayout popUpLayout){

        hidePopup();
        popUpWindow = new PopupWindow(popUpLayout, mapAct.getPopupWidth(mappa), mapAct.getPopupHeight(mappa));
        // The popup is centred horizontally, 40 pixels down from the top of the map view.
        popUpWindow.showAtLocation(mappa, Gravity.CENTER_HORIZONTAL, 0, 40);
        TextView catTextView = (TextView) popUpLayout.findViewById(R.id.popup_tvRigaBold);

        // Both rows are cut to maximum lengths that the map activity computes from the map size.
        catTextView.setText(StringUtils.getAbstract(filiale.getFieldValue(Filiali.fldragsoc),mapAct.getPopupMaxLenRagSoc(mappa), true));
        TextView addressTextView = (TextView) popUpLayout.findViewById(R.id.popup_tvRigaNormal);
        addressTextView.setText(StringUtils.getAbstract(filiale.getAddress(),mapAct.getPopupMaxLenAddress(mappa), true));
        
        // The distance is computed before the entry is published in AppContext.
        filiale.setDistanceFromCurLoc();
        
        AppContext actx=AppContext.getInstance();
		actx.lastFilialeSelected=filiale;
		
		ImageView detailButton = (ImageView) popUpLayout.findViewById(R.id.popup_ivBottone);
		
		detailButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent i = new Intent();
	        	
				 AppContext actx=AppContext.getInstance();
				 if(actx.tabGroup){
	        				 
					// The click reads lastFilialeSelected at click time, not the filiale argument.
					// The two match as long as nothing else replaces the shared entry while this
					// popup is open.
					actx.lastMapPoint = new GeoPoint(actx.lastFilialeSelected.geoLat(), actx.lastFilialeSelected.geoLon());
					mapAct.callbackPopup();
		        }
		        else{
		        	i.setClass(myContext, DetailsActivity.class);
		        	myContext.startActivity(i);
		        }
	        }
	     });
    }

	/**
	 * Does nothing when no window has been created or it is already hidden.
	 */
	public void hidePopup() {
		if (istanza.popUpWindow != null && popUpWindow.isShowing() == true) {
			popUpWindow.dismiss();
		}
	}
}
