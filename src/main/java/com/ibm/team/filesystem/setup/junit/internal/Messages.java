/*
 * Holds localized strings: on first class load the static initializer has NLS read the properties
 * bundle named by BUNDLE_NAME and set each public static String field to the value whose key
 * equals the field's name.
 */
package com.ibm.team.filesystem.setup.junit.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Dotted base name, resolved to a messages properties file in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.setup.junit.internal.messages"; //$NON-NLS-1$
	public static String SourceControlContribution_0;
	public static String SourceControlContribution_10;
	public static String SourceControlContribution_11;
	public static String SourceControlContribution_12;
	public static String SourceControlContribution_13;
	public static String SourceControlContribution_14;
	public static String SourceControlContribution_15;
	public static String SourceControlContribution_16;
	public static String SourceControlContribution_17;
	public static String SourceControlContribution_2;
	public static String SourceControlContribution_3;
	public static String SourceControlContribution_5;
	public static String SourceControlContribution_6;
	public static String SourceControlContribution_7;
	public static String SourceControlContribution_8;
	public static String SourceControlContribution_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class stays a holder of static strings.
	 */
	private Messages() {
	}
}
