package com.ibm.team.enterprise.common.common.process;

/**
 * Constants that are shared between advisor configuration panels and the advisors implementations
 *
 */
public interface IConfigConstants {

	/**
	 * Element names written by configuration panels and read by advisors, so both sides must use
	 * the same text.
	 */
	public static final String TAG_REQUIRE_WORK_ITEM_STATES = "requireWorkItemStates"; //$NON-NLS-1$
	public static final String TAG_BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$
	public static final String TAG_CATEGORY = "category"; //$NON-NLS-1$
	public static final String TAG_TYPE = "type"; //$NON-NLS-1$
	public static final String TAG_STATE = "state"; //$NON-NLS-1$
	public static final String TAG_MODIFY_WORK_ITEM_STATE = "modifyWorkItemState"; //$NON-NLS-1$
	public static final String TAG_ADD_WORK_ITEM_COMMENT = "addWorkItemComment"; //$NON-NLS-1$
	public static final String TAG_ADD_WORK_ITEM_TAGS = "addWorkItemTags"; //$NON-NLS-1$
	public static final String TAG_RUN_TARGET_BUILD = "runTargetBuild"; //$NON-NLS-1$
	public static final String TAG_RUN_BUILD = "runBuild"; //$NON-NLS-1$
	public static final String TAG_USE_SUBSET = "useSubset"; //$NON-NLS-1$
	public static final String TAG_COMMENT = "comment"; //$NON-NLS-1$
	public static final String TAG_TAGS = "tags"; //$NON-NLS-1$

	/**
	 * Attribute names on those elements; ATTR_VALUE_EMPTY is the value stored when nothing is set.
	 */
	public static final String ATTR_UUID = "uuid"; //$NON-NLS-1$
	public static final String ATTR_INCLUDE_IMPACTS = "includeImpacts"; //$NON-NLS-1$
	public static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$
	public static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	public static final String ATTR_VALUE_EMPTY = ""; //$NON-NLS-1$
}
