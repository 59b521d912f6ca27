/*
 * Loads localized strings from the messages bundle into the static String fields when the class is
 * initialized.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import org.eclipse.osgi.util.NLS;

public class SubversiveMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.psubversive.ui.internal.messages"; //$NON-NLS-1$
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, SubversiveMessages.class);
    }

    private SubversiveMessages() {
        // cannot create new instance
    }

	/**
	 * Progress label that the link update operation binds with the URL and the starting revision.
	 */
	public static String SubversiveUpdateLinksOperation_0;
}
