/*
 * Keeps one shared instance holding app-wide state: whether the external Downloads subfolder can
 * be used, the init status, and the user's last bank, branch and map choices, which screens read
 * and write through public fields. init checks external storage first, which sets
 * downloadSDCardNotAvailable through getDownloadOrAppSubDir; only after that do getAppIniFileName
 * and getAppLogFileName return files instead of null, and those files feed ConfigFile and LogIt.
 * Static helpers convert dates, test strings and lock or free rotation; instance helpers build
 * timestamps, lightly escape URL text and unzip a stream.
 */
package it.melretix.android.wrapper.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import com.google.android.maps.GeoPoint;

import it.melretix.android.wrapper.db.beans.Filiali;
import it.melretix.android.wrapper.util.http.HttpGetFileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton con lo stato globale dell'app: disponibilità dello storage
 * esterno, inizializzazione di configurazione e log, ultime selezioni di
 * banca, filiale e mappa.
 */
public class AppContext {
	private static final String TAG = "AppContext";
	
	public static final int SETUP_ENV_ALL_TODO = 0;
	public static final int SETUP_ENV_ALL_DONE = 1;

	/**
	 * Starts true and becomes false only when getDownloadOrAppSubDir(true) finds or creates a
	 * usable subfolder.
	 */
	public boolean downloadSDCardNotAvailable = true;
	public HttpGetFileBean lastUpdateFileStream = null;
	private int initedStatus = SETUP_ENV_ALL_TODO;
	public boolean tabGroup = true;
	public boolean tabFiliali = false;
	/**
	 * The -1 values mean nothing has been selected yet.
	 */
	public int lastBankLoginSelectedRowPos = -1;
	public int lastTabGroupSelectedRowPos = -1;
	public int lastBankSelectedRowPos = -1;	
	public Filiali lastFilialeSelected = null;
	public Filiali locationCurrent = null;
	public int lastMapZoomLevel = -1;
	public GeoPoint lastMapPoint = null;
	
	private static AppContext theInstance = null;
	
	/**
	 * Lazily creates the instance on the first call; later calls return that same object.
	 */
	public static AppContext getInstance() {
		if (theInstance == null) {
			theInstance = new AppContext();
		}
		return theInstance;
	}
	
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;

	/**
	 * Runs once: after a success, later calls return SETUP_ENV_ALL_DONE at once and do not recheck
	 * storage.
	 */
	public int init(final Context caller) {
		if (this.initedStatus == SETUP_ENV_ALL_DONE) {
			return this.initedStatus;
		}
		try {

			// Must precede the file getters, since they return null while
			// downloadSDCardNotAvailable is still true.
			checkExternalStorageState();
			if (mExternalStorageAvailable && mExternalStorageWriteable) {
				getDownloadOrAppSubDir(true);
			}	else {
				this.downloadSDCardNotAvailable = true;
			}
				
			// A failing config read does not stop init; the LogIt call then uses the property
			// defaults (log level off, 10000 KB).
			try {
				ConfigFile.getConfig(getAppIniFileName(), true);
			} catch (Exception e) {
				// ignorata
			}
			
			// The size limit is given in KB in the config and multiplied by 1000, so 10000 becomes
			// 10,000,000.
			if (!LogIt.init(getAppLogFileName(),
					ConfigFile.cfgProps.getStringProperty(IniKey.LogLevel, LogIt.OFF_STR),
					false, 1000L * ConfigFile.cfgProps.getIntProperty(IniKey.MaxKBLogLen, 10000)
					)) {
				if (!AppConst.isRelease()) {
					// nessuna segnalazione se il file di log non è stato creato
				}
			}

			this.initedStatus = SETUP_ENV_ALL_DONE;
		} catch (Exception e) {
			this.initedStatus = SETUP_ENV_ALL_TODO; 
		}
		return this.initedStatus;
	}

	/**
	 * Returns null when the subfolder is not usable; the ini getter below follows the same rule.
	 */
	public File getAppLogFileName() {
		File file = null;
		if (!downloadSDCardNotAvailable) {
			file = new File(getDownloadOrAppSubDir(false), AppConstCore.AppLogFileName);
		}
		return file;
	}
	public File getAppIniFileName() {
		File file = null;
		if (!downloadSDCardNotAvailable) {
			file = new File(getDownloadOrAppSubDir(false), AppConstCore.AppIniFileName);
		}
		return file;
	}
	
	/**
	 * With andSetIfAvailable true, the flag is set to "not available" first and cleared only on
	 * the branches that end with a usable directory; with false, the flag is untouched and only
	 * the File or null is returned.
	 */
	public File getDownloadOrAppSubDir(boolean andSetIfAvailable) {
		File dir = null;
		if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
		File path = new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_DOWNLOADS);
		// If Downloads itself cannot be created, dir stays null and the app subfolder is not
		// tried.
		if (!path.exists()) {
			if (!path.mkdir()) {
				LogIt.e(TAG, "Cannot create directory in "
						+ path.getAbsolutePath());
				if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
			} else {
				dir = new File(path, AppConstCore.Download_AppSubdir);
				if (!dir.exists() && !dir.mkdir()) {
					LogIt.e(TAG, "Cannot create directory in "
							+ dir.getAbsolutePath());
					if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
					dir = null;
				} else if (!dir.isDirectory()) {
					LogIt.e(TAG, "Expected a directory in "
							+ dir.getAbsolutePath());
					if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
					dir = null;
				} else {
					if (andSetIfAvailable) this.downloadSDCardNotAvailable = false;
				}
			}
		} else {
			dir = new File(path, AppConstCore.Download_AppSubdir);
			if (!dir.exists() && !dir.mkdir()) {
				if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
				LogIt.e(TAG, "Cannot create directory in "
						+ dir.getAbsolutePath());
				dir = null;
			} else if (!dir.isDirectory()) {
				if (andSetIfAvailable) this.downloadSDCardNotAvailable = true;
				LogIt.e(TAG, "Expected a directory in " + dir.getAbsolutePath());
				dir = null;
			} else {
				if (andSetIfAvailable) this.downloadSDCardNotAvailable = false;
			}
		}
		return dir;
	}
	
	/**
	 * Sets both flags, so a read-only mount counts as available but not writeable and init skips
	 * the subfolder.
	 */
	private void checkExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	public static String null2Empty(String str) {
		return str == null ? "" : str;
	}

	public static boolean isNullOrEmpty(String str) {
		return isNullOrEmpty(str, false);
	}

	/**
	 * With andTrim true, whitespace-only text such as "  " also counts as empty.
	 */
	public static boolean isNullOrEmpty(String str, boolean andTrim) {
		return str == null || str.length() == 0
				|| (andTrim && str.trim().length() == 0);
	}

	/**
	 * Inverte l'ordine di una data tra "aaaa-mm-gg" e "gg-mm-aaaa".
	 * 
	 * @param val
	 *            Data da convertire
	 * @param fromDbSqLite
	 *            true se la data proviene dal database
	 * @param toUser
	 *            true se la data va mostrata all'utente
	 * @param setVuotoSeZero
	 *            dal database verso l'utente, sostituisce con spazi le parti
	 *            a zero
	 * @return Data convertita; "" o null se vuota, "" in caso di errore
	 */
	public static String convertDate(String val, boolean fromDbSqLite, boolean toUser, boolean setVuotoSeZero) {
		String newDate;
		try {
			if (isNullOrEmpty(val)) {
				if (toUser)
					newDate = "";
				else
					newDate = null;
			} else {
				if (fromDbSqLite) {
					if (toUser) {
						// Expects three parts year-month-day; fewer parts throw on temp[2], which
						// the catch turns into "". Example with blanks: "YYYY-MM-00" gives "
						// -MM-YYYY".
						String[] temp = val.split("-");
						if (setVuotoSeZero) {
							StringBuilder sb = new StringBuilder();
							//gg
							if ("00".equals(temp[2])) {
								sb.append("  -");
							} else {
								sb.append(temp[2]);
								sb.append("-");
							}
							//mm
							if ("00".equals(temp[1])) {
								sb.append("  -");
							} else {
								sb.append(temp[1]);
								sb.append("-");
							}
							//aaaa
							if ("0000".equals(temp[0])) {
								sb.append("    ");
							} else {
								sb.append(temp[0]);								
							}
							newDate = sb.toString();
						} else {
							newDate = temp[2] + "-" + temp[1] + "-" + temp[0];
						}
					} else {
						// From the database but not for display, the value passes through
						// unchanged.
						newDate = val;
					}
				} else if (toUser) {
					newDate = val;
				} else {
					// User input day-month-year is reversed for storage, e.g. "DD-MM-YYYY" becomes
					// "YYYY-MM-DD".
					String[] temp = val.split("-");
					newDate = temp[2] + "-" + temp[1] + "-" + temp[0];
				}
			}
		} catch (Exception e) {
			LogIt.exc(TAG, "convertDate", e);
			newDate = "";
		}
		return newDate;
	}
	
	/**
	 * Returns null, not "", for null or empty input.
	 */
	public String createTelUrl(String tel){
		String telToCall = null;
		if(!isNullOrEmpty(tel))
			telToCall = "tel:"+tel;
		
		return telToCall;
	}

	/**
	 * Uses the device's current time and default locale; on any failure the result is "".
	 */
	public String formatTimeStamp(boolean urlEncoded) {
		String datetimeStr = "";
		try {
			// The pattern holds slashes, colons and spaces, which are exactly the characters
			// urlEncode replaces.
			String dateFormat = "M/dd/yyyy hh:mm:ss a";
			DateFormat df = new SimpleDateFormat(dateFormat);
			datetimeStr = df.format(Calendar.getInstance().getTime());
			if (urlEncoded) {
				datetimeStr = urlEncode(datetimeStr);
			}
		} catch (Exception e) {
			LogIt.exc(TAG, "formatTimeStamp", e);
			datetimeStr = "";
		}
		return datetimeStr;
	}

	/**
	 * Replaces only three characters, e.g. "a/b c:d" becomes "a%2Fb+c%3Ad". A null argument throws
	 * inside the try, so the result is null.
	 */
	public String urlEncode(String url) {
		String u = null;
		try {
			u = (url.replace("/", "%2F"));
			u = (u.replace(":", "%3A"));
			u = (u.replace(" ", "+"));
		} catch (Exception e) {
			LogIt.exc(TAG, "ulrEncode", e);
		}
		return u;
	}

	public String getDatabaseName() {
		return AppConstCore.DATABASE_NAME;
	}
	/**
	 * Reads just the first entry of the zip and returns its bytes; returns null if the stream has
	 * no entry or any error occurs.
	 */
	public byte[] unzipFirstEntry(final InputStream in) {
		byte unzipped[] = null;
		ZipInputStream zip = null;
		ByteArrayOutputStream unzippedOB = null;
		try {
			zip = new ZipInputStream(in);
			ZipEntry entry = zip.getNextEntry();
			if (entry != null) {
				byte bytes[] = new byte[16384];
				unzippedOB = new ByteArrayOutputStream();

				int len = 0;
				// read returns -1 at the end of the entry, which ends the loop.
				while ((len = zip.read(bytes)) > 0) {
					unzippedOB.write(bytes, 0, len);
				}

				unzippedOB.flush();
				zip.closeEntry();
				unzipped = unzippedOB.toByteArray();
			}
		} catch (Exception e) {
			LogIt.exc(TAG, "unzipFirstEntry", e);
		} finally {
			if (unzippedOB != null)
				try {
					unzippedOB.close();
				} catch (IOException e) {
				}
			// Closing the ZipInputStream also closes the caller's stream, so it cannot be reused
			// after this method.
			if (zip != null)
				try {
					zip.close();
				} catch (IOException e) {
				}
		}
		return unzipped;
	}
	
	/*
	 * Blocca l'orientamento in verticale, solo con SDK successivo all'8.
	 */
	public static void disableRotation(String name, Activity activity) {
		int currentOrientation = activity.getResources().getConfiguration().orientation;

		int intRotation = activity.getWindowManager().getDefaultDisplay()
				.getOrientation();
		// On SDK 8 or lower nothing is requested; above it, each matched rotation and orientation
		// case requests portrait.
		if (Build.VERSION.SDK_INT > 8) {
			if (intRotation == Surface.ROTATION_0
					|| intRotation == Surface.ROTATION_90) {
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else if (intRotation == Surface.ROTATION_180
					|| intRotation == Surface.ROTATION_270) {
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}
	
	/**
	 * Unspecified lets the system choose the orientation again, undoing disableRotation.
	 */
	public static void enableRotation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
