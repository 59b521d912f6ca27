/*
 * Holds localized message strings as public static fields, which the Eclipse NLS loader fills from
 * a resource bundle when the class is initialized.
 */
package com.ibm.team.enterprise.common.common.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = MessagesFile.get(Messages.class);

	public static String AdvisorConfig_NONE;

	public static String AdvisorConfig_DEFAULT;

	public static String PasswordHelper_FILE_EMPTY;

	public static String PasswordHelper_FILE_IS_DIRECTORY;

	public static String PasswordHelper_FILE_MISSING;

	public static String PasswordHelper_INVALID_FORMAT;

	static {
		// Assigns each public static String field the bundle value whose key equals the field's
		// name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

}
