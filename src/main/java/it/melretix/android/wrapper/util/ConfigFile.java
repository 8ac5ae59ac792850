package it.melretix.android.wrapper.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Reads the properties of a configuration file, reloading them when the file
 * changes, and appends new properties at its end.
 */
public class ConfigFile {

	/**
	 * Stays true until getConfig sees an existing file, and every append method does nothing while
	 * it is true.
	 */
	private static boolean emptyFile = true;
	/**
	 * configuration instance with all properties saved
	 */
	public static ConfigProps cfgProps = new ConfigProps(null);
	/* time of the last read of the configuration file */
	private static long configDate = 0L;
	// last configuration file read
	private static File lastConfigFileId = null;

	/**
	 * @param cfgFileId
	 *            the configuration file to read
	 * @throws Exception
	 *             the Exception will be catched in the caller
	 */
	private static ConfigProps readConfigFile(File cfgFileId) throws Exception {
		try {
			if (cfgFileId == null) {
				throw new Exception(
						"readConfigFile: configuration file null");
			}
			ConfigProps _cfg = new ConfigProps(cfgFileId);
			_cfg.load();
			// Stamped after load finishes, so any modification time up to this instant counts as
			// already read.
			configDate = (new Date()).getTime();
			return _cfg;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Get the configuration from the given configuration file, reading it
	 * again only if it is a different file or it was modified since the last
	 * read.
	 *
	 * @param cfgFileId
	 *            the configuration file
	 * @param reloadLogLevel
	 *            true to reset the log level from the configuration
	 * @throws Exception
	 *             a new Exception (containing also the original message).
	 */
	public static void getConfig(File cfgFileId, boolean reloadLogLevel)
			throws Exception {

		// A null or missing file keeps the previous cfgProps and lastConfigFileId and skips the
		// log level reset.
		if (cfgFileId == null) {
			emptyFile = true;
		} else if (!cfgFileId.exists()) {
			emptyFile = true;
		} else {
			emptyFile = false;
			if (lastConfigFileId == null) {
				lastConfigFileId = cfgFileId;
				cfgProps = readConfigFile(cfgFileId);
			} else if (lastConfigFileId.equals(cfgFileId)) {
				// The same file is read again only when its modification time is later than the
				// last read.
				if (configFileModified()) {
					lastConfigFileId = cfgFileId;
					cfgProps = readConfigFile(cfgFileId);
				}
			} else {
				lastConfigFileId = cfgFileId;
				cfgProps = readConfigFile(cfgFileId);
			}

			// Uses cfgProps even when nothing was reread, so the level is reapplied from the
			// current properties.
			if (reloadLogLevel) {
				LogIt.resetLogLevel(cfgProps.getStringProperty(IniKey.LogLevel,
						LogIt.OFF_STR));
			}
		}
	}

	/**
	 * Return true if file is updated (from last read)
	 *
	 * @return true if file is updated (from last read)
	 */
	private static boolean configFileModified() {
		// Short-circuit keeps this null-free: emptyFile becomes false only in the branch that also
		// sets lastConfigFileId.
		return !emptyFile && lastConfigFileId.lastModified() > configDate;
	}

	/**
	 * append a line at the end of the configuration file.
	 *
	 * @param msgline
	 *            the line to add.
	 * @throws Exception
	 *             the original exception. (Compliant with synchronized method
	 *             syntax)
	 */
	synchronized public static void appendLine(String msgline) throws Exception {
		// Appending changes the file's modification time, so the next getConfig on this file
		// rereads it.
		if (!emptyFile) {
			PrintWriter pw = null;
			try {
				if (lastConfigFileId == null) {
					throw new Exception(
							"appendLine to ConfigFile: configuration file null");
				}
				// Opened in append mode, so existing lines are kept and each call adds one line.
				pw = new PrintWriter(new FileOutputStream(lastConfigFileId,
						true), true);
				pw.println(msgline);
				pw.flush();
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}
	}

	/**
	 * in case of boolean properties:
	 * <ul>
	 * <li>key=true</li>
	 * <li>key=false</li>
	 * </ul>
	 *
	 * @param key
	 *            the property name
	 * @param val
	 *            the property value
	 * @throws Exception
	 *             if the line cannot be appended
	 */
	public static void appendPropBool(String key, boolean val) throws Exception {
		if (!emptyFile) {
			if (val) {
				// Writes "true" or "false", both of which getBoolProperty reads back correctly.
				appendLine(key + "=true");
			} else {
				appendLine(key + "=false");
			}
		}
	}

	/**
	 * in case of to be get as integer
	 *
	 * @param key
	 *            the property name
	 * @param val
	 *            the property value
	 * @throws Exception
	 *             if the line cannot be appended
	 */
	public static void appendPropInt(String key, int val) throws Exception {
		if (!emptyFile) {
			appendLine(key + "=" + Integer.toString(val));
		}
	}

	/**
	 * in case of simple string
	 *
	 * @param key
	 *            the property name
	 * @param val
	 *            the property value
	 * @throws Exception
	 *             if the line cannot be appended
	 */
	public static void appendPropStr(String key, String val) throws Exception {
		if (!emptyFile) {
			appendLine(key + "=" + val);
		}
	}

	/**
	 * in case of simple string exceptions will be ignored
	 *
	 * @param key
	 *            the property name
	 * @param val
	 *            the property value
	 */
	public static void appendPropStrIgnoreExc(String key, String val) {
		// Any failure is swallowed and the property is silently not written.
		if (!emptyFile) {
			try {
				appendPropStr(key, val);
			} catch (Exception e) {
			}
		}
	}
}
