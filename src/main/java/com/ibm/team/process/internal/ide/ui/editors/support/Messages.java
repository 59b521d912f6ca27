/*
 * Holds localized message strings as public static fields that the Eclipse NLS class fills from a
 * properties bundle when this class is first initialized. Each field name is the key looked up in
 * that bundle.
 */
package com.ibm.team.process.internal.ide.ui.editors.support;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through this class's loader; renaming it breaks
	 * the lookup of every field below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.support.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Fields must stay public, static and non-final so NLS can assign them by reflection. Each
	 * name must match a bundle key exactly, and a field with no matching key gets a
	 * missing-message placeholder rather than staying null.
	 */
	public static String TemporaryContentFileManager_2;
	public static String TemporaryContentFileManager_3;
	public static String TemporaryContentFileManager_4;
	public static String TemporaryContentFileManager_5;
	public static String TemporaryContentFileManager_6;
	public static String TemporaryContentFileManager_7;
	public static String TemporaryContentFileManager_8;
	public static String TemporaryContentFileManager_9;
	public static String TemporaryContentFileManager_10;
	public static String TemporaryContentFileManager_11;
	public static String TemporaryContentFileManager_12;
	public static String TemporaryContentFileManager_13;
	public static String TemporaryContentFileManager_14;
	public static String TemporaryContentFileManager_15;
	public static String TemporaryContentFileManager_16;
	public static String TemporaryContentFileManager_17;
	public static String TemporaryContentFileManager_18;
	public static String TemporaryContentFileManager_19;
	public static String TemporaryContentFileManager_20;
	public static String TemporaryContentFileManager_21;
	public static String TemporaryContentFileManager_22;
	public static String TemporaryContentFileManager_23;
	public static String TemporaryContentFileManager_25;
	public static String TemporaryContentFileManager_26;
	public static String TemporaryContentFileManager_27;
	public static String TemporaryContentFileManager_31;
	public static String TemporaryContentFileManager_34;
	public static String TemporaryContentFileManager_37;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
