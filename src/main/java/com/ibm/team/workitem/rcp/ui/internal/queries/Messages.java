/*
 * Holds the localized strings for the queries package. The static initializer fills each public
 * static field from the messages bundle, matching each field name to a key of the same name.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved relative to this class's loader.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.queries.messages"; //$NON-NLS-1$
    /**
     * Each field name must equal a key in the bundle; renaming a field without renaming its key
     * breaks that lookup.
     */
    public static String ExpressionDescriptionGenerator_ALL_WORKITEMS;
    public static String ExpressionDescriptionGenerator_ATTRIBUTE_PATH_SEPARATOR;
    public static String ExpressionDescriptionGenerator_PATTERN_AND;
    public static String ExpressionDescriptionGenerator_PATTERN_BINARY_EXPRESSION;
    public static String ExpressionDescriptionGenerator_PATTERN_BRACKETS;
    public static String ExpressionDescriptionGenerator_PATTERN_OR;
    public static String ExpressionDescriptionGenerator_PATTERN_SIMILAR;
    public static String ExpressionDescriptionGenerator_PATTERN_UNARY_EXPRESSION;
    public static String QueryableAttributeSelectionDialog_SELECT_ATTRIBUTES;
    public static String QueryableAttributeSelectionDialog_SHOW_ARCHIVED;
    public static String QueryableAttributeSelectionDialog_SHOW_BUILT_IN;
    public static String QueryableAttributeSelectionDialog_SHOW_CUSTOM;
    public static String QueryableAttributeSelectionDialog_SHOW_LINKS;
    public static String QueryDescriptorHyperlinkHandler_COULD_NOT_LOCATE_WORKBENCHWINDOW;
    public static String QueryDescriptorHyperlinkHandler_EXCEPTION_RESOLVING_QUERY_DESCRIPTOR;
    public static String QueryDescriptorHyperlinkHandler_QUERY;
    public static String QueryDescriptorHyperlinkHandler_RESOLVE_FAILED;
    public static String QueryDescriptorHyperlinkHandler_UNKNOWN_CLASS;
    public static String QuerySelectionDialog_AVAILABLE_QUERIES_MESSAGE;
    public static String QueryDescriptorAdapterFactory_SHOW_WORK_ITEMS;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is never instantiated; only its static fields are read.
     */
    private Messages() {
    }
}
