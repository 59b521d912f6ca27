/*
 * Holds the localized strings for this package; the static block has NLS fill each public static
 * String field from the messages bundle, matching each key to a field name.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Renaming a field needs the same rename of its key in the bundle's properties file, or NLS
     * cannot find its text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.util.messages"; //$NON-NLS-1$

    public static String NumberValidator_ENTER_NUMBER_MESSAGE;
    
    public static String NumberValidator_RANGE_MESSAGE_FORMAT;
    
    public static String LanguageDefinitionLabelHelper_JobLabel;
    public static String LabelHelper_EXCEPTION_OCCURRED;
    public static String LabelHelper_ITEM_NOT_FOUND;
    public static String LanguageDefinitionHelper_MissingTranslators;
    
    public static String SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION;
    
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
