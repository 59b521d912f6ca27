/*
 * Holds the introspection message texts; NLS.initializeMessages fills each public static String
 * field from the same-named key in the bundle named by MessagesFile.
 */
package com.ibm.team.enterprise.ibmi.build.client;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings

 *
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = MessagesFile.get(Messages.class);

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}
	
	/**
	 * Logged by runAPI when the program name, temporary library or connection is null; the three
	 * COMMENT fields head getBindFileContents output.
	 */
	public static String INTROSPECTION_REQUIRED_PARAMETER_IS_MISSING;
	public static String INTROSPECTION_COMMENT1;
	public static String INTROSPECTION_COMMENT2;
	public static String INTROSPECTION_COMMENT3;

	private Messages() {
	}
}
