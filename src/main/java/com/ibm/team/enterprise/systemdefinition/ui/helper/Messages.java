/*
 * Holds the helper package's localized strings, which NLS fills from the messages bundle when the
 * class is first loaded. Each public field is set from the bundle key with its own name.
 */
package com.ibm.team.enterprise.systemdefinition.ui.helper;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.systemdefinition.ui.helper.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private constructor, because the class only holds static fields and is never instantiated.
     */
    private Messages() {
    }

    public static String ItemNotFoundHelper_SELECTED_LANGUAGE_DEFINITION_DELETED;
    public static String ItemNotFoundHelper_LANGUAGE_DEFINITION_DELETED_ERROR_DIALOG_TITLE;
    
    public static String SystemDefUIHelper_NON_IMPACTING_DIALOG_TITLE;
    public static String SystemDefUIHelper_NON_IMPACTING_ON_WARNING;

    public static String ConditionValidator_MISSING_REQUIRED_ATTRIBUTE;
    public static String ConditionValidator_ILLEGAL_ATTRIBUTE;
    public static String ConditionValidator_ILLEGAL_ELEMENT;
    public static String ConditionValidator_ILLEGAL_NESTED_ELEMENT;
    public static String ConditionValidator_UNRECOGNIZED_PREFIX;
}
