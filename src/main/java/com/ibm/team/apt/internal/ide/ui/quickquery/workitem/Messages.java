/*
 * Holds the localized texts for the quick-query work item attributes and the query definition as
 * public static fields, which NLS fills from the messages bundle when the class loads. Each field
 * name is the key looked up in that bundle, so a field and its key must be renamed together. The
 * attribute classes and QuickQueryDefinition read these fields directly for descriptions, proposal
 * patterns and progress task names.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle whose keys match the field names below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.quickquery.workitem.messages"; //$NON-NLS-1$

    public static String QuickQueryDefinition_MONITOR_RESOLVE_ITEMS;

    /**
     * QuickQueryDefinition reads this field by exactly this name, and the bundle key must match
     * it.
     */
    public static String QuickQueryDefinition_MONITOR_BUILD_EPRESSION;

    public static String EstimateAttribute_DESCRIPTION;

    public static String EstimateAttribute_MONITOR_BUILD_EXPRESSION;

    public static String EstimateAttribute_DESCRIPTION_PROPOSAL_SET;

    public static String EstimateAttribute_DESCRIPTION_PROPOSAL_UNSET;

    public static String OwnerAttribute_DESCRIPTION;

    public static String OwnerAttribute_MONITOR_BUILD_EXPRESSION;

    /**
     * Used as a MessageFormat pattern whose {0} receives the contributor name.
     */
    public static String OwnerAttribute_DESCRIPTION_PROPOSAL;

    public static String SummaryAttribute_DESCRIPTION;

    public static String SummaryAttribute_MONITOR_BUILD_EXPRESSION;

    public static String DescriptionAttribute_DESCRIPTION;

    public static String DescriptionAttribute_MONITOR_BUILD_EXPRESSION;

    public static String TagsAttribute_DESCRIPTION;

    public static String TagsAttribute_MONITOR_BUILD_EXPRESSION;

    public static String SeverityAttribute_DESCRIPTION;

    public static String SeverityAttribute_MONITOR_BUILD_EXPRESSION;

    /**
     * Used as a MessageFormat pattern whose {0} receives the severity name; SeverityAttribute
     * reads it under this exact name.
     */
    public static String SeverityAttribute_DESCRIPTION_PROPSAL;

    public static String SeverityAttribute_MONITOR_RESOLVE_ITEMS;

    public static String PriorityAttribute_DESCRIPTION;

    /**
     * Used as a MessageFormat pattern whose {0} receives the priority name.
     */
    public static String PriorityAttribute_DESCRIPTION_PROPOSAL;

    public static String PriorityAttribute_MONITOR_BUILD_EXPRESSION;

    public static String PriorityAttribute_MONITOR_RESOLVE_ITEMS;

    public static String TypeAttribute_DESCRIPTION;

    public static String TypeAttribute_DESCRIPTION_PROPOSAL;

    public static String TypeAttribute_MONITOR_BUILD_EXPRESSION;

    public static String StateAttribute_DESCRIPTION;

    public static String StateAttribute_STATE_OPEN;

    public static String StateAttribute_STATE_IN_PROGRESS;

    public static String StateAttribute_STATE_COMPLETED;

    public static String StateAttribute_DESCRIPTION_PROPOSAL;

    public static String CategoryAttribute_DESCRIPTION;

    public static String CategoryAttribute_DESCRIPTION_PROPOSAL;

    public static String CategoryAttribute_MONITOR_RESOLVE_ITEMS;

    public static String CategoryAttribute_MONITOR_BUILD_EXPRESSION;

    static {
        // Runs once at class load, assigning every public static String from the bundle before any
        // attribute reads it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated; it only carries static fields.
     */
    private Messages() {
    }
}
