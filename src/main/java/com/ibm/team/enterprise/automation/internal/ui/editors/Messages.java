/*
 * Holds the localized tab titles for IBM i, z/OS and LUW deployment and packaging editors;
 * NLS.initializeMessages fills each field from the bundle when the class loads.
 */
package com.ibm.team.enterprise.automation.internal.ui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle whose keys match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.internal.ui.editors.messages"; //$NON-NLS-1$

	public static String DEPLOYMENT_TAB_TITLE_IBMiDeployment;
	public static String DEPLOYMENT_TAB_TITLE_zOSDeploymet;
	public static String DEPLOYMENT_TAB_TITLE_LUWDeploymet;
	public static String PACKAGING_TAB_TITLE_IBMiPackaging;
	public static String PACKAGING_TAB_TITLE_zOSPackaging;
	public static String PACKAGING_TAB_TITLE_LUWPackaging;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

}
