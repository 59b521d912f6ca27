/*
 * Binds the messages resource bundle to this class through NLS when it loads; the private
 * constructor blocks instances.
 */
package com.ibm.team.fulltext.ide.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.fulltext.ide.ui.internal.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
