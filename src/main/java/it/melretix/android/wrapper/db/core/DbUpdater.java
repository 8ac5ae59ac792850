/*
 * Imports Filiali rows from a semicolon-separated text stream into SQLite and rebuilds the filiali
 * table contents. A fresh DbUpdater instance holds the per-import counters for lines, skipped
 * lines, failed inserts and header columns, and the header column names. readCSVFiliali parses the
 * header once and then turns each data line into an INSERT through Filiali. Both static methods
 * wrap their work in a single transaction, so everything commits together or nothing does.
 */
package it.melretix.android.wrapper.db.core;

import android.database.sqlite.SQLiteDatabase;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.LogIt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbUpdater {
	private static final String TAG = "DbUpdater";
	private static final String CSV_separator = ";";
	private static final String LATLON_separator = ".//";
	/**
	 * A lone Ctrl-Z character, treated as an end-of-file marker and skipped.
	 */
	private static char EOF_CTRL_Z = (char)26;

	private int countLine = 0;
	private int countEmpty = 0;
	private int countSQLErrors = 0;
	private int countColumns = 0;
	
	private String[] csvColumns = null;
	
	public int getCountColumns() {
		return countColumns;
	}

	public void setCountColumns(int countColumns) {
		this.countColumns = countColumns;
	}

	public String[] getCsvColumns() {
		return csvColumns;
	}

	public void setCsvColumns(String[] csvColumns) {
		this.csvColumns = csvColumns;
	}

	public int getCountLine() {
		return countLine;
	}

	public int getCountEmpty() {
		return countEmpty;
	}

	public int getCountSQLErrors() {
		return countSQLErrors;
	}

	public void resetCounters() {
		countEmpty = 0;
		countLine = 0;
		countSQLErrors = 0;
		countColumns = 0;
	}

	public void incrCountLine() {
		this.countLine++;
	}

	public void incrEmpty() {
		this.countEmpty++;
	}

	public void incrCountSQLErrors() {
		this.countSQLErrors++;
	}

	public void incrCountColumns() {
		this.countColumns++;
	}

	// The first line of the CSV holds the column names; the following lines hold the values.
	public static boolean readCSVFiliali(SQLiteDatabase db, InputStream fileIn,boolean maindb) {
		DbUpdater updater = new DbUpdater();
		updater.resetCounters();
		try {
			db.beginTransaction();
	
			BufferedReader br = new BufferedReader(new InputStreamReader(fileIn));
			
            String strLine;  
            while ((strLine = br.readLine()) != null) {  
            	updater.incrCountLine();
            	if (updater.getCountLine() == 1) {
                	String[] tcolumns = strLine.split(CSV_separator);
                	for (int ii = 0; ii < tcolumns.length; ii++) {
                		if (AppContext.isNullOrEmpty(tcolumns[ii].trim()))
                			break;
                		updater.incrCountColumns();
                	}
               		String[] csv_columns = new String[updater.getCountColumns()];
               		for (int ii = 0; ii < updater.getCountColumns(); ii++)
               			csv_columns[ii] = tcolumns[ii].trim();
               		
               		updater.setCsvColumns(csv_columns);
            		continue;
            	}
            	// Empty lines, a lone Ctrl-Z, and lines with fewer fields than the header are all
            	// counted in countEmpty and skipped.
            	if (strLine.length() == 0) {
            		updater.incrEmpty();
            		continue;
            	}
            	if (strLine.length() == 1 && strLine.charAt(0) == EOF_CTRL_Z) {
            		updater.incrEmpty();
            		continue;
            	}
            	
            	// String.split drops trailing empty fields, so "x;" yields one field and is
            	// skipped against a two-column header.
            	String[] valcolumns = strLine.split(CSV_separator);
            	if (valcolumns.length < updater.getCountColumns()) {
            		updater.incrEmpty();
            		continue;
            	}
            	
            	Filiali mitem = Filiali.loadColumnsFromCSV(updater.getCsvColumns(), valcolumns, LATLON_separator);
            	String sql = mitem.insertIntoTable(maindb,false);
            	LogIt.d("stampo sql",sql);
				// A failed insert is counted and logged but does not stop the import or roll back
				// the other rows.
				try {
					LogIt.d(TAG, ""+updater.countLine+") "+sql);
					db.execSQL(sql);
				} catch (Exception e) {
					updater.incrCountSQLErrors();
					LogIt.e(TAG,sql+":"+e.getMessage());
				}
            }
            
			LogIt.d(TAG,updater.getCountLine()+" line read from file.");
			LogIt.d(TAG,updater.getCountEmpty()+" line read from file with empty line.");
			LogIt.d(TAG,updater.getCountSQLErrors()+" sql error(s).");

			// Commits even when some inserts failed.
			db.setTransactionSuccessful();
			// True once anything follows the header, even if every later line was skipped.
			return (updater.getCountLine() > 1);
		} catch (Exception e) {
			LogIt.exc(TAG, "readFileCSV", e);
		} finally {
			// Without setTransactionSuccessful, which an exception skips, endTransaction rolls
			// back every insert. The input stream is closed here in every case.
			db.endTransaction();
			if (fileIn != null) {
				try { fileIn.close(); } catch (Exception ee) {}
			}
		}
		return false;
	}

	public static boolean dumpFiliali(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			
			// The delete and the statement built by insertIntoTable(false, true) run in one
			// transaction, so the table is never left emptied if that statement fails.
			db.execSQL("delete from filiali");
			String sql = (new Filiali(null,false,-1.0)).insertIntoTable(false,true);
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			LogIt.exc(TAG, "dumpFiliali", e);
		} finally {
			db.endTransaction();
		}
		return false;
	}

}
