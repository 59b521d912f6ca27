package com.ibm.teami.filesystem.common.validators;

/**
 * Checks IBM i library names. A library name (an unquoted system object name) is 1 to 10
 * characters long; its first character is a letter or one of $ # @, and the characters after it
 * are letters, digits or one of $ # @ _ . (period). Letters may be given in either case: the
 * system folds an unquoted name to upper case.
 */
public final class IBMiLibraryValidator {

	/**
	 * The most characters a library name may have.
	 */
	public static final int MAX_LIBRARY_NAME_LENGTH = 10;

	/**
	 * The characters allowed in the first position of a name.
	 */
	public static final String VALIDCHARS_STARTPOS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz$#@"; //$NON-NLS-1$

	/**
	 * The characters allowed after the first position of a name.
	 */
	public static final String VALIDCHARS_ENDPOS = VALIDCHARS_STARTPOS + "0123456789_."; //$NON-NLS-1$

	private IBMiLibraryValidator() {
	}

	/**
	 * Tells whether the name is a valid library name.
	 * 
	 * @param name
	 *            the name, as typed (not trimmed)
	 * @return <code>false</code> for <code>null</code>, an empty name, a name longer than
	 *         {@link #MAX_LIBRARY_NAME_LENGTH} or a name with a character not allowed where it stands
	 */
	public static boolean isValidLibraryName(String name) {
		if (name == null || name.length() == 0 || name.length() > MAX_LIBRARY_NAME_LENGTH) {
			return false;
		}
		return VALIDCHARS_STARTPOS.indexOf(name.charAt(0)) >= 0 && onlyContains(name, VALIDCHARS_ENDPOS, 1);
	}

	/**
	 * Tells whether every character of the text from the given position on is one of the valid
	 * characters. Text that has no characters from that position on passes.
	 * 
	 * @param text
	 *            the text to check
	 * @param validChars
	 *            the characters allowed
	 * @param start
	 *            the position of the first character checked
	 */
	public static boolean onlyContains(String text, String validChars, int start) {
		for (int i = start; i < text.length(); i++) {
			if (validChars.indexOf(text.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
