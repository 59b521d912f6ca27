/*
 * Holds texts of the svn model utilities; NLS sets each public static String field to the
 * svnmodelmessages bundle value whose key equals the field's name.
 */
package com.ibm.team.scm.svn.common.model.util;

import org.eclipse.osgi.util.NLS;

public class SVNModelMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.common.model.util.svnmodelmessages"; //$NON-NLS-1$

    public static String SvnBugtraqProperties_7;

    public static String SvnBugtraqProperties_8;

    public static String SvnLogEntry_3;

    public static String SvnLogEntry_4;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SVNModelMessages.class);
    }

    /**
     * Never instantiated; the texts are static.
     */
    private SVNModelMessages() {
    }
}
