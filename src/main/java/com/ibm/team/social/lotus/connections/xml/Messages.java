/*
 * Loads Entry_XML, the atom entry template that AtomEntry parses on construction, from the
 * properties bundle through Eclipse NLS.
 */
package com.ibm.team.social.lotus.connections.xml;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.social.lotus.connections.xml.messages"; //$NON-NLS-1$

	public static String Entry_XML;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
