package it.melretix.android.wrapper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.civibankmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one map item per branch, plus an optional current-location entry appended last. Item i
 * always matches markerListFilialiOrCurLoc index i, and onTap relies on that.
 */
public class FilialiOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * These constants index iconArray. A getResIconId value must be one of them or -1.
     */
    public static final short MARKER_CV_GREEN=0;
    public static final short MARKER_CA_ORANGE=1;
    public static final short MARKER_CS_PINK=2;
    public static final short MARKER_CF_GREY=3;
    private static final int MARKER_ID_LEN=4;
    /**
     * This array is static, so every new overlay replaces the icons for all instances.
     */
    private static Drawable[] iconArray = null;
    protected List<OverlayItem> mItemList = new ArrayList<OverlayItem>();
    private Drawable defaultMarker=null;
   protected Context myContext;
   private FiliMapActivity mapAct;
   private MapView mappa; 
   private LinearLayout popUpLayout;
   private List<Filiali> markerListFilialiOrCurLoc;
   
    public FilialiOverlay(FiliMapActivity mapAct,Context mContext, MapView mappa, LinearLayout popUpLayout, 
    		Drawable defaultMarker, List<Filiali> markListFiliali, boolean withCurrentLoc){

        super(defaultMarker);
        this.defaultMarker=defaultMarker;
        this.popUpLayout=popUpLayout;
        this.mappa=mappa;
        this.myContext=mContext;
        this.mapAct=mapAct;
        iconArray= new Drawable[MARKER_ID_LEN];
        iconArray[MARKER_CV_GREEN] = mContext.getResources().getDrawable(R.drawable.icona_cv);
        iconArray[MARKER_CA_ORANGE] = mContext.getResources().getDrawable(R.drawable.icona_ca);
        iconArray[MARKER_CS_PINK] = mContext.getResources().getDrawable(R.drawable.icona_cs);
        iconArray[MARKER_CF_GREY] = mContext.getResources().getDrawable(R.drawable.icona_cf);
        // This keeps the caller's list itself, so the current location is appended to that list.
        markerListFilialiOrCurLoc=markListFiliali;
        if (withCurrentLoc) {
           	 AppContext actx = AppContext.getInstance();
           	 markerListFilialiOrCurLoc.add(actx.locationCurrent);        }
        for (int i =0; i < markerListFilialiOrCurLoc.size(); i++){	
        	Filiali f = markerListFilialiOrCurLoc.get(i);
        	GeoPoint point = new GeoPoint(f.geoLat(), f.geoLon());
        	OverlayItem overlayitem = null;
        	 // The title is "descr" and the snippet is "codimmob".
        	 overlayitem = new OverlayItem(point, f.getFieldValue(Filiali.flddescr), f.getFieldValue(Filiali.fldcodimmob));

            mItemList.add(overlayitem);    
            
            //assegno marker agli overlay e ne setto la posizione
            
            //se ho messo un marker default: lo inserisco al posto di quello dell'elemento
            Drawable icon;
            // Entries with a location object get defaultMarker when one is given. Otherwise they
            // keep the overlay default.
            if (f.getLoc() != null){
	            	if (defaultMarker != null){
	            		icon = defaultMarker;
	            		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
	            		// This anchors the icon's bottom centre on the point.
	            		boundCenterBottom(icon);
	            		mItemList.get(mItemList.size()-1).setMarker(icon);
	            	}
            	
            } else if (f.getResIconId() != -1) {
            	 // getResIconId must be below MARKER_ID_LEN or this throws.
            	 icon = iconArray[f.getResIconId()];
	            if (icon != null){

			             //assegno il marker giusto per il tipo filiale e ne setto la posizione
			                  // assegno l'icona matchata col tipo filiale o tipo area
			            		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			            		boundCenterBottom(icon);
			            		mItemList.get(mItemList.size()-1).setMarker(icon);
			 
        	}
            }
        }
        // This must run after all items are added so the base class reads size() and createItem().
        populate();
    }

    

    
/*
 * Restituisce l'overlay all'indice dato
 */
	@Override
	protected OverlayItem createItem(int i) {
		return mItemList.get(i);
	}

	@Override
	public int size() {
		
		return mItemList.size();
}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		//SERVE PER CLICKARE FUORI DAL MODO SULLA MAPPA E FAR SPARIRE IL PUPOP
		  boolean tapped = super.onTap(p, mapView);
	      // A tap that hits no item hides the popup. Returning true always consumes the tap.
	      if (!tapped)
	      {
	    	  //viene preso il singleton e viene fatto HIDE del pop up 
	    	  PopupSingleton.getInstance().hidePopup();
	      }
		return true;
	}



	@Override
	protected boolean onTap(int index) {
	
		/*
		 * controllo che non esco con l'indice dal range dell'array list
		 */
		if (index < mItemList.size()&& index < markerListFilialiOrCurLoc.size()){
		
		/*
		 * cerco la filiale sull'indice clickato, se non è null e non è la mia posizione quindi è una viliale allora gestisco il pop up
		 */
		Filiali f = markerListFilialiOrCurLoc.get(index);
		if (f != null){
			// Only branches show a popup. The current-location entry falls through to the default
			// handling.
			if (f.getLoc() == null) {
				/*
				 * viene preso il singleton e viene fatto SHOW del pup up con il primo parametro attivity che ha chiamato la classe
				 */
				PopupSingleton.getInstance().showPopup(mapAct, myContext, markerListFilialiOrCurLoc.get(index), mappa,popUpLayout);
				return true;
			}
		}
		}
		return super.onTap(index);
	}

    
}
