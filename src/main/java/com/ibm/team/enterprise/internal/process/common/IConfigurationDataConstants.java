package com.ibm.team.enterprise.internal.process.common;

/**
 * IConfigurationDataConstants
 * 
 * Constants specific to the configuration data aspects of the configuration sequence advisors
 *
 */
public interface IConfigurationDataConstants {
	
	/**
	 * The configuration data ID for the promotion result 
	 * work item (i.e., the work item that is created in
	 * response to a promote command)
	 */
	static final String PROMOTION_RESULT_WORK_ITEM_DATA_ID =
		"com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem"; //$NON-NLS-1$
	
	/**
	 * The configuration data ID for the packaging result 
	 * work item (i.e., the work item that is created in
	 * response to a package command)
	 */
	static final String PACKAGING_RESULT_WORK_ITEM_DATA_ID =
		"com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem"; //$NON-NLS-1$
	
	/**
	 * The configuration data ID for the deployment result 
	 * work item (i.e., the work item that is created in
	 * response to a deployment command)
	 */
	static final String DEPLOYMENT_RESULT_WORK_ITEM_DATA_ID =
		"com.ibm.team.enterprise.process.configuration.deployment.resultWorkItem"; //$NON-NLS-1$
	
	/**
	 * The configuration data aspect ID for the build sub-set data
	 */
	static final String BUILD_SUBSET_ASPECT_ID = "com.ibm.team.enterprise.process.configuration.build.subsets"; //$NON-NLS-1$
	
	
	
	/**
	 * Tags that are associated with the configuration
	 * data aspect
	 */
	static final String TAG_RESULT_WORK_ITEM = "resultWorkItem"; //$NON-NLS-1$
	/**
	 * Attributes of the resultWorkItem element. They control whether a result work item is
	 * created, and with which type and filed-against value.
	 */
	static final String ATTR_DISABLE = "disable"; //$NON-NLS-1$
	static final String ATTR_WORK_ITEM_TYPE_ID = "workItemTypeId"; //$NON-NLS-1$
	/**
	 * The string values must match stored configuration exactly, so change them only together with
	 * that data.
	 */
	static final String ATTR_WORK_ITEM_FILED_AGAINST = "workItemFiledAgainst"; //$NON-NLS-1$

	/**
	 * Tags specific to the build subset data
	 */
	static final String TAG_NEW_SUBSETS = "newSubsets"; //$NON-NLS-1$
	/**
	 * Visibility attribute of newSubsets. Its value is expected to be one of the two constants
	 * below.
	 */
	static final String ATTR_VISIBILITY = "visibility"; //$NON-NLS-1$
	static final String VISIBILITY_PRIVATE = "private"; //$NON-NLS-1$
	static final String VISIBILITY_SCOPED = "scoped"; //$NON-NLS-1$
	/**
	 * requestBuildType element and its teamBuild attribute, both part of the build subset data.
	 */
	static final String TAG_REQUEST_BUILD_TYPE = "requestBuildType"; //$NON-NLS-1$
	static final String ATTR_TEAM_BUILD = "teamBuild"; //$NON-NLS-1$
	
	
}
