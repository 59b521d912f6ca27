/*
 * Supplies localized UI strings for the build domain package through Eclipse's NLS mechanism. When
 * the class loads, the static block calls initializeMessages, which fills each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching field names to keys.
 * Callers read a field directly, such as
 * ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME, or pass it to NLS.bind when it has
 * placeholders.
 */
package com.ibm.team.build.internal.ui.domain;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * This base name resolves to messages.properties in this package, plus any locale-specific
     * variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.domain.messages"; //$NON-NLS-1$

    /**
     * Each field name must exactly match a key in the bundle, or NLS fills the field with a
     * "missing message" placeholder instead of real text.
     */
    public static String BuildDomain_REQUEST_BUILD_ACTION_LABEL;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_ACTIVITY;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILDS_FOR_ENGINE;
    public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_QUEUE;
    public static String BuildDomainActionHelper_JOB_LABEL_OPEN_LATEST_BUILD;
    public static String BuildDomainActionHelper_NEW_BUILD_ENGINE;
    public static String BuildDomainActionHelper_NO_BUILDS_FOUND;
    public static String BuildDomainActionHelper_NO_BUILDS_TITLE;
    public static String BuildDomainActionHelper_NO_DEFINITION_FOUND;
    public static String BuildDomainActionHelper_OPEN_BUILD_DEFINITION;
    public static String BuildDomainActionHelper_OPEN_BUILD_ENGINE;
    public static String BuildDomainActionHelper_OPEN_LATEST_BUILD;
    public static String BuildDomainActionHelper_QUERY_NAME_BUILD_QUEUE;
    public static String BuildDomainActionHelper_QUERY_NAME_MULTIPLE;
    public static String BuildDomainActionHelper_SHOW_BUILDS;
    public static String BuildDomainActionHelper_TAG_QUERY_ACTION_NAME;
    /**
     * ShowBuildsWithTagAction binds this with a single argument, the tag.
     */
    public static String BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS;
    /**
     * This is bound with two arguments, the definition label and then the tag, so the pattern
     * needs both placeholders.
     */
    public static String BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION;
    
    public static String BuildDomainContentProvider_BUILD_DOMAIN_NODE;
    public static String BuildDomainContentProvider_BUILD_QUEUE_NODE_LABEL;
    public static String BuildDomainContentProvider_BUILD_ENGINE_BUSY;
    public static String BuildDomainContentProvider_BUILD_ENGINE_IDLE;
    public static String BuildDomainContentProvider_BUILD_ENGINE_NODE_LABEL;
    public static String BuildDomainContentProvider_ALL_BUILDS_ON_ENGINE;
    public static String BuildDomainContentProvider_BUILDS_RUNNING_ON_ENGINE;
    public static String BuildDomainContentProvider_REFRESH_NODE_JOB_NAME;

    public static String BuildDomainItemChangeListener_JOB_LABEL;
    
    public static String BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL;
    public static String BuildEngineQueryNode_INACTIVE;
    public static String BuildEngineQueryNode_WARNING;
    
    /**
     * This is returned by getProjectAreaName when the registry yields a null name.
     */
    public static String ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME;

    public static String BuildDomainQueryNode_PROJECT_AREA_ORIGIN_NOT_SET_TO_REPOSITORY;

    /**
     * This is bound with only the tag, for project-area-wide tag queries.
     */
    public static String ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS;

    public static String BuildDomainActionHelper_SHOW_FOLDERS_TOGGLE;

    public static String BuildDomainActionHelper_MOVE_BUILD_ITEMS_JOB_LABEL;

    public static String BuildDomain_MOVE_BUILD_ITEMS_JOB_NAME;
    
    public static String BuildDomainJoinedItemsChangeListener_ADD_MISSING_BUILD_DEFINITIONS_JOB_NAME;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class serves only as a holder of static fields.
     */
    private Messages() {
    }
}
