/*
 * Localized strings loaded by NLS from the messages bundle when the class loads;
 * BarViewer_TEXT_VALUE formats a bar's label and value.
 */
package com.ibm.team.jface.charts;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.jface.charts.messages"; //$NON-NLS-1$
	public static String BarViewer_TEXT_VALUE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
