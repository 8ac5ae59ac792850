/*
 * Opens the app's SQLite database through an SQLiteOpenHelper and offers raw SQL helpers on top of
 * it: executing statements, reading a single number, counting rows and building SELECT queries
 * that return cursors. open must run before the other methods, since they all use mDb. The CSV
 * import of the Filiali table recreates the target tables and then hands the open database to
 * DbUpdater, which fills them inside a transaction.
 */
package it.melretix.android.wrapper.db.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.db.beans.LastUpdate;
import it.melretix.android.wrapper.util.AppConstCore;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;

import java.io.InputStream;

public class DbManager {
	private static final String TAG = "DbManager";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public DbManager(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Creates a new helper on every call; calling close first releases any previous one.
	 */
	public DbManager open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null)
			mDbHelper.close();
		mDbHelper = null;
		if (mDb != null)
			mDb.close();
		mDb = null;
	}

	/**
	 * Closes first so the database file is no longer held open when the context deletes it.
	 */
	public void deleteDatabase() {
		close();
		if (mCtx.deleteDatabase(AppContext.getInstance().getDatabaseName()))
			LogIt.d(TAG, "deleteDatabase(): database deleted.");
		else
			LogIt.w(TAG, "deleteDatabase(): database NOT deleted.");
	}

	public boolean isEmptyTable(String tablename) {
		boolean isEmpty = false;
		try {
			// A failed count is logged and reported as not empty.
			long cnt = selectCount(mDb, tablename, null);
			if (cnt <= 0)
				isEmpty = true;
		} catch (Exception e) {
			LogIt.exc(TAG,"isEmptyTable",e);
		}
		return isEmpty;
	}

	/**
	 * For the main database the lastupdate table is also dropped and recreated, which clears the
	 * stored last-update row and starts its tracking over. Otherwise only the temporary Filiali
	 * table is rebuilt before the CSV is read into it.
	 */
	public boolean readCSVFilialiInTable(InputStream fileIn,boolean maindb) throws Exception {
		if (maindb) {
			exeSQL(LastUpdate.dropTable());
			exeSQL(LastUpdate.createTable(true));
			exeSQL(Filiali.dropTable(maindb));
			exeSQL(Filiali.createTable(maindb));
		}
		else {
			exeSQL(Filiali.dropTable(maindb));
			exeSQL(Filiali.createTable(maindb));
		}
		boolean isok = DbUpdater.readCSVFiliali(mDb, fileIn, maindb);
		if (maindb) {
			long cnt = selectCount(mDb,Filiali.TABLE_NAME_ONLINE,null);
			LogIt.d(TAG,cnt+" filiali caricate da csv");
		}
		else {
			long cnt = selectCount(mDb,Filiali.TABLE_NAME_TMP,null);
			LogIt.d(TAG,cnt+" filiali caricate da csv in "+Filiali.TABLE_NAME_TMP);
		}
		return isok;
	}

	public boolean dumpFiliali() throws Exception {
		boolean isok = DbUpdater.dumpFiliali(mDb);
		return isok;
	}
	
	public void exeSQL(String theSql) throws Exception {
		LogIt.d(TAG, "execSQL: " + theSql);
		mDb.execSQL(theSql);
	}

	/**
	 * The expression must yield one row with one numeric column; the statement is closed only on
	 * success.
	 */
	public long selectExpr(String theSqlExpr) throws Exception {
		SQLiteStatement stm = mDb.compileStatement(theSqlExpr);
		long cnt = stm.simpleQueryForLong();
		stm.close();
		return cnt;
	}
	
	public long selectCount(SQLiteDatabase db,String tablename, String wherecond) throws Exception {
		// Lets this method work before open by adopting the database passed in, which later calls
		// then reuse.
		if (mDb == null)
			mDb = db;
		SQLiteStatement stm;
		if (wherecond == null)
			stm = mDb.compileStatement("SELECT COUNT(*) FROM "+tablename);
		else
			stm = mDb.compileStatement("SELECT COUNT(*) FROM "+tablename+" "+wherecond);
		long cnt = stm.simpleQueryForLong();
		stm.close();
		return cnt;
	}

	public Cursor getDbTableForDistinct(String theTable, String theFld, String theWhereCond) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT ");
		sb.append(theFld);
		sb.append(" FROM ");
		sb.append(theTable);
		sb.append(' ');
		if (!AppContext.isNullOrEmpty(theWhereCond))
			sb.append(theWhereCond);

		LogIt.d(TAG, "dbForDistinct: " + sb.toString());
		Cursor mCursor = mDb.rawQuery(sb.toString(), null);
		if (mCursor != null) {
			// The cursor is left on its first row; the caller must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor getDbTable(boolean isWhereCondFromTables, String theTable, String[] fldSet, String theWhereCond) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		if (fldSet != null && fldSet.length > 0) {
			sb.append(fldSet[0]);
			for (int i = 1; i < fldSet.length; i++) {
				sb.append(",");
				sb.append(fldSet[i]);
			}
		} else
			sb.append(" * ");

		// When isWhereCondFromTables is true, theWhereCond must supply the FROM clause itself and
		// theTable is ignored.
		if (isWhereCondFromTables) {
			sb.append(' ');
			sb.append(theWhereCond);
		} else {
			sb.append(" FROM ");
			sb.append(theTable);
			sb.append(' ');
			if (!AppContext.isNullOrEmpty(theWhereCond))
				sb.append(theWhereCond);
		}

		LogIt.d(TAG, "dbquery: " + sb.toString());
		Cursor mCursor = mDb.rawQuery(sb.toString(), null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Names the database from AppContext and versions it with AppConstCore.DATABASE_VERSION, so
	 * raising that constant triggers onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, AppContext.getInstance().getDatabaseName(), null, AppConstCore.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Filiali.createTable(true));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogIt.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// An upgrade reruns the same creation step as onCreate and does nothing else.
			onCreate(db);
		}
	}

}
