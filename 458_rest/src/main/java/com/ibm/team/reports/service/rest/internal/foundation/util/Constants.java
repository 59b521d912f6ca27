/*
 * Holds the names shared by the resource sets in this package: simple type names, their qualified
 * forms, and property names. Some are literal strings. Others are read, when the class is
 * initialized, from the EMF model packages for the repository, process and links models, so they
 * follow the names those models define. Each qualified type name joins a namespace URI, a dot and
 * the simple type name.
 */
package com.ibm.team.reports.service.rest.internal.foundation.util;

import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Contains a collection of constants used in throughout the repository 
 * resource toolkit.
 */
public class Constants
{
	/* Repository Items */

	public static final RepositoryPackage REPOSITORY_MODEL =
		RepositoryPackage.eINSTANCE;
	/**
	 * The eINSTANCE fields are the EMF package singletons; many names below are read from them
	 * rather than written out.
	 */
	public static final ProcessPackage PROCESS_MODEL =
		ProcessPackage.eINSTANCE;
	/**
	 * Must stay above REFERENCE_TYPE: static fields initialize in textual order, and a LINKS_MODEL
	 * declared later would still be null when the registry lookup runs, causing a
	 * NullPointerException during class initialization.
	 */
	public static final LinksPackage LINKS_MODEL = LinksPackage.eINSTANCE;
	
	/* Helper Types */
	
	public static final IHelperType REFERENCE_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType(
		Constants.LINKS_MODEL.getReference().getName(), Constants.LINKS_MODEL.getNsURI());
	
	/* Repository Types */
	public static final String DELETED_LINK_TYPE = "DeletedLink";
	/**
	 * Built as the repository model's namespace URI + "." + "DeletedLink"; because it calls
	 * getNsURI(), it is not a compile-time constant and is computed when Constants is first
	 * initialized.
	 */
	public static final String DELETED_LINK_QTYPE =
			REPOSITORY_MODEL.getNsURI() + "." + DELETED_LINK_TYPE;
	public static final String STATISTICS_TYPE = "Statistics";
	/**
	 * Each *_QTYPE is paired with the simple *_TYPE name just above it; StatisticsResourceSet
	 * matches property names against the simple names.
	 */
	public static final String STATISTICS_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + STATISTICS_TYPE;
	public static final String ITEM_FOOTPRINT_REPORT_TYPE = "ItemFootprintReport";
	public static final String ITEM_FOOTPRINT_REPORT_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + ITEM_FOOTPRINT_REPORT_TYPE;
	/**
	 * Serves StatisticsResourceSet both as a property name and as the counter type handed to its
	 * counter sets.
	 */
	public static final String SCALAR_COUNTER_TYPE = "ScalarCounter";
	public static final String SCALAR_COUNTER_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + SCALAR_COUNTER_TYPE;
	public static final String RANGE_COUNTER_TYPE = "RangeCounter";
	public static final String RANGE_COUNTER_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + RANGE_COUNTER_TYPE;
	/**
	 * Not a type on its own: StatisticsResourceSet puts it in front of the three counter type
	 * names, giving e.g. "LicenseIntegralRangeCounter".
	 */
	public static final String LICENSE_PREFIX = "License";
	public static final String INTEGRAL_RANGE_COUNTER_TYPE = "IntegralRangeCounter";
	public static final String INTEGRAL_RANGE_COUNTER_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + INTEGRAL_RANGE_COUNTER_TYPE;
	public static final String READ_ACCESS_TYPE = "ReadAccess";
	public static final String READ_ACCESS_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + READ_ACCESS_TYPE;
	public static final String DELETED_ITEM_TYPE = "DeletedItem";
	public static final String DELETED_ITEM_QTYPE = REPOSITORY_MODEL.getNsURI() + "." + DELETED_ITEM_TYPE;

	/* Repository Properties */
	
	public static final String PROCESS_AREA_CONTRIBUTORS_PROP =
			PROCESS_MODEL.getProcessArea_Contributors().getName();
	/**
	 * These property names come from the process model's feature names, so renaming a feature
	 * there changes the string here with no edit to this class.
	 */
	public static final String PROJECT_AREA_TEAM_AREA_HIERARCHY_PROP =
			PROCESS_MODEL.getProjectArea_TeamAreaHierarchyRecords().getName();
	public static final String PROJECT_AREA_DEVELOPMENT_LINES_PROP =
			PROCESS_MODEL.getProjectArea_InternalDevelopmentLines().getName();
	public static final String PROJECT_AREA_PROJECT_DEVELOPMENT_LINE_PROP =
			PROCESS_MODEL.getProjectArea_InternalProjectDevelopmentLine().getName();
	public static final String DEVELOPMENT_LINE_ARCHIVED_PROP =
			PROCESS_MODEL.getDevelopmentLine_Archived().getName();
	public static final String DEVELOPMENT_LINE_PROJECT_AREA_PROP =
			PROCESS_MODEL.getDevelopmentLine_InternalProjectArea().getName();
	public static final String DEVELOPMENT_LINE_START_DATE_PROP =
			PROCESS_MODEL.getDevelopmentLine_InternalStartDate().getName();
	public static final String DEVELOPMENT_LINE_END_DATE_PROP =
			PROCESS_MODEL.getDevelopmentLine_InternalEndDate().getName();
	public static final String DEVELOPMENT_LINE_CURRENT_ITERATION_PROP =
			PROCESS_MODEL.getDevelopmentLine_InternalCurrentIteration().getName();
	public static final String DEVELOPMENT_LINE_ITERATIONS_PROP =
			PROCESS_MODEL.getDevelopmentLine_InternalIterations().getName();
	public static final String ITERATION_DEVELOPMENT_LINE_PROP =
			PROCESS_MODEL.getIteration_InternalDevelopmentLine().getName();
	public static final String ITERATION_CHILDREN_PROP =
			PROCESS_MODEL.getIteration_InternalChildren().getName();
	public static final String ITERATION_PARENT_PROP =
			PROCESS_MODEL.getIteration_InternalParent().getName();
	public static final String ITERATION_START_DATE_PROP =
			PROCESS_MODEL.getIteration_InternalStartDate().getName();
	public static final String ITERATION_END_DATE_PROP =
			PROCESS_MODEL.getIteration_InternalEndDate().getName();
	public static final String ITERATION_HAS_DELIVRABLE_PROP =
			PROCESS_MODEL.getIteration_InternalHasDeliverable().getName();
	/**
	 * Link and reference property names are read from the links model in the same way.
	 */
	public static final String LINK_TYPE_PROP =
			LINKS_MODEL.getAuditableLink_Name().getName();
	public static final String SOURCE_REFERENCE_PROP =
			LINKS_MODEL.getAuditableLink_SourceRef().getName();
	public static final String TARGET_REFERENCE_PROP =
			LINKS_MODEL.getAuditableLink_TargetRef().getName();
	public static final String REFERENCE_SIDE_PROP =
			LINKS_MODEL.getReference_ReferenceSide().getName();
	public static final String REFERENCE_URL_PROP =
			LINKS_MODEL.getReference_Uri().getName();
	public static final String ITERATION_TYPE_ARCHIVED_PROP =
			PROCESS_MODEL.getIterationType_Archived().getName();
	public static final String ITERATION_ITERATION_TYPE_PROP =
			PROCESS_MODEL.getIteration_IterationType().getName();
	public static final String ITERATION_TYPE_PROJECT_AREA_PROP =
			PROCESS_MODEL.getIterationType_InternalProjectArea().getName();
	public static final String ITERATION_TYPE_DESC_SUMMARY_PROP =
			PROCESS_MODEL.getIterationType_DescSummary().getName();
	/**
	 * A literal, not read from any model.
	 */
	public static final String QUALIFIED_NAME_PROP = "qualifiedName";
	
	/* Statistics Properties */
	
	public static final String FOOTPRINT_NAMESPACE_PROP = "namespace";
	/**
	 * FOOTPRINT_NAME_PROP, COUNTER_NAME_PROP and ROLE_NAME_PROP all hold "name", so a field named
	 * "name" matches any of them.
	 */
	public static final String FOOTPRINT_NAME_PROP = "name";
	public static final String FOOTPRINT_NUM_STATES_PROP = "numStates";
	public static final String FOOTPRINT_NUM_ITEMS_PROP = "numItems";
	public static final String FOOTPRINT_SIZE_PROP = "size";
	public static final String FOOTPRINT_CONTENT_SIZE_PROP = "contentSize";
	public static final String FOOTPRINT_PERSISTED_CONTENT_SIZE_PROP = "persistedContentSize";
	public static final String FOOTPRINT_ORM_SIZE_PROP = "ormSize";
	
	/**
	 * COUNTER_MIN_TIME and COUNTER_MAX_TIME lack the _PROP suffix but are property names like the
	 * entries around them.
	 */
	public static final String COUNTER_GROUP_PROP = "group";
	public static final String COUNTER_NAME_PROP = "name";
	public static final String COUNTER_FACET_PROP = "facet";
	public static final String COUNTER_VALUE_PROP = "value";
	public static final String COUNTER_MIN_PROP = "min";
	public static final String COUNTER_MIN_TIME = "minTime";
	public static final String COUNTER_MAX_PROP = "max";
	public static final String COUNTER_MAX_TIME = "maxTime";
	public static final String COUNTER_COUNT_PROP = "count";
	public static final String COUNTER_TOTAL_PROP = "total";
	public static final String COUNTER_AVERAGE_PROP = "average";
	public static final String COUNTER_STD_DEV_PROP = "stdDev";

	public static final String CONTRIBUTOR_ITEM_ID_PROP = "contributorItemId";
	public static final String CONTRIBUTOR_UNIQUE_ID_PROP = "contributorUniqueId";
	public static final String CONTRIBUTOR_CONTEXT_ID_PROP = "contributorContextId";
	public static final String CLASSIFICATION_PROP = "classification";
	public static final String JTS_PROP = "jts";

	/* Process Types */
    public static final String ROLE_TYPE = "Role";
    /**
     * Role type names are qualified with the namespace URI of the process area item type, not the
     * repository model's.
     */
    public static final String ROLE_QTYPE = IProcessArea.ITEM_TYPE.getNamespaceURI() + "." + ROLE_TYPE;
    public static final String ROLE_ASSIGNMENT_TYPE = "RoleAssignment";
    public static final String ROLE_ASSIGNMENT_QTYPE = IProcessArea.ITEM_TYPE.getNamespaceURI() + "." + ROLE_ASSIGNMENT_TYPE;
       
	/* Role properties */
    public static final String ROLES_PROP = "roles";
    /**
     * RoleResourceSet compares these three names with case-sensitive equals.
     */
    public static final String ROLE_ID_PROP = "id";
    public static final String ROLE_NAME_PROP = "name";
    public static final String ROLE_DESCRIPTION_PROP = "description";
    
	/* Role assignment properties */
    public static final String ROLE_ASSIGNMENT_PROP = "roleAssignments";
    /**
     * RoleAssignmentResourceSet uses these two names to choose which nested set to build for the
     * current contributor.
     */
    public static final String ROLE_ASSIGNMENT_CONTRIBUTOR_PROP = "contributor";
    public static final String ROLE_ASSIGNMENT_CONTRIBUTOR_ROLES_PROP = "contributorRoles";
    
    /* Process Area properties */
    public static final String PROCESS_AREA_ALL_TEAM_AREAS_PROP = "allTeamAreas"; 
	/**
	 * Literal property names with no model lookup behind them.
	 */
	public static final String MODIFIED_PROJECT_AREA_PROP = "modifiedProjectArea"; 

	/* Team Area properties */
	
	public static final String TEAM_AREA_PARENT_TEAM_AREA_PROP = "parentTeamArea"; 
	
}
