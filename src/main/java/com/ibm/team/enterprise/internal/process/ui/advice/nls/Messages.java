/*
 * Holds the localized strings for the advice UI as public static fields. Eclipse NLS fills them
 * once, when the class is first loaded, from the properties bundle named below, matching each
 * field to the key of the same name.
 */
package com.ibm.team.enterprise.internal.process.ui.advice.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle that NLS loads through the class loader, with
     * locale-specific variants of the file looked up by NLS.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.process.ui.advice.nls.messages"; //$NON-NLS-1$

    public static String AbstractFileAdvisor_7;
    
    public static String AbstractFileAdvisor_8;

    public static String AbstractFileAdvisor_9;

    public static String AbstractFileAdvisor_10;

    public static String AbstractFileAdvisor_11;

    public static String AbstractFileAdvisor_12;

    public static String AbstractFileAdvisor_13;

    public static String AdviceDetailProvider_PROBLEM;

    public static String AdviceDetailProvider_REASON;

    public static String DefinitionsIdeUIPlugin_0;

    public static String FeedDomain_2;

    public static String FeedDomain_3;

    public static String IgnoreChangesPermissionCheckDetailProvider_OneFile;
    
    public static String IgnoreChangesPermissionCheckDetailProvider_MultiFiles;

    public static String IgnoreChangesPermissionCheckDetailProvider_More;

    public static String IgnoreChangesPermissionCheckDetailProvider_ViewAll;

    public static String IgnoreChangesPermissionCheckDetailProvider_ERROR_INVALID_DATA_FIELD;
    
    public static String IgnoreChangesPermissionCheckDetailProvider_ERROR_MISSING_COMPONENT_ID;

    public static String PreventUnintendedIgnoresAdvisor_0;

    public static String PreventUnintendedIgnoresAdvisor_1;

    public static String PreventUnintendedIgnoresAdvisor_2;
    
    public static String PreventUnintendedIgnoresAdvisor_3;
    
    /**
     * The four PreventUnintendedIgnoresDetailProvider strings serve as the single-file heading,
     * the plural heading bound with a file count, the link text bound with the number of hidden
     * files, and the link's second argument.
     */
    public static String PreventUnintendedIgnoresDetailProvider_0;

    public static String PreventUnintendedIgnoresDetailProvider_1;

    public static String PreventUnintendedIgnoresDetailProvider_2;

    public static String PreventUnintendedIgnoresDetailProvider_3;

    static {
		// Runs once during class initialization, so every field above is populated before any code
		// can read it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
	
    /**
     * Private constructor to prevent instantiation 
     */
    private Messages() {
        // Do not instantiate
    }
}
