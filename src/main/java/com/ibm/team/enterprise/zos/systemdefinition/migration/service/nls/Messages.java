/*
 * Holds the server's localized message strings. The static initializer has Eclipse NLS fill each
 * public static String field from the bundle named by BUNDLE_NAME, matching property keys to field
 * names. Callers such as the scheduled migration task read the fields directly as log text.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Server messages
 */
@SuppressWarnings("nls")
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.messages"; //$NON-NLS-1$

	public static String NUMBER_SYSTEM_DEFINITIONS_MIGRATED;

	public static String START_MIGRATION_TASK;

	public static String END_MIGRATION_TASK;

	public static String SYSTEM_DEFINITION_TASK_NO_NEED_TO_RUN;

	public static String MIGRATE_DATASET_WITH_NEW_NAME;

	public static String MIGRATE_LANGUAGE_DEFINITION_WITH_NEW_NAME;

	public static String MIGRATE_TRANSLATOR_WITH_NEW_NAME;

	public static String MIGRATE_LANGUAGE_DEFINITION_WITHOUT_DEFAULT_PATTERNS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
