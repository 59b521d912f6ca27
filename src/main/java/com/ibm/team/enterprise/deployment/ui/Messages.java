/*
 * Holds the translatable UI strings for the deployment and build views as static fields that
 * Eclipse NLS fills in when the class loads. The static initializer reads the properties bundle
 * named by BUNDLE_NAME and assigns each value to the public static String field whose name equals
 * its key. Callers then read the fields directly, and any first access to the class triggers this
 * loading.
 */
package com.ibm.team.enterprise.deployment.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this to a messages.properties file in this package, plus locale variants such
	 * as messages_de.properties; moving or renaming the file without updating this value leaves
	 * every field unresolved.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.ui.messages"; //$NON-NLS-1$
	
    /**
     * Fields must stay public, static and non-final so NLS can assign them by reflection, and each
     * field name is the exact key looked up in the bundle, so renaming a field means renaming its
     * key.
     */
    public static String DEPLOYMENTS_NODE_LABEL;
    
    // Labels for Actions
    public static String NEW_DEPLOYMENT_DEFINITION_ACTION_LABEL;
    /**
     * The ClassName_KEY pattern groups keys by the class that uses them; the prefix is part of the
     * key and must match the properties file exactly.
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
	public static String BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS;
	public static String BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION;
    public static String BuildDomainContentProvider_BUILD_DOMAIN_NODE;
    public static String BuildDomainContentProvider_BUILD_ENGINE_BUSY;
    public static String BuildDomainContentProvider_BUILD_ENGINE_IDLE;
    public static String BuildDomainContentProvider_BUILD_ENGINE_NODE_LABEL;
    public static String BuildDomainContentProvider_BUILD_QUEUE_NODE_LABEL;
	public static String BuildDomainContentProvider_ALL_BUILDS_ON_ENGINE;
	public static String BuildDomainContentProvider_BUILDS_RUNNING_ON_ENGINE;
	public static String BuildDomainContentProvider_REFRESH_NODE_JOB_NAME;
    public static String BuildDomainItemChangeListener_JOB_LABEL;
    public static String BuildEngineQueryNode_WARNING;
	public static String BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL;
    public static String BuildEngineQueryNode_INACTIVE;
	public static String ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME;
	public static String BuildDomainQueryNode_PROJECT_AREA_ORIGIN_NOT_SET_TO_REPOSITORY;
	public static String ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS;

	// labels for Deployment Definition actions
    public static String DeploymentDefinitionActionHelper_LOAD;
    /**
     * A key missing from the bundle does not leave its field null; NLS assigns placeholder text
     * that names the missing key, so a typo shows up in the UI rather than as a
     * NullPointerException.
     */
    public static String DeploymentDefinitionActionHelper_DEPLOY;
    public static String DeploymentDefinitionActionHelper_LOAD_AND_DEPLOY;
	public static String DeploymentDefinitionActionHelper_ROLLBACK;

    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {}
}
