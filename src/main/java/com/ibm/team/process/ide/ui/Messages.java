/*
 * Holds the localized strings used by this package's editors and actions. NLS fills each public
 * static field from the resource bundle when the class is first loaded.
 */
package com.ibm.team.process.ide.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Default message section for simple messages unrelated to specific areas.
 *
 */
public class Messages extends NLS { 
	/**
	 * Base name of the properties bundle; NLS matches its keys to the fields below by name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.ide.ui.messages"; //$NON-NLS-1$
    
	/**
	 * Label of the final checkbox in configuration data editors; the rest of this group are the
	 * warning messages and the override link label bound with NLS.
	 */
	public static String AbstractConfigurationDataAspectEditor_0;
	public static String AbstractConfigurationDataAspectEditor_1;
	public static String AbstractConfigurationDataAspectEditor_2;
	public static String AbstractConfigurationDataAspectEditor_3;
	public static String AbstractConfigurationDataAspectEditor_4;
	public static String AbstractConfigurationDataAspectEditor_5;
	public static String ConnectProjectAreasAction_0;
	public static String ProjectAreaConnectionPage_0;
	public static String ProjectAreaConnectionPage_1;
	public static String ProjectAreaConnectionPage_10;
	public static String ProjectAreaConnectionPage_11;
	public static String ProjectAreaConnectionPage_12;
	public static String ProjectAreaConnectionPage_13;
	public static String ProjectAreaConnectionPage_14;
	public static String ProjectAreaConnectionPage_15;
	public static String ProjectAreaConnectionPage_16;
	public static String ProjectAreaConnectionPage_17;
	public static String ProjectAreaConnectionPage_18;
	public static String ProjectAreaConnectionPage_2;
	public static String ProjectAreaConnectionPage_4;
	public static String ProjectAreaConnectionPage_5;
	public static String ProjectAreaConnectionPage_6;
	public static String ProjectAreaConnectionPage_7;
	public static String ProjectAreaConnectionPage_8;
	public static String ProjectAreaConnectionPage_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of static fields.
	 */
	private Messages() {}
}
