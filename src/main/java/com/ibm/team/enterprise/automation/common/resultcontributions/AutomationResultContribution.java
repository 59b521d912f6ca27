package com.ibm.team.enterprise.automation.common.resultcontributions;

/**
 * Type ids and property names of the extended build result contributions that packaging,
 * deployment, rollback and load add to a build result: one overview contribution per run and one
 * contribution per packaged or deployed object.
 */
public final class AutomationResultContribution {

	/** Overview of a packaging run. */
	public static final String PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.packagingOverview"; //$NON-NLS-1$

	/** Overview of a deployment run. */
	public static final String DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.deploymentOverview"; //$NON-NLS-1$

	/** Overview of a rollback run. */
	public static final String ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.rollbackOverview"; //$NON-NLS-1$

	/** Overview of a load run. */
	public static final String LOAD_OVERVIEW_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.loadOverview"; //$NON-NLS-1$

	/** One object put into a package. */
	public static final String PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.packagedObject"; //$NON-NLS-1$

	/** One object deployed from a package. */
	public static final String DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.automation.deployedObject"; //$NON-NLS-1$

	public static final String PROPERTY_NAME_APPLICATION_NAME = "applicationName"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_VERSION = "version"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_TIMESTAMP = "timestamp"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_CONTAINER = "container"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_CONTAINER_TYPE = "containerType"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_CHANGE_TYPE = "changeType"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_RESOURCE_TYPE = "resourceType"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_LAST_MODIFIED = "lastModified"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_WORKITEM = "workItem"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_WORKITEM_UUID = "workItemUUID"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_SUMMARY_WORKITEM = "summaryWorkItem"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_SUMMARY_WORKITEM_UUID = "summaryWorkItemUUID"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_OBJECTTYPE = "objectType"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_OBJECTSUBTYPE = "objectSubtype"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_BUILDRESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_PACKAGE_DEFINITION_UUID = "packageDefinitionUUID"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_MULTI_ROLLBACK = "multiRollback"; //$NON-NLS-1$
	public static final String PROPERTY_HOST_NAME = "hostName"; //$NON-NLS-1$
	public static final String PROPERTY_PACKAGE_DIR = "packageDir"; //$NON-NLS-1$
	public static final String PROPERTY_PACKAGE_LABEL = "packageLabel"; //$NON-NLS-1$

	private AutomationResultContribution() {
	}
}
