package it.melretix.android.wrapper.util;

import android.content.Context;

/**
 * Property names read through ConfigFile.cfgProps; each _DefVal constant is the default paired
 * with the key just above it.
 */
public class IniKey {

	/**
	 * log level on config file:
	 * {ALL,DEBUG,INFO,OFF,ERROR,WARN}
	 */
	public static final String LogLevel = "log.level";

	/**
	 * max log length in KB on config file
	 */

	public static final String MaxKBLogLen = "log.max.kb.length";

	/**
	 * timeout connection HTTP GET
	 */
	public static final String HttpGetTimeoutConnection = "http.get.timeout.conn";
	public static final int HttpGetTimeoutConnection_DefVal = 1000000;

	/**
	 * timeout socket HTTP GET
	 */
	public static final String HttpGetTimeoutSocket = "http.get.timeout.sock";
	public static final int HttpGetTimeoutSocket_DefVal = 1000000;

	/**
	 * HTTP GET Max retry
	 */
	public static final String HttpGetMaxRetry = "http.get.max.retry";
	public static final int HttpGetMaxRetry_DefVal = 3;

	/**
	 * debug map, map zoom control shown
	 */
	public static final String HasMapZoomControl = "has.map.zoom.control";

	/**
	 * debug map, location from log
	 */
	public static final String DebugMapLoglatLon = "debug.map.log.latlon";

	/**
	 * debug map, location from config
	 */
	public static final String DebugMapLocationCurLat = "debug.map.location.cur.lat";
	public static final String DebugMapLocationCurLon = "debug.map.location.cur.lon";
	public static final String DebugMapLocationCur = "debug.map.location.cur";

	public static final String NumDaysForUpdateDb = "num.days.update.db";

	/**
	 * decimals for quantity feedback into cells
	 */
	public static final String DecQta = "dec.qta";
	public static final int DecQta_DefVal = 3;

	/**
	 * Return the string value for the typed key. If the key was not found then
	 * the default is taken from the resources.
	 *
	 * @param key
	 *            the Key of the propery to find.
	 * @param context
	 *            the context on UI where to use res
	 * @param xmlResourceKeyDefVal
	 *            the resource id of the default value
	 * @return the property value or the resource default
	 */
	public static String getString(String key, Context context,
			int xmlResourceKeyDefVal) {
		// The resource is resolved even when the key is present, so context must be non-null and
		// the id must exist. Until getConfig loads a file, cfgProps has no file and this always
		// returns the resource text.
		String defaultString = context.getText(xmlResourceKeyDefVal).toString();
		return ConfigFile.cfgProps.getStringProperty(key, defaultString);
	}
}
