package it.melretix.android.wrapper.util;

public class StringUtils {

	/**
	 * get subtring from begin to abstractLenght and add two dots ".." or fill
	 * it with blank
	 *
	 * @param string
	 *            the string to shorten, may be null
	 * @param abstractLenght
	 *            the number of characters kept before the dots
	 * @param fillBlanks
	 *            true to pad a short string with blanks
	 * @return the shortened or padded string
	 */
	public static synchronized String getAbstract(String string,
			int abstractLenght, boolean fillBlanks) {
		final String suffixToAdd = "..";
		// Strings up to abstractLenght + 2 characters are kept whole. With abstractLenght 5,
		// "abcdefg" stays and "abcdefgh" becomes "abcde..".
		if (string == null
				|| string.length() <= (abstractLenght + suffixToAdd.length())) {
			// Padding reaches abstractLenght + 2 characters, so a null string becomes that many
			// blanks; without fillBlanks a null is returned as null.
			if (fillBlanks) {
				StringBuilder sbBlanks = new StringBuilder();
				sbBlanks.setLength(0);
				int nblank = abstractLenght + suffixToAdd.length();
				if (string != null) {
					nblank -= string.length();
					sbBlanks.append(string);
				}
				for (int i = 0; i < nblank; i++) {
					sbBlanks.append(" ");
				}
				string = sbBlanks.toString();
			}
		} else {
			string = string.substring(0, abstractLenght) + suffixToAdd;
		}
		return string;
	}

}
