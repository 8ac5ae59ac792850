package it.melretix.android.wrapper.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * logging facility
 */

public class LogIt {

	/**
	 * Ordering is DEBUG < INFO < WARN < ERROR. With levelCurr = WARN_INT (30000), ERROR stays
	 * enabled (30000 > 40000 is false) while INFO is disabled (30000 > 20000).
	 */
	public static final int DEBUG_INT = 10000;
	private static final int INFO_INT = 20000;
	private static final int ERROR_INT = 40000;
	private static final int WARN_INT = 30000;
	/**
	 * OFF at the maximum disables every level; ALL at the minimum enables every level.
	 */
	private static final int OFF_INT = Integer.MAX_VALUE;
	private static final int ALL_INT = Integer.MIN_VALUE;

	private static final String CSV_TAB_SEPARATOR = " ";
	public static final String OFF_STR = "OFF";
	private static final String DEBUG_STR = "DEBUG";
	private static final String INFO_STR = "INFO";
	private static final String ERROR_STR = "ERROR";
	private static final String WARN_STR = "WARN";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

	private static File fdOrNull;
	private static DateFormat datimfmt;

	/**
	 * error level current value
	 */
	public static int levelCurr = INFO_INT;

	private static boolean isINFOdisabled = true;
	private static boolean isDEBUGdisabled = true;
	private static boolean isERRORdisabled = true;
	private static boolean isWARNdisabled = true;

	private static boolean emptyFile = true;

	private static final String TAG = "LogIt";

	/**
	 * convert the level string to int
	 *
	 * @param sArg
	 *            {ALL,DEBUG,INFO,OFF,ERROR,WARN}
	 * @return the error level int value
	 */
	private static int toLevel(String sArg) {
		// A null or unrecognised string maps to ALL, enabling every level rather than none.
		int nRet = ALL_INT;
		if (sArg != null) {
			String level = sArg.toUpperCase();
			if (level.equals(OFF_STR)) {
				nRet = OFF_INT;
			} else if (level.equals(WARN_STR)) {
				nRet = WARN_INT;
			} else if (level.equals(ERROR_STR)) {
				nRet = ERROR_INT;
			} else if (level.equals(INFO_STR)) {
				nRet = INFO_INT;
			} else if (level.equals(DEBUG_STR)) {
				nRet = DEBUG_INT;
			}
		}
		return nRet;
	}

	/**
	 * convert the level to the string format
	 *
	 * @param level
	 *            is the int value to be rendered as string.
	 * @return the aligned error level string value
	 */
	private static String toLevelStrFmt(int level) {
		String sRet;
		switch (level) {
		case OFF_INT:
			// Each label is padded to six characters so the message columns line up in the file.
			sRet = OFF_STR + "   ";
			break;
		case WARN_INT:
			sRet = WARN_STR + "  ";
			break;
		case ERROR_INT:
			sRet = ERROR_STR + " ";
			break;
		case INFO_INT:
			sRet = INFO_STR + "  ";
			break;
		case DEBUG_INT:
			sRet = DEBUG_STR + " ";
			break;
		case ALL_INT:
		default:
			sRet = "ALL   ";
		}
		return sRet;
	}

	/**
	 * Setup the Logging container
	 * <ul>
	 * <li>Reset the log level to logLevel param.</li>
	 * <li>Logging to the given file.</li>
	 * <li>Set the date format to DATE_FORMAT.</li>
	 * </ul>
	 *
	 * @param file
	 *            the log file, or null to disable logging
	 * @param logLevel
	 *            the log level to set
	 * @param resetAlways
	 *            tell to reset every call
	 * @param maxLength
	 *            max log file length, if exceeded then the file is rewritten
	 * @return true if initialization was successfully; false if there is no
	 *         file, the level is OFF or the file cannot be written.
	 */
	public static boolean init(File file, String logLevel,
			boolean resetAlways, long maxLength) {
		boolean result = true;

		datimfmt = DateFormat.getDateTimeInstance();
		((SimpleDateFormat) datimfmt).applyPattern(DATE_FORMAT);

		fdOrNull = file;
		emptyFile = (fdOrNull == null);

		// With no file, all file output is off and i, d, e, exc and w also skip logcat.
		if (emptyFile) {
			resetLogLevel(OFF_STR);
			isDEBUGdisabled = true;
			isERRORdisabled = true;
			isINFOdisabled = true;
			isWARNdisabled = true;
		} else {
			resetLogLevel(logLevel);

			boolean appendIfAlreadyExists = true;

			// The file is truncated when resetAlways is set or its length in bytes exceeds
			// maxLength.
			if (resetAlways) {
				appendIfAlreadyExists = false;
			} else if (fdOrNull.length() > maxLength) {
				appendIfAlreadyExists = false;
			}

			if (levelCurr != OFF_INT) {

				String descr = "logging into " + fdOrNull.getAbsolutePath();
				// This header line is the write that performs the truncation when
				// appendIfAlreadyExists is false.
				if (!appendMsg(fdOrNull, levelCurr, TAG, descr,
						appendIfAlreadyExists)) {
					// A failed header write turns off file output for all levels, but emptyFile
					// stays false, so logcat output continues.
					isDEBUGdisabled = true;
					isERRORdisabled = true;
					isINFOdisabled = true;
					isWARNdisabled = true;
					result = false;
				}
			} else {
				// Level OFF reports false even though the file is set and logcat output still
				// happens.
				result = false;
			}
		}
		return result;
	}

	/**
	 * Set the log level to the value of the param as case insensitive
	 *
	 * @param logLevel
	 *            the log level to set {ALL,DEBUG,INFO,OFF,ERROR,WARN}
	 */
	public static void resetLogLevel(String logLevel) {
		levelCurr = toLevel(logLevel);
		// A message level is written to the file only when it is at or above levelCurr.
		isDEBUGdisabled = levelCurr > DEBUG_INT;
		isERRORdisabled = levelCurr > ERROR_INT;
		isINFOdisabled = levelCurr > INFO_INT;
		isWARNdisabled = levelCurr > WARN_INT;
	}

	/**
	 * Get the logging date
	 *
	 * @return logging date
	 */
	private static String getDate() {
		return datimfmt.format(new Date());
	}

	/**
	 * append a message to the logging file wiht the following format: <br>
	 * <code>yyyy-MM-dd HH:mm:ss,SSS LEVEL tag msg</code>
	 *
	 * @param file
	 *            the logging file
	 * @param level
	 *            the level of msg
	 * @param tag
	 *            the tag object source, usually it is a "topic"
	 *            package.class.msg
	 * @param msg
	 *            the message to log
	 * @return true only if the msg is correctly added to file.
	 */
	private static boolean appendMsg(File file, int level, String tag,
			String msg) {
		return appendMsg(file, level, tag, msg, true);
	}

	/**
	 * append a message to the logging file wiht the following format: <br>
	 * <code>yyyy-MM-dd HH:mm:ss,SSS LEVEL tag msg</code>
	 *
	 * @param file
	 *            the logging file
	 * @param level
	 *            the level of msg
	 * @param tag
	 *            the tag object source, usually it is a "topic"
	 *            package.class.msg
	 * @param msg
	 *            the message to log
	 * @param appendIt
	 *            true if log must be appended to file, false to reset, not
	 *            append
	 * @return true only if the msg is correctly added to file.
	 */
	synchronized private static boolean appendMsg(File file, int level,
			String tag, String msg, boolean appendIt) {
		// Synchronized so concurrent callers never interleave lines; the file is opened and closed
		// on every message.
		boolean result = false;
		if (!emptyFile) {
			PrintWriter pw = null;
			try {
				// Set before the file is opened; any exception resets it to false and is reported
				// only to logcat.
				result = true;
				pw = new PrintWriter(new FileOutputStream(file, appendIt), true);
				pw.println(getDate() + CSV_TAB_SEPARATOR + toLevelStrFmt(level)
						+ CSV_TAB_SEPARATOR + tag + CSV_TAB_SEPARATOR + msg);
				pw.flush();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				result = false;
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}
		return result;
	}

	/**
	 * log an information message
	 *
	 * @param tag
	 *            the tag object source
	 * @param msg
	 *            the message to log
	 */
	public static void i(String tag, String msg) {
		if (!emptyFile) {
			// A null or empty message becomes a single space before reaching both logcat and the
			// file.
			if (AppContext.isNullOrEmpty(msg)) {
				msg = " ";
			}
			// Logcat receives every message; the level filters only the file output.
			Log.i(tag, msg);
			if (!isINFOdisabled) {
				appendMsg(fdOrNull, INFO_INT, tag, msg);
			}
		}
	}

	/**
	 * log a debug message
	 *
	 * @param tag
	 *            the tag object source
	 * @param msg
	 *            the message to log
	 */
	public static void d(String tag, String msg) {
		if (!emptyFile) {
			if (AppContext.isNullOrEmpty(msg)) {
				msg = " ";
			}
			Log.d(tag, msg);
			if (!isDEBUGdisabled) {
				appendMsg(fdOrNull, DEBUG_INT, tag, msg);
			}
		}
	}

	/**
	 * log an error message
	 *
	 * @param tag
	 *            the tag object source
	 * @param msg
	 *            the message to log
	 */
	public static void e(String tag, String msg) {
		if (!emptyFile) {
			if (AppContext.isNullOrEmpty(msg)) {
				msg = " ";
			}
			Log.e(tag, msg);
			if (!isERRORdisabled) {
				appendMsg(fdOrNull, ERROR_INT, tag, msg);
			}
		}
	}

	/**
	 * log an exception message
	 *
	 * @param tag
	 *            the tag object source
	 * @param msg
	 *            the message to log
	 * @param exc
	 *            the exception to log
	 */
	public static void exc(String tag, String msg, Exception exc) {
		if (!emptyFile) {
			if (AppContext.isNullOrEmpty(msg)) {
				msg = " ";
			}
			Log.e(tag, msg, exc);
			if (!isERRORdisabled) {
				// Writes two entries, the message with the exception text and then the stack
				// trace. exc must not be null while ERROR output is enabled.
				appendMsg(fdOrNull, ERROR_INT, tag, msg + ": "
						+ exc.getMessage());
				appendMsg(fdOrNull, ERROR_INT, tag,
						Log.getStackTraceString(exc));
			}
		}
	}

	/**
	 * log a warning message if not disabled
	 *
	 * @param tag
	 *            the tag object source
	 * @param msg
	 *            the message to log
	 */
	public static void w(String tag, String msg) {
		if (!emptyFile) {
			if (AppContext.isNullOrEmpty(msg)) {
				msg = " ";
			}
			Log.w(tag, msg);
			if (!isWARNdisabled) {
				appendMsg(fdOrNull, WARN_INT, tag, msg);
			}
		}
	}

}
