/*
 * Holds the shared names the work item REST report code uses to address model data: EMF package
 * singletons, helper types looked up in the repository's helper-type registry by class name and
 * namespace URI, qualified type names, and property names. Many property names are read from EMF
 * model features when the class loads, so they follow the model; the rest are fixed literals. All
 * fields are static finals set in declaration order during class initialization, so an initializer
 * may read only fields declared above it, and an exception in any lookup fails initialization of
 * the whole class.
 */
package com.ibm.team.reports.workitem.service.rest.internal.util;

import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IHelperType.IRegistry;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * Every member is a static constant, so callers read them through the class name and never need an
 * instance.
 */
public class Constants {
	/**
	 * The package singletons come first because the helper types and property names below read
	 * them during the same static initialization; moving one below a use by simple name is
	 * rejected by the compiler as an illegal forward reference.
	 */
	public static final ModelPackage WORK_ITEMS_MODEL = ModelPackage.eINSTANCE;
	public static final ProcessPackage PROCESS_MODEL = ProcessPackage.eINSTANCE;
	public static final RepositoryPackage REPOSIOTRY_MODEL = RepositoryPackage.eINSTANCE;
	/**
	 * Resolves the registered helper type for the work item comment class by pairing its EClass
	 * name with the work items package namespace URI; each helper type below uses the same
	 * name-plus-URI lookup.
	 */
	public static final IHelperType COMMENT_TYPE = IRegistry.INSTANCE.getHelperType(WORK_ITEMS_MODEL.getComment().getName(),
			WORK_ITEMS_MODEL.getNsURI());
	public static final IHelperType STRING_EXTENSION_TYPE = IRegistry.INSTANCE.getHelperType(REPOSIOTRY_MODEL.getStringExtensionEntry().getName(),
			REPOSIOTRY_MODEL.getNsURI());
	/**
	 * The medium and large string extension types repeat that lookup against the repository
	 * package, giving one helper type per string size.
	 */
	public static final IHelperType MEDIUM_STRING_EXTENSION_TYPE = IRegistry.INSTANCE.getHelperType(
			REPOSIOTRY_MODEL.getMediumStringExtensionEntry().getName(), REPOSIOTRY_MODEL.getNsURI());
	public static final IHelperType LARGE_STRING_EXTENSION_TYPE = IRegistry.INSTANCE.getHelperType(
			REPOSIOTRY_MODEL.getLargeStringExtensionEntry().getName(), REPOSIOTRY_MODEL.getNsURI());
	/**
	 * Unlike the other helper types, the two approval lookups give the namespace as the literal
	 * string shown rather than reading a package's namespace URI.
	 */
	public static final IHelperType APPROVAL_DESCRIPTOR_TYPE = IRegistry.INSTANCE.getHelperType(
			ModelPackage.eINSTANCE.getApprovalDescriptor().getName(), "com.ibm.team.workitem"); //$NON-NLS-1$
	public static final IHelperType APPROVAL_TYPE = IRegistry.INSTANCE.getHelperType(
			ModelPackage.eINSTANCE.getApproval().getName(), "com.ibm.team.workitem"); //$NON-NLS-1$
	/**
	 * LINKS_MODEL must stay above REFERENCE_TYPE and the link property names, since their
	 * initializers read it.
	 */
	public static final LinksPackage LINKS_MODEL = LinksPackage.eINSTANCE;

	public static final IHelperType REFERENCE_TYPE = IRegistry.INSTANCE.getHelperType(LINKS_MODEL.getReference().getName(),
			LINKS_MODEL.getNsURI());

	/**
	 * Each *_TYPE is a simple type name and each *_QTYPE prefixes it with the work item item-type
	 * namespace and a dot; for a namespace N, ENUMERATION_QTYPE is N.Enumeration. The '.' char is
	 * appended as text because the left operand is already a String.
	 */
	public static final String ENUMERATION_TYPE = "Enumeration"; //$NON-NLS-1$
	public static final String ENUMERATION_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + ENUMERATION_TYPE;

	public static final String LITERAL_TYPE = "Literal"; //$NON-NLS-1$
	public static final String LITERAL_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + LITERAL_TYPE;

	public static final String STATE_TYPE = "State"; //$NON-NLS-1$
	public static final String STATE_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + STATE_TYPE;

	public static final String WORKFLOW_TYPE = "Workflow"; //$NON-NLS-1$
	public static final String WORKFLOW_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + WORKFLOW_TYPE;

	public static final String RESOLUTION_TYPE = "Resolution"; //$NON-NLS-1$
	public static final String RESOLUTION_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + RESOLUTION_TYPE;

	public static final String WORKITEM_TYPE_TYPE = "WorkItemType"; //$NON-NLS-1$
	public static final String WORKITEM_TYPE_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + WORKITEM_TYPE_TYPE;

	public static final String WORKITEM_TYPE_MAPPING_TYPE = "WorkItemTypeMapping"; //$NON-NLS-1$
	public static final String WORKITEM_TYPE_MAPPING_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + WORKITEM_TYPE_MAPPING_TYPE;

	/**
	 * Deleted work items and deleted links share the same namespace prefix as the live types, so
	 * their qualified names differ only in the simple name.
	 */
	public static final String DELETED_WORKITEM_TYPE = "DeletedWorkItem"; //$NON-NLS-1$
	public static final String DELETED_WORKITEM_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + DELETED_WORKITEM_TYPE;

	public static final String DELETED_LINK_TYPE = "DeletedLink"; //$NON-NLS-1$
	public static final String DELETED_LINK_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + DELETED_LINK_TYPE;

	public static final String EXTENSION_TYPE = "ExtensionEntry"; //$NON-NLS-1$
	public static final String EXTENSION_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + EXTENSION_TYPE;

	public static final String APPROVAL_STATE_TYPE = "ApprovalState"; //$NON-NLS-1$
	public static final String APPROVAL_STATE_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + APPROVAL_STATE_TYPE;

	public static final String APPROVAL_TYPE_TYPE = "ApprovalType"; //$NON-NLS-1$
	public static final String APPROVAL_TYPE_QTYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + APPROVAL_TYPE_TYPE;

	/**
	 * UNKNOWN_TYPE is a bare simple name; no qualified form is built for it.
	 */
	public static final String UNKNOWN_TYPE = "Unknown"; //$NON-NLS-1$

	/**
	 * Process property names come from each EMF feature's getName(), so they track the feature
	 * names in the process model instead of being spelled out here.
	 */
	public static final String DEVELOPMENT_LINE_PROJECT_AREA_PROP = PROCESS_MODEL.getDevelopmentLine_InternalProjectArea().getName();
	public static final String DEVELOPMENT_LINE_START_DATE_PROP = PROCESS_MODEL.getDevelopmentLine_InternalStartDate().getName();
	public static final String DEVELOPMENT_LINE_END_DATE_PROP = PROCESS_MODEL.getDevelopmentLine_InternalEndDate().getName();
	public static final String DEVELOPMENT_LINE_CURRENT_ITERATION_PROP = PROCESS_MODEL.getDevelopmentLine_InternalCurrentIteration().getName();
	public static final String DEVELOPMENT_LINE_ITERATIONS_PROP = PROCESS_MODEL.getDevelopmentLine_InternalIterations().getName();
	public static final String DEVELOPMENT_LINE_ARCHIVED_PROP = PROCESS_MODEL.getDevelopmentLine_Archived().getName();
	public static final String ITERATION_DEVELOPMENT_LINE_PROP = PROCESS_MODEL.getIteration_InternalDevelopmentLine().getName();
	public static final String ITERATION_CHILDREN_PROP = PROCESS_MODEL.getIteration_InternalChildren().getName();
	public static final String ITERATION_PARENT_PROP = PROCESS_MODEL.getIteration_InternalParent().getName();
	public static final String ITERATION_START_DATE_PROP = PROCESS_MODEL.getIteration_InternalStartDate().getName();
	public static final String ITERATION_END_DATE_PROP = PROCESS_MODEL.getIteration_InternalEndDate().getName();
	public static final String ITERATION_HAS_DELIVRABLE_PROP = PROCESS_MODEL.getIteration_InternalHasDeliverable().getName();
	public static final String ITERATION_TYPE_ARCHIVED_PROP = PROCESS_MODEL.getIterationType_Archived().getName();
	public static final String ITERATION_ITERATION_TYPE_PROP = PROCESS_MODEL.getIteration_IterationType().getName();
	public static final String ITERATION_TYPE_PROJECT_AREA_PROP = PROCESS_MODEL.getIterationType_InternalProjectArea().getName();
	public static final String ITERATION_TYPE_DESC_SUMMARY_PROP = PROCESS_MODEL.getIterationType_DescSummary().getName();

	/**
	 * From here the names are plain literals not tied to any model feature, so nothing in this
	 * class keeps them matching the model. Several share a value: WORKITEM_TYPE_PROP and
	 * EXTENSION_TYPE_PROP are both type, and WORKITEM_APPROVALS_PROP and APPROVALS_PROP are both
	 * approvals, so comparing by string alone cannot tell them apart.
	 */
	public static final String CATEGORY_QUALIFIED_NAME_PROP = "qualifiedName"; //$NON-NLS-1$
	public static final String WORKITEM_DAY_MODIFIED_PROP = "dayModified"; 
	public static final String WORKITEM_TEAM_AREA_PROP = "teamArea"; //$NON-NLS-1$
	public static final String WORKITEM_STATE_PROP = "state"; //$NON-NLS-1$
	public static final String WORKITEM_SEVERITY_PROP = "severity"; //$NON-NLS-1$
	public static final String WORKITEM_PRIORITY_PROP = "priority"; //$NON-NLS-1$
	public static final String WORKITEM_RESOLUTION_PROP = "resolution"; //$NON-NLS-1$
	public static final String WORKITEM_TYPE_PROP = "type"; //$NON-NLS-1$
	public static final String WORKITEM_COMMENTS_PROP = "comments";
	public static final String WORKITEM_TAGS_PROP = "tags"; //$NON-NLS-1$
	public static final String WORKITEM_SUBSCRIPTIONS_PROP = "subscriptions"; //$NON-NLS-1$
	public static final String WORKITEM_APPROVALS_PROP = "approvals"; //$NON-NLS-1$
	public static final String WORKITEM_APPROVAL_DESCRIPTORS_PROP = "approvalDescriptors"; //$NON-NLS-1$
	public static final String WORKITEM_PARENT_PROP = "parent"; //$NON-NLS-1$
	public static final String WORKITEM_TIMESHEET_ENTRIES_PROP = "timeSheetEntries"; //$NON-NLS-1$
	public static final String WORKITEM_CHILDREN_PROP = "children"; //$NON-NLS-1$
	public static final String WORKITEM_BLOCKS_PROP = "blocks"; //$NON-NLS-1$
	public static final String WORKITEM_DEPENDS_ON_PROP = "dependsOn"; //$NON-NLS-1$
	public static final String WORKITEM_DUPLICATE_OF_PROP = "duplicateOf"; //$NON-NLS-1$
	public static final String WORKITEM_DUPLICATED_BY_PROP = "duplicatedBy"; //$NON-NLS-1$
	public static final String WORKITEM_RELATED_PROP = "related"; //$NON-NLS-1$
	public static final String WORKITEM_COMMENT_COUNT_PROP = "commentCount";
	public static final String WORKITEM_SUBSCRIBER_COUNT_PROP = "subscriberCount";
	public static final String WORKITEM_ALL_EXTENSIONS_PROP = "allExtensions";
	public static final String WORKITEM_FORMATTED_SUMMARY_PROP = "formattedSummary";
	public static final String WORKITEM_FORMATTED_DESCRIPTION_PROP = "formattedDescription";
	public static final String WORKITEM_STRING_COMPLEXITY_PROP = "stringComplexity";
	public static final String WORKITEM_INTEGER_COMPLEXITY_PROP = "integerComplexity";
	public static final String WORKITEM_FLOAT_COMPLEXITY_PROP = "floatComplexity";
	public static final String WORKITEM_LONG_COMPLEXITY_PROP = "longComplexity";
	public static final String WORKITEM_DOUBLE_COMPLEXITY_PROP = "doubleComplexity";
	public static final String WORKITEM_TYPE_ID_PROP = "workItemTypeId"; //$NON-NLS-1$
	public static final String COMMENT_FORMATTED_CONTENT_PROP = "formattedContent";
	public static final String PROJECT_AREA_STATES_PROP = "states"; //$NON-NLS-1$
	public static final String PROJECT_AREA_RESOLUTIONS_PROP = "resolutions"; //$NON-NLS-1$
	public static final String PROJECT_AREA_WORKITEM_TYPES_PROP = "workItemTypes"; //$NON-NLS-1$
	public static final String PROJECT_AREA_WORKITEM_TYPE_MAPPINGS_PROP = "workItemTypeMappings"; //$NON-NLS-1$
	public static final String PROJECT_AREA_ENUMERATIONS_PROP = "enumerations"; //$NON-NLS-1$
	public static final String PROJECT_AREA_APPROVAL_STATES_PROP = "approvalStates";
	public static final String PROJECT_AREA_APPROVAL_TYPES_PROP = "approvalTypes";
	public static final String ENUMERATION_LITERALS_PROP = "literals"; //$NON-NLS-1$
	public static final String ID_PROP = "id"; //$NON-NLS-1$
	public static final String NAME_PROP = "name"; //$NON-NLS-1$
	public static final String GROUP_PROP = "group"; //$NON-NLS-1$
	public static final String WORKFLOW_PROP = "workflow";
	public static final String DESCRIPTION_PROP = "description"; //$NON-NLS-1$
	public static final String TIME_SHEET_ENTRY_TIME_SPENT_PROP = "timeSpent";
	public static final String TIME_SHEET_ENTRY_TIME_CODE_PROP = "timeCode";
	public static final String TIME_SHEET_ENTRY_TIME_CODE_ID_PROP = "timeCodeId";
	public static final String TIME_SHEET_ENTRY_WORK_TYPE_PROP = "workType";
	public static final String TIME_SHEET_ENTRY_WORKITEM_PROP = "workItem";
	
	/**
	 * Comment content and the three string extension value names are again read from model
	 * features, one per string size; the numeric value name that follows is a literal.
	 */
	public static final String COMMENT_CONTENT_PROP = WORK_ITEMS_MODEL.getComment_Content().getName();
	public static final String STRING_EXTENSION_VALUE_PROP = REPOSIOTRY_MODEL.getStringExtensionEntry_Value().getName();
	public static final String MEDIUM_STRING_EXTENSION_VALUE_PROP = REPOSIOTRY_MODEL.getMediumStringExtensionEntry_Value().getName();
	public static final String LARGE_STRING_EXTENSION_VALUE_PROP = REPOSIOTRY_MODEL.getLargeStringExtensionEntry_Value().getName();
	public static final String STRING_EXTENSION_NUMERIC_VALUE_PROP = "numericValue"; //$NON-NLS-1$

	/**
	 * Link property names are taken from the auditable link features for the link name and its
	 * source and target references.
	 */
	public static final String LINK_TYPE_PROP = LINKS_MODEL.getAuditableLink_Name().getName();
	public static final String SOURCE_REFERENCE_PROP = LINKS_MODEL.getAuditableLink_SourceRef().getName();
	public static final String TARGET_REFERENCE_PROP = LINKS_MODEL.getAuditableLink_TargetRef().getName();

	/**
	 * Reference side and URI names come from the Reference class of the links model, whose helper
	 * type is REFERENCE_TYPE above.
	 */
	public static final String REFERENCE_SIDE_PROP = LINKS_MODEL.getReference_ReferenceSide().getName();
	public static final String REFERENCE_URL_PROP = LINKS_MODEL.getReference_Uri().getName();
	
	/**
	 * Extension entry names are literals, with key and type followed by one value name per value
	 * kind and the display name and value.
	 */
	public static final String EXTENSION_KEY_PROP = "key";
	public static final String EXTENSION_TYPE_PROP = "type";
	public static final String EXTENSION_BOOLEAN_VALUE_PROP = "booleanValue";
	public static final String EXTENSION_INTEGER_VALUE_PROP = "integerValue";
	public static final String EXTENSION_LONG_VALUE_PROP = "longValue";
	
	public static final String EXTENSION_DOUBLE_VALUE_PROP = "doubleValue";
	public static final String EXTENSION_SMALL_STRING_VALUE_PROP = "smallStringValue";
	public static final String EXTENSION_MEDIUM_STRING_VALUE_PROP = "mediumStringValue";
	public static final String EXTENSION_LARGE_STRING_VALUE_PROP = "largeStringValue";
	public static final String EXTENSION_TIMESTAMP_VALUE_PROP = "timestampValue";
	public static final String EXTENSION_DECIMAL_VALUE_PROP = "decimalValue";
	public static final String EXTENSION_DISPLAY_NAME_PROP = "displayName";
	public static final String EXTENSION_DISPLAY_VALUE_PROP = "displayValue";
	public static final String EXTENSION_ITEM_VALUE_PROP = "itemValue";
	public static final String EXTENSION_ITEM_LIST_PROP = "itemList";
	public static final String OSLC_TYPE_ID_PROP = "oslcTypeId";
	public static final String APPROVALS_PROP = "approvals";
	public static final String APPROVAL_DESCRIPTOR_PROP = "approvalDescriptor";
	public static final String APPROVAL_STATE_ID_PROP = "stateId";
	public static final String APPROVAL_STATE_NAME_PROP = "stateName";
	public static final String APPROVAL_TYPE_ID_PROP = "typeId";
	public static final String APPROVAL_TYPE_NAME_PROP = "typeName";
	public static final String APPROVAL_CUMULATIVE_STATE_NAME_PROP = "cumulativeStateName"; 	
	/**
	 * The single-item and multi-item extension names are read from work item model features,
	 * unlike the literal names just above.
	 */
	public static final String WORKITEM_ITEM_EXTENSIONS_PROP = WORK_ITEMS_MODEL.getWorkItem_ItemExtensions().getName();
	public static final String WORKITEM_ITEMS_EXTENSIONS_PROP = WORK_ITEMS_MODEL.getWorkItem_MultiItemExtensions().getName();
}
