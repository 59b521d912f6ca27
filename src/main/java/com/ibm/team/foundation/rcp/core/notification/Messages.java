/*
 * Supplies localized label strings for notification triggers: when the class loads, Eclipse NLS
 * reads the properties bundle named below and sets each public static String field to the entry
 * whose key equals that field's name.
 */
package com.ibm.team.foundation.rcp.core.notification;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	/**
	 * Base name of the properties bundle, which NLS resolves to locale-specific variants; renaming
	 * a field requires a matching key change in those properties files.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.rcp.core.notification.messages"; //$NON-NLS-1$
	public static String NotificationTrigger_MATCH_HIGH_PRIO;
	public static String NotificationTrigger_MATCH_HIGHEST_PRIO;
	public static String NotificationTrigger_MATCH_LOW_PRIO;
	public static String NotificationTrigger_MATCH_N_ON_M;
	public static String NotificationTrigger_MATCH_N_ON_M_HIGH_PRIO;
	public static String NotificationTrigger_MATCH_N_ON_M_HIGHEST_PRIO;
	public static String NotificationTrigger_MATCH_N_ON_M_LOW_PRIO;
	public static String NotificationTrigger_MATCH_N_ON_M_NORMAL_PRIO;
	public static String NotificationTrigger_MATCH_NORMAL_PRIO;
	public static String NotificationTrigger_TRIGGER_ALL_TYPES;
	public static String NotificationTrigger_TRIGGER_DEFAULT;
	public static String NotificationTrigger_TRIGGER_DISABLED;
	public static String NotificationTrigger_TRIGGER_ERRORS;
	public static String NotificationTrigger_TRIGGER_INFOS;
	public static String NotificationTrigger_TRIGGER_WARNINGS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
