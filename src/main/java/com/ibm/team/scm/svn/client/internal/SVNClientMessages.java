/*
 * Holds the SVN client library's localized message strings; NLS loads a value into each public
 * static String field from the named bundle when the class loads.
 */
package com.ibm.team.scm.svn.client.internal;

import org.eclipse.osgi.util.NLS;

public class SVNClientMessages extends NLS {
    
    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.client.internal.messages"; //$NON-NLS-1$
    public static String SvnClientLibrary_0;
    public static String SvnClientLibrary_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SVNClientMessages.class);
    }

    private SVNClientMessages() {}
}
