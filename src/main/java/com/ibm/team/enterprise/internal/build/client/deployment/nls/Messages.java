package com.ibm.team.enterprise.internal.build.client.deployment.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Resource file class for NLS messages
 */
public class Messages extends NLS {
	
	
	/**
	 * Must equal the base name of the messages properties file; NLS fills each public static
	 * String field from the key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.client.deployment.nls.messages"; //$NON-NLS-1$
	
	// Operation Names
	public static String DeploymentClient_REQUEST_DEPLOY_OPERATION_NAME;
	
	
	/**
	 * Prevent instantiation of this class. All fields and messages should be
	 * accessed through the class statically.
	 */
	private Messages() {		
	}
	
	static {
	    // Initialize resource bundle
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	    new Messages();
	}
	
}
