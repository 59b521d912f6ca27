package com.ibm.team.enterprise.internal.process.common;

/**
 * IAdvisorConstants
 * 
 *  Any constants used for
 *  sequence advisors go here
 *
 */
public interface IAdvisorConstants {
	
	/**
	 * The problem ID to be used when a problem
	 * is registered for any of the sequences 
	 * associated with the requireWorkItemStates
	 * advisors
	 */
	static final String REQUIRE_WORK_ITEM_STATES_PROBLEM_ID = "com.ibm.team.enterprise.process.requireWorkItemStatesProblem"; //$NON-NLS-1$
	
	/**
	 * The problem ID to be used when a problem
	 * is registered for the preventDelivery
	 * advisors
	 */
	static final String PREVENT_DELIVERY_PROBLEM_ID = "com.ibm.team.enterprise.process.preventDeliveryProblem"; //$NON-NLS-1$
	
	
	
	/**
	 * Tag names and attributes
	 */
	static final String TAG_DATA = "data"; //$NON-NLS-1$
	/**
	 * Element and attribute names in stored advisor data. Renaming a constant is harmless, but
	 * changing its string value stops data written under the old name from matching.
	 */
	static final String TAG_WORKITEM = "workItem"; //$NON-NLS-1$
	static final String TAG_REPOSITORY_ROOT = "repositoryRoot"; //$NON-NLS-1$
	static final String TAG_ERROR = "error"; //$NON-NLS-1$
	static final String TAG_STREAMS = "streams"; //$NON-NLS-1$
	/**
	 * The ATTR_ names are attributes read from the TAG_ elements above.
	 */
	static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	static final String ATTR_UUID = "uuid"; //$NON-NLS-1$
	static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	static final String ATTR_UUIDS = "uuids"; //$NON-NLS-1$
	
}
