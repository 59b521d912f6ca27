/*
 * Holds the localized message strings for the tooltip hyperlink handlers. When the class loads,
 * the static block has NLS fill each public static String field from the key of the same name in
 * the TooltipsMessages bundle. Messages with placeholders are then filled through NLS.bind, as the
 * handlers do with the reference text or engine ID.
 */
package com.ibm.team.build.internal.ui.tooltips;

import org.eclipse.osgi.util.NLS;

public class TooltipsMessages extends NLS {
    /**
     * This bundle name must match the location of the properties file, or the fields are not
     * filled.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.tooltips.TooltipsMessages";//$NON-NLS-1$

    public static String BuildDefinitionQueryHyperlinkHandler_INVALID_REPOSITORY_ERROR_MESSAGE;
    public static String BuildDefinitionQueryHyperlinkHandler_INVALID_REPOSITORY_ADDRESS;
    public static String BuildEngineHyperlinkHandler_NO_REPOSITORY;
    public static String BuildEngineHyperlinkHandler_NO_BUILD_ENGINE;
    public static String BuildQueryByBuildDefinitionHyperlinkHandler_INVALID_PATH;

    public static String DescendingStartTimeComparator_EXCEPTION_MESSAGE;

    public static String BuildDefinitionHyperlinkHandler_INVALID_URI;
    public static String BuildDefinitionHyperlinkHandler_NO_REPOSITORY;
    public static String BuildDefinitionHyperlinkHandler_NO_BUILD_DEFINITION;
    public static String BuildDefinitionHyperlinkHandler_EXCEPTION_OPENING_DEFINITION;
    public static String BuildDefinitionHyperlinkHandler_LINK_TEXT;

    public static String BuildEngineHyperlinkHandler_INVALID_URI;
    public static String BuildEngineHyperlinkHandler_EXCEPTION_FETCHING_ENGINE;
    public static String BuildEngineHyperlinkHandler_LINK_TEXT;

    static {
        NLS.initializeMessages(BUNDLE_NAME, TooltipsMessages.class);
    }

    /**
     * The class only holds static fields, so it is never instantiated.
     */
    private TooltipsMessages() {}
}
