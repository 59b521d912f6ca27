package com.ibm.team.process.internal.definitions.ide.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The messages (resource) for this plug-in for Eclipse's String externalization.
 * This file should contain public fields for all of the Strings used.
 */
public class Messages extends NLS {
	public static String DefinitionsIdeUIPlugin_0;
	public static String FeedDomain_2;
	public static String FeedDomain_3;
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.definitions.ide.ui.messages"; //$NON-NLS-1$

	/**
	 * Static initializer to ensure that the field initialization is triggered.
	 */
	static {
		// Fills each public static field from the bundle key with the same name, so renaming a
		// field means renaming its key too.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	    // Prevent instantiation of this class
		super();
	}
}
