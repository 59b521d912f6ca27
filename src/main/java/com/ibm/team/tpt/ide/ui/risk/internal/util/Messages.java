/*
 * Holds the localized strings for this package. The static block has NLS fill each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching each key to a field of
 * the same name.
 */
package com.ibm.team.tpt.ide.ui.risk.internal.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * This is a bundle base name, not a file path; NLS resolves locale-specific properties files
	 * from it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.tpt.ide.ui.risk.internal.util.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}
	
	public static String RISK_MATRIX_IMPACT_LABEL;
	public static String RISK_MATRIX_PROBABILITY_LABEL;
	public static String LOADING_MATRIX;
	public static String REDRAW_MATRIX;
	public static String LOADING_MATRIX_ATTRIBUTES;
	public static String FETCHING_ATTRIBUTES;
	public static String DISPLAYING_ATTRIBUTES;
	public static String STORING_ATTRIBUTES;
	public static String RISK_MATRIX;
	public static String MISSING_PRECISION_MESSAGE;
	public static String MISSING_PRECISION_LOG_MESSAGE;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
