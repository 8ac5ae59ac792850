/*
 * Fixed names for the app's storage: the Downloads subfolder, log and ini file names, cookie
 * directory, and the database name and version.
 */
package it.melretix.android.wrapper.util;

public class AppConstCore {

	public final static String Download_AppSubdir = "/crevalapp/";

	public final static String AppLogFileName = "crevalapp.log";
	public final static String AppIniFileName = "crevalapp.ini";
	
	public final static String COOKIES_DB_DIR = "data/data/it.melretix.crevalapp/app_db";
	
	public final static String DATABASE_NAME = "appcsv.db";
	public static final int DATABASE_VERSION = 1;
	
}
