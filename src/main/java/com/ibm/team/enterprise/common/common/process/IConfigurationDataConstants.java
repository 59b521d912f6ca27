package com.ibm.team.enterprise.common.common.process;

/**
 * Identifiers for advisor configuration data and their value elements
 *
 */
public interface IConfigurationDataConstants {

	/**
	 * Extension id for the work item that will be modified
	 */
	public static String PROMOTION_RESULT_WORK_ITEM_DATA_ID = "com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem"; //$NON-NLS-1$

	/**
	 * Extension id for the work item that will be modified
	 */
	public static String PACKAGING_RESULT_WORK_ITEM_DATA_ID = "com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem"; //$NON-NLS-1$

	/**
	 * Extension id for the work item that will be modified
	 */
	public static String DEPLOYMENT_RESULT_WORK_ITEM_DATA_ID = "com.ibm.team.enterprise.process.configuration.deployment.resultWorkItem"; //$NON-NLS-1$

	/**
	 * Extension id for the subset to use
	 */
	public static String BUILD_SUBSET_ASPECT_ID = "com.ibm.team.enterprise.process.configuration.build.subsets"; //$NON-NLS-1$

	/**
	 * Fields of an interface are implicitly public, static and final, even without the modifiers.
	 */
	public static String TAG_RESULT_WORK_ITEM = "resultWorkItem"; //$NON-NLS-1$

	public static String ATTR_DISABLE = "disable"; //$NON-NLS-1$
	public static String ATTR_WORK_ITEM_TYPE_ID = "workItemTypeId"; //$NON-NLS-1$
	public static String ATTR_WORK_ITEM_FILED_AGAINST = "workItemFiledAgainst"; //$NON-NLS-1$

	/**
	 * ATTR_VISIBILITY belongs with TAG_NEW_SUBSETS; VISIBILITY_PRIVATE and VISIBILITY_SCOPED are
	 * its two values.
	 */
	public static String TAG_NEW_SUBSETS = "newSubsets"; //$NON-NLS-1$
	public static String ATTR_VISIBILITY = "visibility"; //$NON-NLS-1$
	public static String VISIBILITY_PRIVATE = "private"; //$NON-NLS-1$
	public static String VISIBILITY_SCOPED = "scoped"; //$NON-NLS-1$

	/**
	 * ATTR_TEAM_BUILD belongs with TAG_REQUEST_BUILD_TYPE.
	 */
	public static String TAG_REQUEST_BUILD_TYPE = "requestBuildType"; //$NON-NLS-1$
	public static String ATTR_TEAM_BUILD = "teamBuild"; //$NON-NLS-1$

}
