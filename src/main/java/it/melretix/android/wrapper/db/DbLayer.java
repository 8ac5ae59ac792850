/*
 * Wraps a DbManager to serve the Filiali and LastUpdate tables. The constructors either open the
 * database or delete it. The search methods turn cursors into bean lists, and loadCsvZipped fills
 * the Filiali table from the first entry of a zipped CSV. The timestamp helpers read and store
 * update state through LastUpdate. Use the one-argument constructor before any query. close nulls
 * the manager, and later calls behave as described at close.
 */
package it.melretix.android.wrapper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.db.beans.LastUpdate;
import it.melretix.android.wrapper.db.core.DbManager;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.ConfigFile;
import it.melretix.android.wrapper.util.IniKey;
import it.melretix.android.wrapper.util.LogIt;
import it.melretix.civibankmobile.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DbLayer {
	public static final String TIMESTAMP_PREFIX_IN_FILENAME = "filiali_";
	public static final String TIMESTAMP_SUFFIX_IN_FILENAME = ".zip";
	public static final int TIMESTAMP_VALUE_UNKNOWN = -1;
	/**
	 * Returned by getLastTimestamp when no LastUpdate row exists or its value cannot be read.
	 */
	public static final int TIMESTAMP_VALUE_FOR_FIRST_SETUP = 3;
	private static final String TAG = "DbLayer";

	private DbManager dbMgr = null;

	/**
	 * Opens the database; this is the constructor to use for any reads or writes.
	 */
	public DbLayer(Context ctx) throws SQLException {
		dbMgr = new DbManager(ctx);
		dbMgr.open();
	}

	/**
	 * A deletion-only constructor: false is rejected with SQLException. After the delete, the
	 * manager is kept but never opened.
	 */
	public DbLayer(Context ctx, boolean deleteDB) throws SQLException {
		if (deleteDB == false) {
			throw new SQLException("Call other constructor");
		}
		dbMgr = new DbManager(ctx);
		dbMgr.deleteDatabase();
	}

	protected DbManager getDbMgr() {
		return dbMgr;
	}

	/**
	 * After close, dbMgr is null. The search methods then fail inside their try and return empty
	 * lists, and the pass-through methods throw NullPointerException. loadCsvZipped falls back to
	 * the manager of the layer passed in.
	 */
	public void close() {
		if (dbMgr != null) {
			dbMgr.close();
		}
		dbMgr = null;
	}

	/* area business */
	
	public List<Filiali> searchDistinct(String fld,String whereCond) {

		List<Filiali> foundList = new ArrayList<Filiali>();
		try {
			String[] flds = new String[]{fld};
			Cursor aCursor = null;
			long idauto = 0;
			aCursor = dbMgr.getDbTableForDistinct(Filiali.TABLE_NAME_ONLINE,fld, whereCond);

			// There is no moveToFirst, so the loop expects the cursor to sit on its first row
			// already. An empty cursor counts as after-last and gives an empty list. idauto
			// numbers rows from 1, so three rows get 1, 2 and 3.
			while (aCursor.isAfterLast() == false) {
				idauto++;
				foundList.add(Filiali.loadByCursor(false, aCursor, idauto, flds));
				aCursor.moveToNext();
			}
			aCursor.close();

		} catch (Exception e) {
			// Any failure clears the list, so callers get either every row or none.
			LogIt.exc(TAG, "searchDistinct", e);
			foundList.clear();
		}

		return foundList;
	}
	public List<Filiali> searchFiliali(boolean byPos,String[] flds, String whereCond) {

		List<Filiali> foundList = new ArrayList<Filiali>();
		try {
			Cursor aCursor = null;
			long idauto = 0;
			// With byPos, a null table name goes to DbManager and the same flag goes on to
			// loadByCursor. Otherwise TABLE_NAME_ONLINE is read.
			if (byPos) {
				aCursor = dbMgr.getDbTable(byPos, null, flds, whereCond);

			} else {
				aCursor = dbMgr.getDbTable(byPos, Filiali.TABLE_NAME_ONLINE, flds, whereCond);

			}

			while (aCursor.isAfterLast() == false) {
				idauto++;
				foundList.add(Filiali.loadByCursor(byPos, aCursor, idauto, flds));
				aCursor.moveToNext();
			}
			aCursor.close();

		} catch (Exception e) {
			LogIt.exc(TAG, "searchFiliali", e);
			foundList.clear();
		}

		return foundList;
	}	
	
	public List<LastUpdate> searchLastUpdate(boolean byPos,String[] flds, String whereCond) {

		List<LastUpdate> foundList = new ArrayList<LastUpdate>();
		try {
			Cursor aCursor = null;
			long idauto = 0;
			// Same pattern as searchFiliali, reading LastUpdate.TABLE_NAME when byPos is false.
			if (byPos) {
				aCursor = dbMgr.getDbTable(byPos, null, flds, whereCond);

			} else {
				aCursor = dbMgr.getDbTable(byPos, LastUpdate.TABLE_NAME, flds, whereCond);

			}

			while (aCursor.isAfterLast() == false) {
				idauto++;
				foundList.add(LastUpdate.loadByCursor(byPos, aCursor, idauto, flds));
				aCursor.moveToNext();
			}
			aCursor.close();

		} catch (Exception e) {
			LogIt.exc(TAG, "searchLastUpdate", e);
			foundList.clear();
		}

		return foundList;
	}

	/**
	 * Loads the CSV bundled in the raw resource filialiandroid.
	 */
	public boolean loadCsvZippedRaw(Context context,DbLayer db) {
		return loadCsvZipped(context, db, true, null );
	}  

	/**
	 * Loads from a zipped stream supplied by the caller.
	 */
	public boolean loadCsvZippedFromStream(Context context,DbLayer db,InputStream isSet) {
		return loadCsvZipped(context, db, false, isSet );
	}  
	private boolean loadCsvZipped(Context context,DbLayer db,boolean fromRaw,InputStream isSet) {
		// legge il csv dal primo elemento dello zip e lo carica in tabella
		boolean loaded=false;
		byte [] csv;
		AppContext actx = AppContext.getInstance();
		try {
			DbManager dbmgr=dbMgr;
			// After close this layer has no manager, so the db argument's manager is used. If that
			// is null too, the NullPointerException is caught and false is returned.
			if(dbmgr==null){
				LogIt.w(TAG, "loadCsvZipped null dbmgr");
				dbmgr=db.getDbMgr();
			}  
			if(fromRaw){
				InputStream is = context.getResources().openRawResource(R.raw.filialiandroid);
				// Only the first zip entry is read, fully into memory, and then parsed from a byte
				// stream. fromRaw is passed on to the table loader.
				csv=actx.unzipFirstEntry(is);
				ByteArrayInputStream bis=new ByteArrayInputStream(csv);
				loaded=dbmgr.readCSVFilialiInTable(bis,fromRaw);
			} else {
				csv=actx.unzipFirstEntry(isSet);
				ByteArrayInputStream bis=new ByteArrayInputStream(csv);
				loaded=dbmgr.readCSVFilialiInTable(bis,fromRaw);
			} 
			
		} catch (Exception e) {
			// Any failure, from a bad zip to a SQL error, leaves loaded false.
			LogIt.exc(TAG, "loadCsvZippedInStream", e);
		}
		return loaded;
	}  
	public boolean dumpFiliali() throws Exception{
		return dbMgr.dumpFiliali();
	}
	public boolean isEmptyTable(String tableName) {
		return dbMgr.isEmptyTable(tableName);

	}

	public int getLastTimestamp(String version) {
		// Falls back to 3 when there is no row or parsing fails. A stored "12" gives 12; a stored
		// "abc" throws NumberFormatException, which is logged, and the result is 3.
		int i = TIMESTAMP_VALUE_FOR_FIRST_SETUP;
		try {
			LastUpdate lu = LastUpdate.getLastTimestamp(this,version);
			if (lu != null) {
				i = Integer.parseInt(lu.getFieldValue("timestamp"));
			}
		} catch (Exception ex) {
			LogIt.e(TAG, "geLastTimestamp:" + ex.getMessage());
		}
		return i;
	}
	public void saveUpdate(String version,boolean alsoTimeStamp,int timeStamp){
		try {
			// Failures are only logged, so the caller cannot tell whether the save worked.
			LastUpdate.saveTimestamp(this,version,alsoTimeStamp,timeStamp);
		} catch (Exception e) {
			LogIt.exc(TAG, "saveUpdate", e);
		}
		
	}
	public boolean checkUpdate(String version){
		// Starts true, so an error while reading the config or LastUpdate counts as expired. The
		// window is NumDaysForUpdateDb days, with 7 passed to getIntProperty as the default.
		boolean lastTimestampExpired=true;
		try {
			int numdays = ConfigFile.cfgProps.getIntProperty(IniKey.NumDaysForUpdateDb, 7);
			lastTimestampExpired=LastUpdate.isLastTimestampExpired(this,version,numdays);
		} catch (Exception e) {
			LogIt.exc(TAG, "checkUpdate", e);
		}
		return lastTimestampExpired;
	}
	
	/**
	 * Unlike the search methods, exeSQL and selectExpr let exceptions reach the caller.
	 */
	public void exeSQL(String theSql) throws Exception{
		
		dbMgr.exeSQL(theSql);	
	}
	
	public long selectExpr(String theSqlExpr) throws Exception{
		
		return dbMgr.selectExpr(theSqlExpr);	
	}
}
