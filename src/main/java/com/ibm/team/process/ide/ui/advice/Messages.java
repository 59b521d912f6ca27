/*
 * Holds the localized strings used in the advice detail HTML. When the class loads, the static
 * block makes NLS fill each public static field from the messages bundle, matching bundle keys to
 * field names.
 */
package com.ibm.team.process.ide.ui.advice;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for this bundle.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; its keys must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.ide.ui.advice.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	/**
	 * Link text of the explain-operation link; AdviceElementDetailProvider_1 is that link's
	 * tooltip.
	 */
	public static String AdviceElementDetailProvider_0;

	public static String AdviceElementDetailProvider_1;

	public static String AdviceElementDetailProvider_10;

	public static String AdviceElementDetailProvider_11;

	public static String AdviceElementDetailProvider_12;

	public static String AdviceElementDetailProvider_13;

	public static String AdviceElementDetailProvider_14;

	public static String AdviceElementDetailProvider_15;

	public static String AdviceElementDetailProvider_16;

	public static String AdviceElementDetailProvider_17;

	public static String AdviceElementDetailProvider_18;

	public static String AdviceElementDetailProvider_2;

	public static String AdviceElementDetailProvider_4;

	public static String AdviceElementDetailProvider_5;

	public static String AdviceElementDetailProvider_6;

	public static String AdviceElementDetailProvider_7;

	public static String AdviceElementDetailProvider_8;

	public static String AdviceElementDetailProvider_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
