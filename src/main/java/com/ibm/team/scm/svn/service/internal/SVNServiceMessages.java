/*
 * Holds localized messages. The static initializer fills each public static String field from the
 * messages bundle, matching field names to keys.
 */
package com.ibm.team.scm.svn.service.internal;

import org.eclipse.osgi.util.NLS;

public class SVNServiceMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.service.internal.messages"; //$NON-NLS-1$
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, SVNServiceMessages.class);
    }

	private SVNServiceMessages() {}

	public static String SvnService_0;
	public static String SvnService_1;
	public static String SvnService_2;
	public static String SvnService_3;
	public static String SvnService_4;
	
	public static String SvnUpdateLinksOperation_0;

	public static String UpdateLinksOperation_0;
	public static String UpdateLinksOperation_1;
}
