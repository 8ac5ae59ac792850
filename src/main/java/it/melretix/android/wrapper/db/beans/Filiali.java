/*
 * Represents one bank-branch row as a bean and produces the SQL text for its table. It defines the
 * column names, the field descriptors, and the statements that drop, create and fill either the
 * online or the temporary table. Rows come in from CSV lines through loadColumnsFromCSV or from
 * database cursors through loadByCursor. Searches build a WHERE/ORDER BY tail, hand it to DbLayer,
 * then give each result an unknown distance and a marker icon id. Distance in km lives only in the
 * bean, not in any table column, and is filled later from the current location or by the
 * constructor.
 */
package it.melretix.android.wrapper.db.beans;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.DbTableFieldBean;
import it.melretix.android.wrapper.db.DbTableFieldDoubleBean;
import it.melretix.android.wrapper.db.DbTableFieldStringBean;
import it.melretix.android.wrapper.util.AppConst;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.Bank;
import it.melretix.android.wrapper.util.LogIt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Filiali extends DbTableBean {
	/**
	 * Not part of createTable or insertIntoTable; holds a distance in km, or DIST_UNKNOWN when
	 * none has been computed.
	 */
	public static final String flddist = "distancefrom"; 	// DbType.Double
	public static final String flddescr = "descr";
	/**
	 * Stored as decimal degrees; geoLat and geoLon scale these values by 1e6 into integers.
	 */
	public static final String fldlat = "lat";      // decimal(15,11)
	public static final String fldlon = "lon";      // decimal(15,11)
	public static final String fldragsoc = "ragsoc";
	public static final String fldprov = "prov";
	public static final String fldind = "ind";
	public static final String fldcomune = "comune";
	public static final String fldwifi = "wifi";
	public static final String fldregione = "regione";
	public static final String fldindnum = "indnum";
	public static final String fldcodsoc = "codsoc";
	public static final String fldcodice = "codice";
	public static final String fldcodimmob = "codimmob";
	public static final String fldbancomat = "bancomat";
	public static final String fldtel = "tel";

	private static final String TAG = "Filiali";
	public static final String TABLE_NAME_TMP = "filiali_tmp";
	public static final String TABLE_NAME_ONLINE = "filiali";

	/**
	 * The 15 stored columns, in the same order as createTable and insertIntoTable; searches pass
	 * this array as the column list to DbLayer.searchFiliali.
	 */
	public static final String[] fldCSV = { fldcodice, fldtel, flddescr,
			fldcodimmob, fldregione, fldprov, fldcomune, fldind, fldindnum,
			fldlat, fldlon, fldcodsoc, fldragsoc, fldwifi, fldbancomat };
	
	/**
	 * Sentinel for "no distance"; getDistanceStr compares against it with ==, so it must be set
	 * exactly, never computed.
	 */
	public static final double DIST_UNKNOWN = -1; 

	/**
	 * One descriptor per field, 16 in all, with the index noted beside each; lat and lon sit at 13
	 * and 14 here, unlike in fldCSV, and take 11, the same scale as their decimal(15,11) columns.
	 */
	private static final DbTableFieldBean[] fieldsType = {
			new DbTableFieldStringBean(fldcodice) 			// 0
			, new DbTableFieldStringBean(fldtel) 			// 1
			, new DbTableFieldStringBean(flddescr, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED)	// 2
			, new DbTableFieldStringBean(fldcodimmob) 		// 3
			, new DbTableFieldStringBean(fldregione, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) // 4
			, new DbTableFieldStringBean(fldprov, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) // 5
			, new DbTableFieldStringBean(fldcomune, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) // 6
			, new DbTableFieldStringBean(fldind, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) // 7
			, new DbTableFieldStringBean(fldindnum) 		// 8
			, new DbTableFieldStringBean(fldcodsoc) 		// 9
			, new DbTableFieldStringBean(fldragsoc, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) // 10
			, new DbTableFieldStringBean(fldwifi) 			// 11
			, new DbTableFieldStringBean(fldbancomat) 		// 12
			, new DbTableFieldDoubleBean(fldlat, DbTableFieldBean.FIELD_DISPLAY_FMT_UNKNOWNED, 11) 	// 13
			, new DbTableFieldDoubleBean(fldlon, DbTableFieldBean.FIELD_DISPLAY_FMT_UNKNOWNED, 11) 	// 14
			, new DbTableFieldDoubleBean(flddist, DbTableFieldBean.FIELD_DISPLAY_FMT_QTA, 2)	// 15
			};

	/**
	 * Selects which column searchWhat returns distinct values of; any other value leaves the
	 * column name empty.
	 */
	public static final int CRIT_REGIONI = 1;
	public static final int CRIT_PROVINCE = 2;
	public static final int CRIT_COMUNI = 3;
	public static final int CRIT_INDIRIZZI = 4;
	
	@Override
	public DbTableFieldBean[] getFieldsType() {
		return fieldsType;
	}

	/**
	 * No text or icon view bindings are declared for this bean; all four arrays are empty.
	 */
	public static final String[] fldViewFromTxt = new String[] {};
	public static final int[] fldViewToTxt = new int[] {};
	public static final String[] fldViewFromIcon = new String[] {};
	public static final int[] fldViewToIcon = new int[] {};

	/**
	 * -1 means no marker; searchOneBankMarker sets it from the bank filter.
	 */
	private short resIconId = -1;
	/**
	 * Only the public constructor sets this, so beans loaded from cursors or CSV return null from
	 * getLoc.
	 */
	private Location loc = null;

	@Override
	public Map<String, Bitmap> getIcons(Context ctx, String[] from) {
		// A new empty map on every call; neither ctx nor from is read.
		Map<String, Bitmap> temp = new HashMap<String, Bitmap>();
		return temp;
	}

	/**
	 * Runs one query: either filtered on a single bank's codsoc, or using the caller's where text
	 * as given, which must carry its own WHERE keyword. Any exception is logged and the list held
	 * at that point is returned, so an empty result can also mean a failure.
	 */
	private static List<Filiali> searchOneBankMarker(DbLayer db,
			boolean withBankFilter, Bank filterb, String whereCondWithoutBankFilter,
			boolean orderBy) {
		List<Filiali> list = new ArrayList<Filiali>();
		try {
			if (db == null) {
				// A null DbLayer ends up as a logged error and an empty list.
				throw new Exception("dblayer null: why ?");
			} // if

			// generazione query
			StringBuilder sb = new StringBuilder();

			sb.setLength(0);
			if(withBankFilter)
			{
				if(filterb == null)
					throw new Exception("Expected a bank filter");
				// In search a no-marker bank means "all banks", so it has no single codsoc to
				// filter on here.
				if (filterb.isNoMarker())
					throw new Exception("Expected a bank filter marker");
				// Builds " WHERE codsoc = " followed by the bank's codsoc, formatted by
				// getValueForDBString; the caller's where text is ignored on this path.
				sb.append(DbTableBean.getValueForDBString(" WHERE "+Filiali.fldcodsoc+" = ", filterb.getCodsoc(), true, false));
			}
			else if(!AppContext.isNullOrEmpty(whereCondWithoutBankFilter))
			{
				sb.append(whereCondWithoutBankFilter);
			}
			if (orderBy)
			{
				// codimmob is the primary key, so ordering on it gives a stable property-code
				// order.
				sb.append(" ORDER BY ");
				sb.append(Filiali.fldcodimmob);
				sb.append(" ASC ");
			}
			list = db.searchFiliali(false, Filiali.fldCSV, sb.toString());
			// Every row starts with an unknown distance; callers can fill it later with
			// setDistanceFromCurLoc.
			double dist =  DIST_UNKNOWN;
			for (int i = 0; i < list.size(); i++) {
				Filiali mCurRow = list.get(i);
				DbTableBean.setFieldDouble(mCurRow, Filiali.flddist, dist);
				
				// Rows from a bank query get that bank's marker icon; rows from a free where
				// condition get -1, meaning no marker.
				if(withBankFilter)
					mCurRow.setResIconId(filterb.getMarkerResId());
				else
					mCurRow.setResIconId((short) -1);
			}			
		} catch (Exception ex) {
			LogIt.exc(TAG, "search", ex);
		}
		return list;
	}
	
	/**
	 * A null filter returns an empty list without querying.
	 */
	public static List<Filiali> search(DbLayer db, Bank filter, boolean orderBy) {
		List<Filiali> list = new ArrayList<Filiali>();
		if (filter != null) {
			try {
				if(filter.isNoMarker())
				{ // tutti
					// Runs one query per marker bank in AppConst.BANKS and appends the results, so
					// the list is grouped by bank in array order; orderBy sorts only within each
					// bank.
					for(int j=0;j<AppConst.BANKS.length;j++)
					{
						Bank bb = AppConst.BANKS[j];
						if(!bb.isNoMarker())
						{
							List<Filiali>l = searchOneBankMarker(db, true, bb, null, orderBy);
							for(int k=0;k<l.size();k++)
								list.add(l.get(k));
						}
					}
				}
				else
				{	// il solo marker selezionato
					list = searchOneBankMarker(db, true, filter, null, orderBy);
				}
			} catch (Exception ex) {
				LogIt.exc(TAG, "search", ex);
			}
		}
		return list;
	}
		
	/**
	 * No bank filter is applied and every row gets icon -1; whereCond is appended verbatim, so it
	 * must start with WHERE if it is not empty.
	 */
	public static List<Filiali> search(DbLayer db, String whereCond, boolean orderBy) {
		return searchOneBankMarker(db, false, null, whereCond, orderBy);
	}

	/**
	 * With byPos, cursor column i is read into field flds[i], so flds must follow the cursor's
	 * column order; otherwise each field is read by its column name.
	 */
	public static Filiali loadByCursor(boolean byPos, Cursor myCursor,
			long idAutoIncrement, String[] flds) {
		Filiali filiale = new Filiali();
		filiale.setMId(idAutoIncrement);
		for (int i = 0; i < flds.length; i++) {
			if (byPos) {
				setFieldByPos(filiale, myCursor, i, flds[i]);
			} else {
				setField(filiale, myCursor, flds[i]);
			}
		}
		return filiale;
	}

	@Override
	public String getFieldsTypeTag() {
		return Filiali.TAG;
	}

	public static String dropTable(boolean bFirstSetup) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		// true targets the online table, false the temporary staging table; the same flag works
		// the same way in createTable and insertIntoTable.
		sb.append(bFirstSetup ? Filiali.TABLE_NAME_ONLINE : Filiali.TABLE_NAME_TMP);
		sb.append(";");
		return sb.toString();
	}

	public static String createTable(boolean firstSetup) {
		StringBuilder sb = new StringBuilder();
	    sb.append( "CREATE TABLE " );
	    sb.append( firstSetup ? Filiali.TABLE_NAME_ONLINE : Filiali.TABLE_NAME_TMP );
	    sb.append( "( " );
	    sb.append( Filiali.fldcodice );
        sb.append( " char(05) NOT NULL default '',");
        sb.append( Filiali.fldtel );
        sb.append( " char(20) default NULL,");
	    sb.append( Filiali.flddescr );
        sb.append( " char(60) NOT NULL default '',");
	    sb.append( Filiali.fldcodimmob );
        sb.append( " char(10) NOT NULL default '',");
	    sb.append( Filiali.fldregione );
        sb.append( " char(35) NOT NULL default '',");
	    sb.append( Filiali.fldprov );
        sb.append( " char(35) NOT NULL default '',");
	    sb.append( Filiali.fldcomune );
        sb.append( " char(35) NOT NULL default '',");
	    sb.append( Filiali.fldind);
        sb.append( " char(35) NOT NULL default '',");
	    sb.append( Filiali.fldindnum );
        sb.append( " char(05) NOT NULL default '',");
	    sb.append( Filiali.fldlat );
        // The defaults are string literals, written as text in the SQL.
        sb.append( " decimal(15,11) NOT NULL default '0.00',");
	    sb.append( Filiali.fldlon );
        sb.append( " decimal(15,11) NOT NULL default '0.00',");
	    sb.append( Filiali.fldcodsoc );
        sb.append( " char(05) NOT NULL default '',");
	    sb.append( Filiali.fldragsoc );
        sb.append( " char(60) NOT NULL default '',");
	    sb.append( Filiali.fldwifi );
        sb.append( " char(02) NOT NULL default '',");
	    sb.append( Filiali.fldbancomat );
        sb.append( " char(02) NOT NULL default '',");
        // Because codimmob is the key, inserting a second row with the same property code into the
        // same table fails.
        sb.append( "PRIMARY KEY  (codimmob));");
	    return sb.toString();
	}

	/**
	 * Headers are matched case-insensitively and any unknown header is skipped, so fields whose
	 * header is missing stay unset. vals needs at least hdr.length entries, otherwise indexing it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static Filiali loadColumnsFromCSV(String[] hdr, String[] vals, String latlonSeparator) {
		Filiali f = new Filiali();
		for (int i = 0; i < hdr.length; i++) {
			if ("Codice".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldcodice, vals[i]);
			} else if ("Telefono".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldtel, vals[i]);
			} else if ("Denominazione".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.flddescr, vals[i]);
			} else if ("CodiceImmobile".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldcodimmob, vals[i]);
			} else if ("Regione".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldregione, vals[i]);
			} else if ("Provincia".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldprov, vals[i]);
			} else if ("Comune".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldcomune, vals[i]);
			} else if ("Indirizzo".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldind, vals[i]);
			} else if ("NumeroCivico".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldindnum, vals[i]);
			} else if ("Latitudine".equalsIgnoreCase(hdr[i])) {
				// latlonSeparator is passed to getDoubleValue when the text is parsed, for example
				// a coordinate written with a comma as its decimal mark.
				DbTableBean.setFieldDouble(f, Filiali.fldlat, DbTableBean.getDoubleValue(vals[i], latlonSeparator));
			} else if ("Longitudine".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setFieldDouble(f, Filiali.fldlon, DbTableBean.getDoubleValue(vals[i], latlonSeparator));
			} else if ("codiceSocieta".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldcodsoc, vals[i]);
			} else if ("ragionesociale".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldragsoc, vals[i]);
			} else if ("WIFI".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldwifi, vals[i]);
			} else if ("Bancomat".equalsIgnoreCase(hdr[i])) {
				DbTableBean.setField(f, Filiali.fldbancomat, vals[i]);
			}
		}
		return f;
	}

	/**
	 * doDump overrides firstSetup and always writes into the online table. The column list matches
	 * createTable.
	 */
	public String insertIntoTable(boolean firstSetup, boolean doDump) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append("INSERT INTO ");
		if(doDump)
			sb.append(Filiali.TABLE_NAME_ONLINE);
		else
			sb.append(firstSetup ? Filiali.TABLE_NAME_ONLINE : Filiali.TABLE_NAME_TMP);
		sb.append(" ( ");
		sb.append(Filiali.fldcodice);
		sb.append(',');
		sb.append(Filiali.fldtel);
		sb.append(',');
		sb.append(Filiali.flddescr);
		sb.append(',');
		sb.append(Filiali.fldcodimmob);
		sb.append(',');
		sb.append(Filiali.fldregione);
		sb.append(',');
		sb.append(Filiali.fldprov);
		sb.append(',');
		sb.append(Filiali.fldcomune);
		sb.append(',');
		sb.append(Filiali.fldind);
		sb.append(',');
		sb.append(Filiali.fldindnum);
		sb.append(',');
		sb.append(Filiali.fldlat);
		sb.append(',');
		sb.append(Filiali.fldlon);
		sb.append(',');
		sb.append(Filiali.fldcodsoc);
		sb.append(',');
		sb.append(Filiali.fldragsoc);
		sb.append(',');
		sb.append(Filiali.fldwifi);
		sb.append(',');
		sb.append(Filiali.fldbancomat);
		if(doDump)
		{
			// Dump form: copies every row of the temporary table into the online table, so this
			// bean's own values are not used.
			sb.append(") SELECT ");
			sb.append(Filiali.fldcodice);
			sb.append(',');
			sb.append(Filiali.fldtel);
			sb.append(',');
			sb.append(Filiali.flddescr);
			sb.append(',');
			sb.append(Filiali.fldcodimmob);
			sb.append(',');
			sb.append(Filiali.fldregione);
			sb.append(',');
			sb.append(Filiali.fldprov);
			sb.append(',');
			sb.append(Filiali.fldcomune);
			sb.append(',');
			sb.append(Filiali.fldind);
			sb.append(',');
			sb.append(Filiali.fldindnum);
			sb.append(',');
			sb.append(Filiali.fldlat);
			sb.append(',');
			sb.append(Filiali.fldlon);
			sb.append(',');
			sb.append(Filiali.fldcodsoc);
			sb.append(',');
			sb.append(Filiali.fldragsoc);
			sb.append(',');
			sb.append(Filiali.fldwifi);
			sb.append(',');
			sb.append(Filiali.fldbancomat);
			sb.append(" FROM ");
			sb.append(Filiali.TABLE_NAME_TMP);
			sb.append(";");
		}
		else
		{
			sb.append(") VALUES (");
			// No comma is appended between values, so the final argument makes the helper add one
			// after each value. Only bancomat, the last value, passes false, so the list ends
			// without a trailing comma.
			sb.append(getFieldValueForDBString("", Filiali.fldcodice, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldtel, true, true));
			sb.append(getFieldValueForDBString("", Filiali.flddescr, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldcodimmob, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldregione, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldprov, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldcomune, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldind, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldindnum, true, true));
			sb.append(getFieldValueForDBDouble("", Filiali.fldlat, true));
			sb.append(getFieldValueForDBDouble("", Filiali.fldlon, true));
			sb.append(getFieldValueForDBString("", Filiali.fldcodsoc, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldragsoc, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldwifi, true, true));
			sb.append(getFieldValueForDBString("", Filiali.fldbancomat, true, false));
			sb.append(");");
		}
		return sb.toString();
	}

	/**
	 * Returns the distinct values of the chosen column, or an empty array after a logged failure.
	 * whereCond must not be null, since StringBuilder appends a null String as the text "null".
	 */
	public static String[] searchWhat(DbLayer db, int what,
			String whereCond, boolean orderBy) {
		String[] founds = new String[0];
		try {
			String fldwhat = "";
			switch (what) {
			case CRIT_REGIONI:
				fldwhat = Filiali.fldregione;
				break;
			case CRIT_PROVINCE:
				fldwhat = Filiali.fldprov;
				break;
			case CRIT_COMUNI:
				fldwhat = Filiali.fldcomune;
				break;
			case CRIT_INDIRIZZI:
				fldwhat = Filiali.fldind;
				break;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(whereCond);
			if (orderBy) {
				sb.append(" ORDER BY ");
				// addresses are ordered by property code
				if (what == CRIT_INDIRIZZI)
					sb.append(Filiali.fldcodimmob);
				else
					sb.append(fldwhat);
				sb.append(" ASC ");
			}
			// Only the column fldwhat is read back from each returned bean.
			List<Filiali> fil = db.searchDistinct(fldwhat, sb.toString());
			founds = new String[fil.size()];
			for (int i = 0; i < founds.length; i++) {
				Filiali f = fil.get(i);
				founds[i] = f.getFieldValue(fldwhat);
			}
			return founds;
		} catch (Exception ex) {
			LogIt.d(TAG, what + ") what:" + ex.getMessage());
		}
		return founds; 
	}
	
	/**
	 * For example, a stored latitude of 45.4642 gives 45464200; the cast drops any remaining
	 * fraction.
	 */
	public int geoLat()
	{
		// latitude in microdegrees
		return (int) (1e6 * getFieldValueDouble(Filiali.fldlat) ); 
	}	
	
	public int geoLon()
	{
		// longitude in microdegrees
		return (int) (1e6 * getFieldValueDouble(Filiali.fldlon) ); 
	}

	/**
	 * For example, comune "Milano", ind "Via Roma" and indnum "10" give "Milano - Via Roma 10";
	 * with no number the trailing space is still there.
	 */
	public String getAddress()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getFieldValue(Filiali.fldcomune));
		sb.append(" - ");
		sb.append(getFieldValue(Filiali.fldind));
		sb.append(" ");
		String indn = getFieldValue(Filiali.fldindnum);
		if(!AppContext.isNullOrEmpty(indn))
			sb.append(indn);
		return sb.toString();
	}

	public void setDistanceKm( double val)
	{
		setFieldDouble(this,flddist,val );
	}

	public double getDistanceKm() {
		return getFieldValueDouble(Filiali.flddist);
	}

	public String getDistanceStr() {
		double d = getDistanceKm();
		// Gives an empty string for an unknown distance, otherwise the distance with 2 decimals.
		return d == DIST_UNKNOWN ? "" : utFormattaDouble(d, 2);
	}

	public void setDistanceFromCurLoc() {
		AppContext actx = AppContext.getInstance();
		// With no current location the distance is reset to unknown rather than left at its old
		// value.
		if (actx.locationCurrent == null) {
			setDistanceKm(DIST_UNKNOWN);
		} else {
			float results[] = new float[1];
			// distanceBetween writes the distance in meters into results[0]; for example 2500 m
			// becomes 2.5 km.
			Location.distanceBetween(actx.locationCurrent.getLoc()
					.getLatitude(), actx.locationCurrent.getLoc()
					.getLongitude(), getFieldValueDouble(Filiali.fldlat),
					getFieldValueDouble(Filiali.fldlon), results);
			double km = results[0] / 1000.0;
			setDistanceKm(km);
		}
	}

	/**
	 * Used by loadByCursor and loadColumnsFromCSV; leaves every field unset and loc null.
	 */
	private Filiali()
	{ // calling it without params should not be allowed
		
	} // Filiali
	
	/**
	 * Builds a point bean with empty key strings. It takes lat and lon from loc only when loc is
	 * not null, and ignores dist unless distAvailable is true.
	 */
	public Filiali(Location loc, boolean distAvailable, double dist) {
		setLoc(loc);
		setField(this, fldcodice, "");
		setField(this, fldcodimmob, "");
		setField(this, fldcodsoc, "");
		setField(this, flddescr, "");
		if (loc != null) {
			setFieldDouble(this, fldlat, loc.getLatitude());
			setFieldDouble(this, fldlon, loc.getLongitude());
		}
		setDistanceKm(DIST_UNKNOWN);
		if (distAvailable)
			setDistanceKm(dist);
	}

	public Location getLoc() {
		return loc;
	}

	private void setLoc(Location loc) {
		this.loc = loc;
	}

	public short getResIconId() {
		return resIconId;
	}

	/**
	 * -1 means no marker icon, as set for rows found without a bank filter.
	 */
	public void setResIconId(short resIconId) {
		this.resIconId = resIconId;
	}

}
