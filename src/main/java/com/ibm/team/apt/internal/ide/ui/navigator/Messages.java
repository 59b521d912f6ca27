/*
 * Externalized message strings for the navigator package. Eclipse NLS loads them from the messages
 * bundle into the public static fields when the class initializes.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle. NLS gives each field the value whose key equals that
     * field's name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.navigator.messages"; //$NON-NLS-1$
    /**
     * Fields are matched to bundle keys by name, so renaming a field requires renaming its key in
     * the bundle too.
     */
    public static String AddPlanToSubscriptionsAction_FAILURE_CREATE_CHANNEL;
    public static String AddPlanToSubscriptionsAction_FAILURE_CREATE_SUBSCRIPTION;
    public static String AddPlanToSubscriptionsAction_FAILURE_NOT_LOGGED_IN;
    public static String AddPlanToSubscriptionsAction_FAILURE_SUBSCRIPTION_EXISTS_DETAIL;
    public static String AddPlanToSubscriptionsAction_FAILURE_SUBSCRIPTS_EXISTS;
    public static String AddPlanToSubscriptionsAction_FEED_DESCRIPTION;
    public static String AddPlanToSubscriptionsAction_FEED_NAME;
    public static String AddPlanToSubscriptionsAction_JOB_RESOLVE_ITEMS;
    public static String AllPlansFolder_LABEL;
    public static String CurrentPlansFolder_LABEL;
    public static String DeleteIterationPlanAction_CONFIRM;
    public static String DeleteIterationPlanAction_CONFIRM_DETAIL;
    public static String DeleteIterationPlanAction_FAILURE_DELETE_PLAN;
    public static String MyCurrentPlansFolder_LABEL;
    public static String NewIterationPlanAction_LABEL;
    public static String PlanningContentProvider_LABEL_PLANNING_DOMAIN;
    public static String PlanningLabelProvider_LABEL_PLANS;
    public static String RecentlyViewedPlansFolder_LABEL;
    public static String RootFolder_LABEL_PLANS;
    public static String ShowRecentPlanEventsAction_LABEL;
    public static String ShowRecentPlanEventsAction_DESCRIPTION;
    public static String ShowRecentPlanEventsAction_FAILURE;
    public static String ShowRecentPlanEventsAction_FAILURE_DETAILS;
    static {
        // Runs once when the class loads, so every field is filled before any code can read it.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor leaves the static fields as the only way to use this class.
     */
    private Messages() {
        super();
        // cannot be instantiated
    }
}
