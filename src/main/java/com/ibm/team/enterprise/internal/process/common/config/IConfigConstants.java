package com.ibm.team.enterprise.internal.process.common.config;

/**
 * Elements/attributes associated with the configuration
 * data for the requireWorkItemStates advisor
 */
public interface IConfigConstants {
	
	/**
	 * Element names in the requireWorkItemStates configuration data. Their string values must
	 * match the stored data.
	 */
	static final String TAG_REQUIRE_WORK_ITEM_STATES = "requireWorkItemStates"; //$NON-NLS-1$
	static final String TAG_BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$
	static final String TAG_CATEGORY = "category"; //$NON-NLS-1$
	static final String TAG_TYPE = "type"; //$NON-NLS-1$
	static final String TAG_STATE = "state"; //$NON-NLS-1$
	static final String TAG_MODIFY_WORK_ITEM_STATE = "modifyWorkItemState"; //$NON-NLS-1$
	static final String TAG_ADD_WORK_ITEM_COMMENT = "addWorkItemComment"; //$NON-NLS-1$
	static final String TAG_ADD_WORK_ITEM_TAGS = "addWorkItemTags"; //$NON-NLS-1$
	static final String TAG_RUN_TARGET_BUILD = "runTargetBuild"; //$NON-NLS-1$
	static final String TAG_RUN_BUILD = "runBuild"; //$NON-NLS-1$
	static final String TAG_USE_SUBSET = "useSubset"; //$NON-NLS-1$
	static final String TAG_COMMENT = "comment"; //$NON-NLS-1$
	static final String TAG_TAGS = "tags"; //$NON-NLS-1$
	
	/**
	 * Attribute names read from those elements.
	 */
	static final String ATTR_UUID = "uuid"; //$NON-NLS-1$
	static final String ATTR_INCLUDE_IMPACTS = "includeImpacts"; //$NON-NLS-1$
	static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$
	static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	static final String ATTR_VALUE_EMPTY = ""; //$NON-NLS-1$
	

}
