/*
 * Loads localized message strings from the common messages bundle into the public static String
 * fields when the class initializes, using the Eclipse NLS mechanism, which fills each field whose
 * name matches a bundle key. getCommonString instead looks a key up at call time through
 * CommonMessages.
 */
package com.ibm.team.enterprise.services.common.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.services.common.nls.messages"; //$NON-NLS-1$

	private static final Messages SELF = new Messages();

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

	/*
	 * Common Messages
	 */
	public static String MigrationTaskContext_RUNNING_TASKS;
	public static String MigrationTaskContext_INITIALIZE_TASK;
	public static String MigrationTaskContext_TASK_HAS_COMPLETELY_ALREADY;
	public static String MigrationTaskContext_TASK_COMPLETED_SUCCESSFULLY;
	public static String MigrationTaskContext_TASK_FAILED;
	public static String MigrationTaskContext_ERROR_RUNNING_TASK;
	public static String MigrationTaskContext_ERROR_DEPENDENCY_NOT_FOUND;
	public static String MigrationTaskContext_ERROR_DEPENDENCY_FAILED;
	public static String MigrationTaskContext__NO_MIGRATION_3TO5;
	public static String BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE;


	public static String getCommonString(String key) {
		try {
			return CommonMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it comes back wrapped in exclamation marks, so for the
			// key FOO the caller gets !FOO! and the gap shows in the output.
			return '!' + key + '!';
		}
	}
}
