/*
 * When the class loads, NLS.initializeMessages binds each public static String field to the
 * property of the same name in the named resource bundle, so field names must match the bundle's
 * keys.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.history.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String IterationSelectionHistory_ERROR_ILLEGAL_PARAMETER;

	public static String IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY;

	public static String IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY;
}
