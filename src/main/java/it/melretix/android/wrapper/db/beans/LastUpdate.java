/*
 * Keeps a single bookkeeping row in the lastupdate table, keyed by THE_KEY, that records an app
 * version, a stored timestamp value and the time of the last save, and answers whether that save
 * is older than a given number of days. Every public entry point first makes sure the table exists
 * and then reads the row through search. saveTimestamp inserts the row when search finds none and
 * updates it otherwise. getLastTimestamp seeds the row with
 * DbLayer.TIMESTAMP_VALUE_FOR_FIRST_SETUP on first use. isLastTimestampExpired leaves the date
 * arithmetic to SQLite.
 */
package it.melretix.android.wrapper.db.beans;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import it.melretix.android.wrapper.db.DbLayer;
import it.melretix.android.wrapper.db.DbTableFieldBean;
import it.melretix.android.wrapper.db.DbTableFieldStringBean;
import it.melretix.android.wrapper.util.LogIt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastUpdate extends DbTableBean {
	private static final String TAG = "LastUpdate";

	public static final String TABLE_NAME = "lastupdate";
	public static final String fldcodice = "codice";
	public static final String fldversion = "versione";
	public static final String fldlastupdate = "lastupdate";
	public static final String fldtimestamp = "timestamp";

	/**
	 * All four columns are string-typed; the column after codice is named by fldversion as
	 * versione.
	 */
	private static final DbTableFieldBean fieldsType[] = new DbTableFieldBean[] {
			new DbTableFieldStringBean(fldcodice),
			new DbTableFieldStringBean(fldversion, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED),
			new DbTableFieldStringBean(fldlastupdate, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED),
			new DbTableFieldStringBean(fldtimestamp, DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED) };

	@Override
	public DbTableFieldBean[] getFieldsType() {
		return fieldsType;
	}

	/**
	 * Column list used by search, so loaded beans carry every column.
	 */
	public static final String[] fldAll = new String[] { fldcodice, fldversion, fldlastupdate, fldtimestamp };
	
	/**
	 * The view mappings are empty, so no column of this table is bound to a text or icon view.
	 */
	public static final String[] fldViewFromTxt = new String[] {};
	public static final int[] fldViewToTxt = new int[] {};
	public static final String[] fldViewFromIcon = new String[] {};
	public static final int[] fldViewToIcon = new int[] {};
		  	
	@Override
	public Map<String, Bitmap> getIcons(Context ctx, String[] fldNames) {
		// No icons exist for this table, so callers always receive an empty map.
		Map<String, Bitmap> temp = new HashMap<String, Bitmap>();
		return temp;
	}

	
	/**
	 * The only value ever written to codice, so the table never holds more than this one logical
	 * row.
	 */
	private static final String THE_KEY = "key10";

	private LastUpdate() {
	}
	
	/**
	 * Runs createTable(true) before querying, so a fresh database returns an empty list instead of
	 * failing on a missing table. Any exception, including a null db, is logged and an empty list
	 * is returned, so callers can always call size() on the result.
	 */
	private static List<LastUpdate> search(DbLayer db) {
		List<LastUpdate> list = new ArrayList<LastUpdate>();
		try {
			if (db == null)
				throw new Exception("dblayer null: why ?");
			db.exeSQL(createTable(true));
			StringBuilder sb = new StringBuilder();
			sb.setLength(0);
			sb.append(DbTableBean.getValueForDBString(" WHERE " + fldcodice + " = ", THE_KEY, true, false));		
			list = db.searchLastUpdate(false, fldAll, sb.toString());
		} catch (Exception ex) {
			LogIt.exc(TAG,"search",ex);
		}
		return list;
	}

	/**
	 * With byPos true, the i-th cursor column fills fields[i]; otherwise each field is looked up
	 * in the cursor by its name.
	 */
	public static LastUpdate loadByCursor(boolean byPos, Cursor myCursor,
			long idAutoIncrement, String[] fields) {
		LastUpdate item = new LastUpdate();
		item.setMId(idAutoIncrement);
		for (int i = 0; i < fields.length; i++) {
			if (byPos)
				setFieldByPos(item, myCursor, i, fields[i]);
			else
				setField(item, myCursor, fields[i]);
		}
		return item;
	}

	@Override
	public String getFieldsTypeTag() {
		return TAG;
	}

	public static String dropTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(";");
		return sb.toString();
	}

	public static String createTable(boolean ifNotExist) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		if (ifNotExist)
			sb.append(" if not exists ");
		sb.append(TABLE_NAME);
		sb.append("( ");

		sb.append(fldcodice);
		sb.append(" char(05) NOT NULL default '',");

		sb.append(fldversion);
		sb.append(" char(06) NOT NULL default '',");

		sb.append(fldlastupdate);
		sb.append(" varchar(60) default NULL,");

		sb.append(fldtimestamp);
		sb.append(" varchar(60) default NULL,");

		// The primary key on codice makes a second INSERT with the same code fail, which is why
		// saveTimestamp checks with search before choosing INSERT or UPDATE.
		sb.append("PRIMARY KEY  (codice));");

		return sb.toString();
	}

	
	private String insertIntoTable(boolean isUpdTime) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append("INSERT INTO ");
		sb.append(TABLE_NAME);
		sb.append(" ( ");
		sb.append(fldcodice);
		sb.append(",");
		sb.append(fldversion);
		sb.append(",");
		sb.append(fldtimestamp);
		sb.append(",");
		sb.append(fldlastupdate);
		sb.append(") VALUES (");
		// Values follow the column order codice, version, timestamp, lastupdate given above.
		sb.append(getFieldValueForDBString("", fldcodice, true, true));
		sb.append(getFieldValueForDBString("", fldversion, true, true));
		if (isUpdTime) {
			sb.append(getFieldValueForDBString("", fldtimestamp, true, true));
		}
		else
			sb.append(getValueForDBString("", "" + DbLayer.TIMESTAMP_VALUE_FOR_FIRST_SETUP, true, true));
		// lastupdate is written as a raw SQLite expression, so the database clock sets it, not the
		// device's Java time.
		sb.append("strftime('%Y-%m-%d %H:%M:%S','now')");
		sb.append(");");

		return sb.toString();
	}
	
	private String updateIntoTable(boolean isUpdTime) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append("UPDATE ");
		sb.append(TABLE_NAME);
		sb.append(" SET ");
		sb.append(getFieldValueForDBString(fldversion+"=", fldversion, true, true));
		// Without a timestamp to store, the timestamp column keeps its earlier value; only version
		// and lastupdate change.
		if (isUpdTime)
			sb.append(getFieldValueForDBString(fldtimestamp+"=", fldtimestamp, true, true));
		sb.append(fldlastupdate+"=strftime('%Y-%m-%d %H:%M:%S','now')");
		sb.append(" WHERE ");
		sb.append(getFieldValueForDBString(fldcodice+"=", fldcodice, true, false));
		sb.append(" ;");

		return sb.toString();
	}
	
	/**
	 * The timestamp argument is used only when isUpdTimest is true. Failures are logged and not
	 * rethrown, so callers cannot tell whether the row was written.
	 */
	public static void saveTimestamp(DbLayer db,String version,boolean isUpdTimest,int timestamp) {
		LastUpdate mitem = new LastUpdate();
		DbTableBean.setField(mitem, fldcodice, THE_KEY);
		DbTableBean.setField(mitem, fldversion, version);
		if (isUpdTimest) {
			DbTableBean.setField(mitem, fldtimestamp, ""+timestamp);
		}
		
		try {
			List<LastUpdate> recs = search(db);
			if (recs.size() <= 0) {
				db.exeSQL(mitem.insertIntoTable(isUpdTimest));
			}
			else {
				db.exeSQL(mitem.updateIntoTable(isUpdTimest));
			}
		}
		catch (Exception ex) {
			LogIt.e(TAG,"saveTimestamp:"+ex.getMessage());
		}
	}

	public static LastUpdate getLastTimestamp(DbLayer db,String appvers) {
		try {
			db.exeSQL(createTable(true));

			List<LastUpdate> recs = search(db);
			if (recs.size() <= 0) {
				// Seeds the row with the first-setup timestamp, then searches again so the
				// returned bean reflects what the database stored, including the SQL-generated
				// lastupdate.
				LastUpdate.saveTimestamp(db,appvers,true,DbLayer.TIMESTAMP_VALUE_FOR_FIRST_SETUP);
				recs = search(db);
			}
			if (recs.size() > 0) {
				return recs.get(0);
			}
		} catch (Exception ex) {
			LogIt.e(TAG, "geLastTimestamp:"+ex.getMessage());
		}
		// Reached when the row still cannot be found or any step throws.
		return null;
	}
	
	/**
	 * Returns true when no row can be read, false on any exception, and otherwise true only if
	 * lastupdate plus numdays is no longer in the future.
	 */
	public static boolean isLastTimestampExpired(DbLayer db,String appvers,int numdays) {
		try {
			LastUpdate lu = getLastTimestamp(db, appvers);
			if (lu != null) {
				StringBuilder sb = new StringBuilder();
				sb.setLength(0);
				// Computes now minus lastupdate in seconds, with numdays added to lastupdate
				// first. Example: saved 3 days ago with numdays 7 gives about minus 4 days in
				// seconds, which is negative, so the method returns false. Saved 10 days ago gives
				// plus 3 days, so it returns true.
				sb.append("SELECT strftime('%s','now')");
				sb.append(" - ");
				sb.append("strftime('%s',");
				sb.append(fldlastupdate);
				// With numdays zero or negative no modifier is added, so any past save counts as
				// expired.
				if (numdays > 0) {
					sb.append(",'+");
					sb.append(numdays);
					sb.append(" days'");				
				}
				sb.append(") from ");
				sb.append(TABLE_NAME);
				sb.append(getValueForDBString(" WHERE " + fldcodice + " = ", THE_KEY, true, false));
				sb.append(";");
				long expiresin = db.selectExpr(sb.toString());
				if (expiresin < 0)
					return false;
			}
		} catch (Exception ex) {
			LogIt.e(TAG, "isLastTimestampExpired:"+ex.getMessage());
			return false;
		}
		return true;
	}
	
}
