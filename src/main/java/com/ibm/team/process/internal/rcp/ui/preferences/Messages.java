package com.ibm.team.process.internal.rcp.ui.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Instances of this class manage the localized messages of this plug-in.
 */
public class Messages extends NLS {
    
	/**
	 * The name of the resource bundle for this class
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.rcp.ui.preferences.messages"; //$NON-NLS-1$
	/**
	 * NLS.initializeMessages fills these fields from keys of the same name in the messages bundle.
	 */
	public static String ProcessPreferencePage_0;
	public static String ProcessPreferencePage_1;

	static {
		//initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Constructor
	 */
	private Messages() {
		//intentionally blank
	}

	
}
