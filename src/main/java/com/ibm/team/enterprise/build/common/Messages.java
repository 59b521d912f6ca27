/*
 * Supplies translated user-facing text through public static String fields that the Eclipse NLS
 * loader fills from a resource bundle when the class is first initialized. Callers read a field
 * such as Messages.REPORTS_LABEL directly; NLS matches each field to the bundle key with the same
 * name, so a field and its key must be renamed together.
 */
package com.ibm.team.enterprise.build.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{

    /**
     * A dotted base name, which NLS resolves to messages.properties and its locale variants under
     * the com/ibm/team/enterprise/build/common package path.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.common.messages"; //$NON-NLS-1$

    public static String REPORTS_LABEL;
    public static String DEPRECATED_TEMPLATE_NOT_SUPPORTED;
    public static String BuildReportParser_YES;
    public static String BuildReportParser_NO;

    public static String EnterpriseRequestDialogOption_BUILD_CHANGED_ITEMS_ONLY;
    public static String EnterpriseRequestDialogOption_MANDATORY_SUBSET;    
    public static String EnterpriseRequestDialogOption_PREVIEW_BUILD;
    public static String EnterpriseRequestDialogOption_SIMULATION_BUILD;
    public static String EnterpriseRequestDialogOption_SIMULATION_BUILD_BINARY_CHECK;
    public static String EnterpriseRequestDialogOption_MINIMUM_LOAD;
    public static String EnterpriseRequestDialogOption_TRUST_OUTPUTS;
    public static String EnterpriseRequestDialogOption_IMPACTS_REPOSITORY;
    public static String EnterpriseRequestDialogOption_IMPACTS_NOT_REPOSITORY;
    public static String EnterpriseRequestDialogOption_IMPACTS_ALWAYS_BUILD;
    public static String EnterpriseRequestDialogOption_CONDITIONAL_BUILD;
    public static String EnterpriseRequestDialogOption_NBSUBPROCESS_BUILD;
    public static String EnterpriseRequestDialogOption_APPEND_LOAD_OBJECT_LIBRARIES;
    public static String EnterpriseRequestDialogOption_DELETE_LOAD_DIRECTORY;
    public static String EnterpriseRequestDialogOption_ANT_ARGUMENTS;
    public static String EnterpriseRequestDialogOption_RUN_PREBUILD_SCRIPT;
    public static String EnterpriseRequestDialogOption_RUN_POSTBUILD_SCRIPT;
    public static String EnterpriseRequestDialogOption_ALWAYS_RUN_POSTBUILD_SCRIPT; 
    public static String EnterpriseRequestDialogOption_CUSTOM_BUILD_FILE;
    public static String EnterpriseRequestDialogOption_CUSTOM_BUILD_TARGETS;
    public static String EnterpriseRequestDialogOption_CATEGORY_PERSONAL_BUILD;
    public static String EnterpriseRequestDialogOption_CATEGORY_ADVANCED;
    public static String EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS;
    /**
     * NLS looks up this field's name exactly as written, so the bundle key must carry the same
     * spelling.
     */
    public static String EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE;
    public static String EnterpriseRequestDialogOption_CATEGORY_LOAD_OPTIONS;
    public static String EnterpriseRequestDialogOption_CATEGORY_ANT_WITH_EE_CONFIGURATION;
    public static String EnterpriseRequestDialogOption_CATEGORY_OTHER;
    
    /**
     * Runs once, when the first read of any field initializes the class, so callers see the filled
     * values; the fields are not final because NLS assigns them here.
     */
    static 
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }
}
