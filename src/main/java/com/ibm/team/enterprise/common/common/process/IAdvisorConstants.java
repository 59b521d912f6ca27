package com.ibm.team.enterprise.common.common.process;

/**
 * Constants for working with advisor related values
 *
 */
public interface IAdvisorConstants {

	/**
	 * Problem id for preventing state changes
	 */
	public static final String REQUIRE_WORK_ITEM_STATES_PROBLEM_ID = "com.ibm.team.enterprise.process.requireWorkItemStatesProblem"; //$NON-NLS-1$

	/**
	 * Problem id for preventing deliveries
	 */
	public static final String PREVENT_DELIVERY_PROBLEM_ID = "com.ibm.team.enterprise.process.preventDeliveryProblem"; //$NON-NLS-1$

	/**
	 * Base tag
	 */
	public static final String TAG_DATA = "data"; //$NON-NLS-1$
	/**
	 * Element names used alongside TAG_DATA.
	 */
	public static final String TAG_WORKITEM = "workItem"; //$NON-NLS-1$
	public static final String TAG_REPOSITORY_ROOT = "repositoryRoot"; //$NON-NLS-1$
	public static final String TAG_ERROR = "error"; //$NON-NLS-1$
	public static final String TAG_STREAMS = "streams"; //$NON-NLS-1$

	/**
	 * Attribute names; ATTR_UUID, ATTR_VALUE and ATTR_LABEL hold the same text as the constants of
	 * those names in IConfigConstants.
	 */
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	public static final String ATTR_UUID = "uuid"; //$NON-NLS-1$
	public static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	public static final String ATTR_UUIDS = "uuids"; //$NON-NLS-1$

}
