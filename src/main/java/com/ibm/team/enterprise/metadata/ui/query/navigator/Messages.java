/*
 * Loads the localized navigator labels from the messages bundle into the static fields at class
 * initialization, matching fields by name.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import org.eclipse.osgi.util.NLS;

/**
 * NLS class.
 * 
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.navigator.messages"; //$NON-NLS-1$
	public static String SharedQueriesNode_label;
	public static String SOURCE_CONTROL_DATA_NODE_LABEL;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
