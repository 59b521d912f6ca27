/*
 * Shared string constants for the build UI utilities: a system property key, URL separator pieces
 * and a one-space value.
 */
package com.ibm.team.enterprise.internal.build.ui.utils;

/**
 * Constants Interface
 */
public interface IConstants {
	
	/**
	 * A property key, not a path; System.getProperty with it returns the temporary directory.
	 */
	public static final String DEFAULT_TEMP_FOLDER = "java.io.tmpdir"; //$NON-NLS-1$
	public static final String COLON_WITH_DOUBLE_SLASH = "://"; //$NON-NLS-1$
	public static final String COLON = ":"; //$NON-NLS-1$
	/**
	 * Holds a single space character, not a zero-length string.
	 */
	public static final String EMPTY = " "; //$NON-NLS-1$
	
}
