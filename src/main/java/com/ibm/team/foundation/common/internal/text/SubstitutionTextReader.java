package com.ibm.team.foundation.common.internal.text;

/**
 * Constants of the conversion of HTML to text.
 */
public final class SubstitutionTextReader {

	/**
	 * The line delimiter put into text where the HTML breaks a line.
	 */
	public static final String LINE_DELIM = "\n"; //$NON-NLS-1$

	private SubstitutionTextReader() {
	}
}
