/*
 * String constants for writing the promotion preview report as XML: a namespace and prefix,
 * element tag names grouped by report section (inputs, preconditions, validation, promotion
 * output, general messages, datasets), attribute names, and fixed attribute values. Interface
 * fields are implicitly public, static and final, so every implementer and caller shares one copy.
 */
package com.ibm.team.enterprise.promotion.common.report;

public interface IXmlPreflightReportConstants {
	// namespace, prefix and tags
	public static final String NS = "http://www.ibm.com/enterprise/promotion/preview"; //$NON-NLS-1$
	/**
	 * The prefix already ends in its colon, so it joins straight onto a tag name: PREFIX +
	 * TAG_REPORT gives "pp:report"; adding another colon would break the qualified name.
	 */
	public static final String PREFIX = "pp:"; //$NON-NLS-1$
	public static final String TAG_REPORT = "report"; //$NON-NLS-1$
	public static final String TAG_INPUTS = "inputs"; //$NON-NLS-1$
	public static final String TAG_BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$
	public static final String TAG_WORK_ITEMS = "workItems"; //$NON-NLS-1$
	public static final String TAG_WORK_ITEM = "workItem"; //$NON-NLS-1$
	public static final String TAG_OPTIONS = "options"; //$NON-NLS-1$
	public static final String TAG_OPTION = "option"; //$NON-NLS-1$
	public static final String TAG_CHANGESET = "changeset"; //$NON-NLS-1$
	
	public static final String TAG_PRECONDITIONS = "preconditions"; //$NON-NLS-1$
	public static final String TAG_PRECONDITION = "precondition"; //$NON-NLS-1$
	public static final String TAG_PARAM = "param"; //$NON-NLS-1$
	
	public static final String TAG_VALIDATION = "validation"; //$NON-NLS-1$
	public static final String TAG_ERROR = "error"; //$NON-NLS-1$
	public static final String TAG_MESSAGE = "message"; //$NON-NLS-1$
	
	public static final String TAG_PROMOTE_CHANGESET = "promoteChangeset"; //$NON-NLS-1$
	public static final String TAG_PROMOTE_OUTPUT = "promoteOutput"; //$NON-NLS-1$
	public static final String TAG_GENERAL_ERRORS = "generalErrors"; //$NON-NLS-1$
	public static final String TAG_GENERAL_MESSAGES = "generalMessages"; //$NON-NLS-1$
	
	public static final String TAG_DATASETS = "datasets"; //$NON-NLS-1$
	public static final String TAG_DATASET = "dataset"; //$NON-NLS-1$
	public static final String TAG_MEMBERS = "members"; //$NON-NLS-1$
	public static final String TAG_MEMBER = "member"; //$NON-NLS-1$
	public static final String TAG_SOURCE_PDS = "sourcePDS"; //$NON-NLS-1$
	public static final String TAG_TARGET_PDS = "targetPDS"; //$NON-NLS-1$
	
	/**
	 * Attribute names; ATTR_ERROR and ATTR_MESSAGE hold the same text as TAG_ERROR and TAG_MESSAGE
	 * but are separate constants, so changing one leaves the other untouched.
	 */
	public static final String ATTR_NAME="name"; //$NON-NLS-1$
	public static final String ATTR_TIMESTAMP="timestamp"; //$NON-NLS-1$
	public static final String ATTR_VALUE="value"; //$NON-NLS-1$
	public static final String ATTR_PREFLIGHT="preflight"; //$NON-NLS-1$
	public static final String ATTR_ID="id"; //$NON-NLS-1$
	public static final String ATTR_UUID="uuid"; //$NON-NLS-1$
	public static final String ATTR_SUMMARY="summary"; //$NON-NLS-1$
	public static final String ATTR_DESCRIPTION="description"; //$NON-NLS-1$
	public static final String ATTR_ERROR="error"; //$NON-NLS-1$
	public static final String ATTR_TYPE="type"; //$NON-NLS-1$
	public static final String ATTR_ALREADY_PROMOTED="alreadyPromoted"; //$NON-NLS-1$
	public static final String ATTR_TARGET="target"; //$NON-NLS-1$
	public static final String ATTR_BUILDABLE_FILE="buildableFile"; //$NON-NLS-1$
	public static final String ATTR_WORKITEM_ID="workItemId"; //$NON-NLS-1$
	public static final String ATTR_MESSAGE="message"; //$NON-NLS-1$
	
	/**
	 * Fixed values rather than names: three validation kinds, matching the change set, build map
	 * and gap lists that ValidationInfo keeps; VALIDATION_TYPE_CHANGESET equals TAG_CHANGESET in
	 * text but is a separate constant.
	 */
	public static final String VALIDATION_TYPE_CHANGESET="changeset"; //$NON-NLS-1$
	public static final String VALIDATION_TYPE_BUILDMAP="buildmap"; //$NON-NLS-1$
	public static final String VALIDATION_TYPE_GAP="gap"; //$NON-NLS-1$
	
	/**
	 * Fixed values for two kinds of parameter, matching the bad work items and bad build
	 * definition a PreconditionInfo can carry.
	 */
	public static final String PARAM_TYPE_WORKITEM="workitem"; //$NON-NLS-1$
	public static final String PARAM_TYPE_BUILDDEFINITION="builddefinition"; //$NON-NLS-1$
	
	
}
