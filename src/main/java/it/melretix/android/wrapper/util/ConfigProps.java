package it.melretix.android.wrapper.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Extending a Properties class, the ConfigProps class is applied over the
 * configuration files
 */
public class ConfigProps extends Properties {
	private static final String TAG = "ConfigProps";

	private static final long serialVersionUID = -1477119115513032975L;
	/**
	 * When true, every getter returns its default without looking at loaded entries.
	 */
	private boolean emptyFile = true;
	private File _fileId;

	/**
	 * Create the properties bound to the given configuration file.
	 *
	 * @param cfgFileId
	 *            the file id where to read, or null for no file.
	 */
	public ConfigProps(File cfgFileId) {
		_fileId = cfgFileId;
		emptyFile = (cfgFileId == null);
	}

	/**
	 * load properties from file.
	 *
	 * @throws Exception
	 *             a new Exception (containing also the original message).
	 */
	public void load() throws Exception {
		if (!emptyFile) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(_fileId);
				load(in);
			} catch (Exception e) {
				// The rethrown exception keeps only the original message plus the file path, not
				// the original as cause.
				throw new Exception(e.getMessage() + " [ "
						+ _fileId.getAbsolutePath() + " ]");
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Get the integer value of the property at key.
	 *
	 * @param key
	 *            is the key of Proprerty.
	 * @return the integer value of the property.
	 * @throws Exception
	 *             on missing property or value not convertible to integer.
	 */
	private int getIntProperty(String key) throws Exception {
		int outNum;
		if (!containsKey(key)) {
			throw new Exception("Cannot find property " + key);
		}
		String strVal = getProperty(key);
		try {
			// Trimmed so " 42 " parses; any parse failure becomes "Cannot convert property".
			outNum = Integer.parseInt(strVal.trim());
		} catch (Exception e) {
			throw new Exception("Cannot convert property " + key);
		}
		return outNum;
	}

	/**
	 * Get the integer value of the property at key.
	 *
	 * @param key
	 *            is the key of Proprerty.
	 * @param defaultVal
	 *            the default value to use if any occurs.
	 * @return the integer value of the property or defaultVal.
	 */
	public int getIntProperty(String key, int defaultVal) {
		// A missing or non-numeric value is logged at debug level and the default is returned.
		if (!emptyFile) {
			try {
				return getIntProperty(key);
			} catch (Exception e) {
				LogIt.d(TAG, e.getMessage());
			}
		}
		return defaultVal;
	}

	/**
	 * Get the Boolean value of the property at key.
	 * <p>
	 * true are on {true, yes, 1, y, s, sì, si}.
	 *
	 * @param key
	 *            is the key of Proprerty.
	 * @param defVal
	 *            the default value to use if any occurs.
	 * @return the Boolean value of the property or defaultVal.
	 */
	public boolean getBoolProperty(String key, boolean defVal) {
		// Only a missing key yields defVal; a present but unrecognised value yields false.
		if (!emptyFile) {
			try {
				return getBoolProperty(key);
			} catch (Exception e) {
				LogIt.d(TAG, e.getMessage());
			}
		}
		return defVal;
	}

	/**
	 * Get the Boolean value of the property at key.
	 * <p>
	 * true are: {true, yes, 1, y, s, sì, si}
	 *
	 * @param key
	 *            is the key of Proprerty.
	 * @return the Boolean value of the property.
	 * @throws Exception
	 *             on missing property.
	 */
	private boolean getBoolProperty(String key) throws Exception {
		boolean result = true;
		if (!containsKey(key)) {
			throw new Exception("Cannot find property " + key);
		}
		String strVal = getProperty(key).trim();

		// Matching is case-insensitive after trimming, so "YES" or " Si " are true; anything else,
		// including an empty value, is false.
		if (!("yes".equalsIgnoreCase(strVal) || "true".equalsIgnoreCase(strVal)
				|| "1".equalsIgnoreCase(strVal)
				|| "y".equalsIgnoreCase(strVal) || "s".equalsIgnoreCase(strVal)
				|| "sì".equalsIgnoreCase(strVal) || "si".equalsIgnoreCase(strVal))) {
			result = false;
		}
		return result;
	}

	/**
	 * Get the String value of the property at key.
	 *
	 * @param key
	 *            is the key of Property.
	 * @return the String value of the property.
	 * @throws Exception
	 *             on missing property.
	 */
	private String getStringProperty(String key) throws Exception {
		if (!containsKey(key)) {
			throw new Exception("Cannot find property " + key);
		}
		// Unlike the int and boolean getters, the value comes back untrimmed.
		return super.getProperty(key);
	}

	/**
	 * Get the String value of the property at key.
	 *
	 * @param key
	 *            is the key of Proprerty.
	 * @param defVal
	 *            the default value to use if any occurs.
	 * @return the String value of the property or defaultVal.
	 */
	public String getStringProperty(String key, String defVal) {
		if (!emptyFile) {
			try {
				return getStringProperty(key);
			} catch (Exception e) {
				LogIt.d(TAG, e.getMessage());
			}
		}
		return defVal;
	}

}
