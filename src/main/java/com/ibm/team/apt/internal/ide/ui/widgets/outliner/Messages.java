/*
 * Holds localized UI strings. The static initializer has NLS fill each public static String field,
 * matched by name, from the bundle named by BUNDLE_NAME.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.widgets.outliner.messages"; //$NON-NLS-1$
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}

	public static String GProgressBar_ESTIMATED_DONE;

	public static String GProgressBar_ESTIMATED_LABEL;

	public static String GProgressBar_HOURS_LABEL;
	
}
