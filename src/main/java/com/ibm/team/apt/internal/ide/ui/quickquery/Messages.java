/*
 * Holds the localized strings of the quick query package. The static initializer fills each public
 * static String field from the bundle entry whose key has the same name. The private constructor
 * prevents instances.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * The properties bundle must contain a key for each field below, or that field stays without
     * its text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.quickquery.messages"; //$NON-NLS-1$

	public static String PlanAwareDevLineAttribute_DESCRIPTION;
	public static String PlanAwareDevLineAttribute_DESCRIPTION_PROPOSAL;
	public static String PlanAwareDevLineAttribute_MONITOR_BUILD_EXPRESSION;
	public static String PlanAwareTagsAttribute_DESCRIPTION_PROPOSAL;
	
	public static String QuickQueryParser_FAILURE_PARAMETER_EXPECTED;
	public static String QuickQueryParser_FAILURE_INVALID_INPUT;

	public static String ViewAttributes_DESCRIPTION;
	public static String ViewAttributes_DESCRIPTION_PROPOSAL_MODIFIED;
	public static String ViewAttributes_DESCRIPTION_PROPOSAL_UNREAD;

    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
