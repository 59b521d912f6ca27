package com.ibm.team.coverage.internal.common.util;

/**
 * Helpers for the ids of coverable elements. An id is the chain of the element names from the
 * report down, each preceded by '@'; a name is escaped so that an '@' in it does not read as a
 * separator.
 */
public final class ElementIdUtilities {

	/** The separator of the names in an id. */
	private static final char SEPARATOR= '@';

	/** The escape character. */
	private static final char ESCAPE= '\\';

	/**
	 * Escapes a name for use in an element id: each '@' and each '\' is preceded by '\'. For
	 * example "a@b" gives "a\@b".
	 *
	 * @param name the element name
	 * @return the escaped name
	 */
	public static String escape(final String name) {
		if ( name.indexOf(SEPARATOR) < 0 && name.indexOf(ESCAPE) < 0 ) {
			return name;
		}

		final StringBuilder builder= new StringBuilder(name.length() + 8);
		for ( int i= 0, length= name.length(); i < length; i++ ) {
			final char c= name.charAt(i);
			if ( c == SEPARATOR || c == ESCAPE ) {
				builder.append(ESCAPE);
			}
			builder.append(c);
		}

		return builder.toString();
	}

	private ElementIdUtilities() {
		// Not used
	}
}
