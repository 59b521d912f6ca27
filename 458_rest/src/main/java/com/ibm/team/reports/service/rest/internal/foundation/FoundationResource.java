/*
 * Publishes repository process items (project areas, team areas, contributors, iterations,
 * development lines, iteration types, links) and several computed views (statistics, read access,
 * deleted links, roles, role assignments, recently modified project areas) as REST resource types.
 * registerResourceTypes declares the types and their relationships first; registerCustomFields
 * later looks several of them up again, so it relies on that registration having run. The field
 * hooks (included, excluded, renamed, extra fields) shape which stored properties each item
 * exposes. The value hooks (custom field values, overridden values, root and nested resource sets)
 * compute what the stored properties cannot give. The class keeps no state of its own, and every
 * service is fetched through getService on each call.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.repository.IRepositorySnapshotService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.reports.service.rest.AbstractRepositoryResource;
import com.ibm.team.reports.service.rest.DeletedItemResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.foundation.util.Constants;
import com.ibm.team.reports.service.rest.internal.util.DataQueryResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemQueryResultIterator;
import com.ibm.team.reports.service.rest.internal.util.RESTUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;
import com.ibm.team.repository.service.internal.license.tracker.ILicenseUsageTrackerService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each override is a per-type hook: it returns null, false or the unchanged value for types and
 * fields it does not handle, so the base class keeps its default behaviour for them.
 */
public class FoundationResource extends AbstractRepositoryResource implements IFoundationResource {
    
    /**
     * Each item type gets a relationship from the root resources type, named after the type's name
     * with its first character lowered. All of these use bounds 0 and -1, the same pair used below
     * for every many-valued relationship; the single-valued ones (Statistics, contributor,
     * parentTeamArea) use 0 and 1.
     */
    public void registerResourceTypes(IResourceRegistrar reg, IResourceType resourcesType,
                                      IRequestInfo reqInfo) throws ResourceErrorMessageException {
        IResourceType projectAreaType = registerResourceType(reg, IProjectArea.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(IProjectArea.ITEM_TYPE.getName()), projectAreaType, 0, -1);
        
        IResourceType teamAreaType = registerResourceType(reg, ITeamArea.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(ITeamArea.ITEM_TYPE.getName()), teamAreaType, 0, -1);
        
        IResourceType contributorType = registerResourceType(reg, IContributor.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(IContributor.ITEM_TYPE.getName()), contributorType, 0, -1);
        
        IResourceType iterationType = registerResourceType(reg, IIteration.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(IIteration.ITEM_TYPE.getName()), iterationType, 0, -1);
        
        IResourceType developmentLineType = registerResourceType(reg, IDevelopmentLine.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(IDevelopmentLine.ITEM_TYPE.getName()), developmentLineType, 0, -1);
        
        IResourceType iterationTypeType = registerResourceType(reg, IIterationType.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(IIterationType.ITEM_TYPE.getName()), iterationTypeType, 0, -1);
        
        IResourceType linkType = registerResourceType(reg, ILink.ITEM_TYPE);
        registerRelationshipType(reg, resourcesType, lowerFirstChar(ILink.ITEM_TYPE.getName()), linkType, 0, -1);
        
        // statistics
        IResourceType statisticsType = registerResourceType(reg, Constants.STATISTICS_QTYPE);
        
        // The footprint report, counter and range counter types hang only off the statistics type,
        // not off the root, so they are reached through the Statistics resource.
        IResourceType itemFootprintReportType = registerResourceType(reg, Constants.ITEM_FOOTPRINT_REPORT_QTYPE);
        registerPropertyType(reg, itemFootprintReportType, "namespace", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "name", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "numStates", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "numItems", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "size", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "contentSize", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "persistedContentSize", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, itemFootprintReportType, "ormSize", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        // Here the name is taken from a literal string rather than from an item type's name,
        // giving the relationship name the same lowered-first-character form as the item
        // relationships.
        registerRelationshipType(reg, statisticsType, lowerFirstChar("ItemFootprintReport"), itemFootprintReportType, 0, -1); //$NON-NLS-1$
        
        IResourceType counterType = registerResourceType(reg, Constants.SCALAR_COUNTER_QTYPE);
        registerPropertyType(reg, counterType, "group", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "name", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "facet", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "value", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "min", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "max", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "minTime", "xs:time"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, counterType, "maxTime", "xs:time"); //$NON-NLS-1$ //$NON-NLS-2$
        // The scalar counter shape is registered once and shared by two relationships, so license
        // counters expose exactly the same properties as ordinary ones.
        registerRelationshipType(reg, statisticsType, lowerFirstChar("ScalarCounter"), counterType, 0, -1); //$NON-NLS-1$
        registerRelationshipType(reg, statisticsType, lowerFirstChar("LicenseScalarCounter"), counterType, 0, -1); //$NON-NLS-1$
        
        IResourceType rangeCounterType = registerResourceType(reg, Constants.RANGE_COUNTER_QTYPE);
        registerPropertyType(reg, rangeCounterType, "group", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "name", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "facet", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "count", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        // Range counter totals and statistics are declared as doubles, while the integral range
        // counter below declares the same property names as longs.
        registerPropertyType(reg, rangeCounterType, "total", "xs:double"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "min", "xs:double"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "max", "xs:double"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "average", "xs:double"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, rangeCounterType, "stdDev", "xs:double"); //$NON-NLS-1$ //$NON-NLS-2$
        registerRelationshipType(reg, statisticsType, lowerFirstChar("RangeCounter"), rangeCounterType, 0, -1); //$NON-NLS-1$
        registerRelationshipType(reg, statisticsType, lowerFirstChar("LicenseRangeCounter"), rangeCounterType, 0, -1); //$NON-NLS-1$
        
        IResourceType integralRangeCounterType = registerResourceType(reg, Constants.INTEGRAL_RANGE_COUNTER_QTYPE);
        registerPropertyType(reg, integralRangeCounterType, "group", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "name", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "facet", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "count", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "total", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "min", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "max", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "average", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, integralRangeCounterType, "stdDev", "xs:long"); //$NON-NLS-1$ //$NON-NLS-2$
        registerRelationshipType(reg, statisticsType, lowerFirstChar("IntegralRangeCounter"), integralRangeCounterType, 0, -1); //$NON-NLS-1$
        registerRelationshipType(reg, statisticsType, lowerFirstChar("LicenseIntegralRangeCounter"), integralRangeCounterType, 0, -1); //$NON-NLS-1$
        
        // Statistics is single-valued (0..1) under the root; its contents come from the
        // StatisticsResourceSet built in getCustomRootResourceSet.
        registerRelationshipType(reg, resourcesType, lowerFirstChar("Statistics"), statisticsType, 0, 1); //$NON-NLS-1$

        // read access
        IResourceType readAccessType = registerResourceType(reg, Constants.READ_ACCESS_QTYPE);
        // Read access entries carry only the contributor's identifiers; the rows themselves are
        // produced by ReadAccessResourceSet.
        registerPropertyType(reg, readAccessType, "contributorItemId", "xs:string");
        registerPropertyType(reg, readAccessType, "contributorUniqueId", "xs:string");
        registerPropertyType(reg, readAccessType, "contributorContextId", "xs:string");
        registerRelationshipType(reg, resourcesType, lowerFirstChar("ReadAccess"), readAccessType, 0, -1); //$NON-NLS-1$
        
        // deleted link
        IResourceType deletedLinkType = registerResourceType(reg, Constants.DELETED_LINK_QTYPE);
        // A deleted link exposes only its item id, and DeletedItemResourceSet supplies the
        // entries.
        registerPropertyType(reg, deletedLinkType, IItem.ITEM_ID_PROPERTY, "xs:string");
        registerRelationshipType(reg, resourcesType, lowerFirstChar("DeletedLink"), deletedLinkType, 0, -1); //$NON-NLS-1$
        
        // roles
        IResourceType roleType = registerResourceType(reg, Constants.ROLE_QTYPE);
        // The role type gets no root relationship; it is reached only through contributorRoles
        // here and through the roles relationships added in registerCustomFields.
        registerPropertyType(reg, roleType, "id", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, roleType, "name", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        registerPropertyType(reg, roleType, "description", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // role assignments
        IResourceType roleAssignmentType = registerResourceType(reg, Constants.ROLE_ASSIGNMENT_QTYPE);
        // The contributor type is looked up rather than registered a second time, so this lookup
        // depends on the registration near the top of this method.
        IResourceType contributorType2 = getResourceType(reg, IContributor.ITEM_TYPE);
        registerRelationshipType(reg, roleAssignmentType, "contributor", contributorType2, 0, 1); //$NON-NLS-1$
        registerRelationshipType(reg, roleAssignmentType, "contributorRoles", roleType, 0, -1); //$NON-NLS-1$
        
        // project areas that have been modified
        IResourceType projectAreaType2 = getResourceType(reg, IProjectArea.ITEM_TYPE);
        // modifiedProjectArea targets the existing project area type, so its entries use the same
        // field configuration as ordinary project areas.
        registerRelationshipType(reg, resourcesType, lowerFirstChar("modifiedProjectArea"), projectAreaType2, 0, -1); //$NON-NLS-1$
    }
    
	/**
	 * Returns a whitelist of properties for each handled type. Every list starts with the same
	 * five item properties (item id, state id, context id, modified by, modified) and then adds
	 * type-specific ones. Any other type yields null.
	 */
	public Set<String> getIncludedFields(IType itemType) throws ResourceErrorMessageException {
    	
    	String[] includedFields = null;
    	
    	if (itemType.equals(IProjectArea.ITEM_TYPE)) {
    		includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, "name", "archived" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (itemType.equals(ITeamArea.ITEM_TYPE)) {
			includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, "name", "projectArea", "archived" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
    	else if (itemType.equals(IContributor.ITEM_TYPE)) {
    		includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, IContributor.NAME_PROPERTY, IContributor.USERID_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY, IContributor.ARCHIVED_PROPERTY };
		}
		else if (itemType.equals(IIteration.ITEM_TYPE)) {
			includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, "id", "name", "archived", Constants.ITERATION_ITERATION_TYPE_PROP }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if (itemType.equals(IDevelopmentLine.ITEM_TYPE)) {
			includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, "name", Constants.DEVELOPMENT_LINE_ARCHIVED_PROP }; //$NON-NLS-1$
		}
		else if (itemType.equals(IIterationType.ITEM_TYPE)) {
			includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, "id", "name", Constants.ITERATION_TYPE_ARCHIVED_PROP }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (itemType.equals(ILink.ITEM_TYPE)) {
			includedFields = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY, IItem.CONTEXT_ID_PROPERTY, IItem.MODIFIED_BY_PROPERTY, IItem.MODIFIED_PROPERTY, Constants.LINK_TYPE_PROP, Constants.SOURCE_REFERENCE_PROP, Constants.TARGET_REFERENCE_PROP };
		}
    	
    	// Null is returned rather than an empty set, so an unhandled type is told apart from one
    	// that allows no fields.
    	if (includedFields == null) {
    		return null;
    	}
    	else {
	    	// A fresh HashSet is built on each call, so callers may change it; the order of the
	    	// array is not kept.
	    	return new HashSet<String>(Arrays.asList(includedFields));
    	}
    }
    
    /**
     * Only the reference type has an exclusion, its side property; every other type gets null.
     */
    public Set<String> getExcludedFields(IType itemType) throws ResourceErrorMessageException {
    	
    	String[] excludedFields = null;
    	
    	if (itemType.equals(Constants.REFERENCE_TYPE)) {
    		excludedFields = new String[] { Constants.REFERENCE_SIDE_PROP };
    	}
    	
    	if (excludedFields == null) {
    		return null;
    	}
    	else {
	    	return new HashSet<String>(Arrays.asList(excludedFields));
    	}
    }
    
    /**
     * Maps internal property names to the names exposed over REST; for example, on a project area
     * the process area contributors property appears as teamMembers. Types outside the chain get
     * null unless they are helper types.
     */
    public Map<String, String> getRenamedFields(IType itemType) throws ResourceErrorMessageException {
    	
		Map<String, String> renamedFields = null;
			
		if (itemType.equals(IProjectArea.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.PROCESS_AREA_CONTRIBUTORS_PROP, "teamMembers"); //$NON-NLS-1$
			renamedFields.put(Constants.PROJECT_AREA_TEAM_AREA_HIERARCHY_PROP, "teamAreaHierarchy"); //$NON-NLS-1$
			renamedFields.put(Constants.PROJECT_AREA_DEVELOPMENT_LINES_PROP, "developmentLines"); //$NON-NLS-1$
			renamedFields.put(Constants.PROJECT_AREA_PROJECT_DEVELOPMENT_LINE_PROP, "projectDevelopmentLine"); //$NON-NLS-1$
		}
		else if (itemType.equals(ITeamArea.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.PROCESS_AREA_CONTRIBUTORS_PROP, "teamMembers"); //$NON-NLS-1$
		}
		else if (itemType.equals(IIteration.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.ITERATION_CHILDREN_PROP, "children"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_PARENT_PROP, "parent"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_DEVELOPMENT_LINE_PROP, "developmentLine"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_START_DATE_PROP, "startDate"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_END_DATE_PROP, "endDate"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_HAS_DELIVRABLE_PROP, "hasDeliverable"); //$NON-NLS-1$
		}
		else if (itemType.equals(IDevelopmentLine.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.DEVELOPMENT_LINE_PROJECT_AREA_PROP, "projectArea"); //$NON-NLS-1$
			renamedFields.put(Constants.DEVELOPMENT_LINE_START_DATE_PROP, "startDate"); //$NON-NLS-1$
			renamedFields.put(Constants.DEVELOPMENT_LINE_END_DATE_PROP, "endDate"); //$NON-NLS-1$
			renamedFields.put(Constants.DEVELOPMENT_LINE_CURRENT_ITERATION_PROP, "currentIteration"); //$NON-NLS-1$
			renamedFields.put(Constants.DEVELOPMENT_LINE_ITERATIONS_PROP, "iterations"); //$NON-NLS-1$
		}
		else if (itemType.equals(IIterationType.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.ITERATION_TYPE_PROJECT_AREA_PROP, "projectArea"); //$NON-NLS-1$
			renamedFields.put(Constants.ITERATION_TYPE_DESC_SUMMARY_PROP, "descriptionSummary"); //$NON-NLS-1$
		}
		
		// The helper type check is separate from the if-else chain, so a helper type gets a map
		// with just the helperId entry; if one of the types above is also a helper type, the entry
		// is added to its existing map.
		if (itemType instanceof IHelperType) {
			if (renamedFields == null) {
				renamedFields = new HashMap<String, String>();
			}
			renamedFields.put(INTERNAL_HELPER_ID_PROPERTY, "helperId"); //$NON-NLS-1$
		}

		return renamedFields;
    }

	/**
	 * Adds computed fields that have no stored property. qualifiedName, classification and
	 * uniqueId are filled by getCustomFieldValue. roles, roleAssignments, parentTeamArea and
	 * allTeamAreas are filled by getCustomNestedResourceSet. The role and role assignment types
	 * must already be registered by registerResourceTypes.
	 */
	public void registerCustomFields(IResourceRegistrar reg, IType itemType) throws ResourceErrorMessageException {
    	
    	if (itemType.equals(ITeamArea.ITEM_TYPE)) {
    		IResourceType type = getResourceType(reg, itemType);
			registerPropertyType(reg, type, "qualifiedName", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
			IResourceType roleType = getResourceType(reg, Constants.ROLE_QTYPE);
			registerRelationshipType(reg, type, "roles", roleType, 0, -1); //$NON-NLS-1$
			IResourceType roleAssignmentType = getResourceType(reg, Constants.ROLE_ASSIGNMENT_QTYPE);
			registerRelationshipType(reg, type, "roleAssignments", roleAssignmentType, 0, -1); //$NON-NLS-1$
			// Because itemType is the team area type in this branch, this lookup returns the same
			// type as above, making parentTeamArea a relationship from team area to team area.
			IResourceType teamAreaType = getResourceType(reg, ITeamArea.ITEM_TYPE);
			registerRelationshipType(reg, type, "parentTeamArea", teamAreaType, 0, 1); //$NON-NLS-1$
		}
    	else if (itemType.equals(IProjectArea.ITEM_TYPE)) {
    		IResourceType type = getResourceType(reg, itemType);
			registerPropertyType(reg, type, "classification", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
			IResourceType roleType = getResourceType(reg, Constants.ROLE_QTYPE);
			registerRelationshipType(reg, type, "roles", roleType, 0, -1); //$NON-NLS-1$
			IResourceType roleAssignmentType = getResourceType(reg, Constants.ROLE_ASSIGNMENT_QTYPE);
			registerRelationshipType(reg, type, "roleAssignments", roleAssignmentType, 0, -1); //$NON-NLS-1$
			IResourceType teamAreaType = getResourceType(reg, ITeamArea.ITEM_TYPE);
			// allTeamAreas lists every team area whose projectArea is this project area, whatever
			// its depth in the hierarchy.
			registerRelationshipType(reg, type, "allTeamAreas", teamAreaType, 0, -1); //$NON-NLS-1$
    	}
    	else if (itemType.equals(Constants.REFERENCE_TYPE)) {
    		IResourceType type = getResourceType(reg, itemType);
			registerPropertyType(reg, type, "uniqueId", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    }
    
    /**
     * Dispatches on the requested root field name, ignoring case. Any name not matched here
     * returns null, leaving the field to other handling.
     */
    public IResourceSet getCustomRootResourceSet(IRequestInfo reqInfo, IFieldDefinition fieldDef, IFilter filter, List<IFieldDefinition> fields, Date cachedAt, String token, int startPos, int pageSize, boolean includeTotalCount) throws ResourceErrorMessageException  {
    	String fieldName = fieldDef.getSimpleName();
    	if (fieldName.equalsIgnoreCase("Statistics")) { //$NON-NLS-1$
    		return new StatisticsResourceSet(this);
    	}
    	else if (fieldName.equalsIgnoreCase("ReadAccess")) { //$NON-NLS-1$
    		// Only the read access and deleted link sets receive the cachedAt, token and paging
    		// arguments; the statistics set is built from this resource alone.
    		return new ReadAccessResourceSet(this, cachedAt, token, startPos, pageSize, includeTotalCount, getLog());
    	}
    	else if (fieldName.equalsIgnoreCase("DeletedLink")) { //$NON-NLS-1$
    		return new DeletedItemResourceSet<ILink>(this, ILink.ITEM_TYPE, cachedAt, token, startPos, pageSize, includeTotalCount);
    	}
    	// project areas modified since the given time, plus those whose team areas were modified since then
    	else if (fieldName.equalsIgnoreCase("modifiedProjectArea")) { //$NON-NLS-1$
    		// The result is the union of project areas modified since cachedAt and project areas
    		// owning a team area modified since then.
    		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
    		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
    		
    		// With no cachedAt every project area modified at or after timestamp 0 (the start of
    		// 1970) matches, so a first request returns the full set.
    		if (cachedAt == null) {
    			query.filter(model.modified()._gtOrEq(new java.sql.Timestamp(0)));
    		}
    		else {
            	// The incremental case uses the same RESTUtil predicate as
            	// createModifiedSincePredicate, so both paths select project areas in the same
            	// way.
            	query.filter(RESTUtil.createQueryPredicateProjectAreaModifiedSince(new java.sql.Timestamp(cachedAt.getTime())));
    		}
            
			ItemQueryResultIterator queryResults;
			// Collecting ids in a set removes duplicates: a project area that changed itself and
			// also has a changed team area is returned once.
			Set<UUID> projectAreaIds = new HashSet<UUID>();
			try {
				queryResults = new ItemQueryResultIterator(getQueryService(), query, new Object[] {});
				try {
					while (queryResults.hasNext()) {
						IItemHandle projectAreaHandle = queryResults.next();
						projectAreaIds.add(projectAreaHandle.getItemId());
	                }
				}
				finally {
					// Closing in finally releases the query iterator even when iteration throws.
					queryResults.close();
				}
				
				// The team area pass runs only for incremental requests, because the full query
				// above already returned every project area.
				if (cachedAt != null) {
				    BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		            IDataQuery teamAreaQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(teamAreaModel);
			    	// The date argument is a placeholder; its value is the Timestamp passed in the
			    	// argument array when the iterator is created below.
			    	teamAreaQuery.filter(teamAreaModel.modified()._gtOrEq(teamAreaQuery.newDateTimeArg()));
			    	// Only the owning project area's item id is selected, which is why each row is
			    	// read at column index 0.
			    	teamAreaQuery.select(teamAreaModel.projectArea().itemId());
		
					DataQueryResultIterator teamAreaQueryResults = new DataQueryResultIterator(getQueryService(), teamAreaQuery, new Object[] { new Timestamp(cachedAt.getTime()) });
					try {
						while (teamAreaQueryResults.hasNext()) {
		                    IDataRow teamAreaRow = teamAreaQueryResults.next();
		                    UUID projectAreaItemId = teamAreaRow.getUUID(0);
		                    projectAreaIds.add(projectAreaItemId);
		                }
					}
					finally {
						teamAreaQueryResults.close();
					}
				}
			} catch (TeamRepositoryException e) {
				// Repository failures from either query are wrapped, so the caller sees one
				// exception type.
				throw new InternalRepositoryException(e);
			}
		    
		    List<IItemHandle> projectAreaHandles = new LinkedList<IItemHandle>();
			for (UUID projectAreaId : projectAreaIds) {
				// Handles are built from the collected ids alone, with null as the second
				// argument; the item data is read later by ItemResourceSet.
				projectAreaHandles.add(IProjectArea.ITEM_TYPE.createItemHandle(projectAreaId, null));
			}
	    	
			boolean ignoreCachedBase = false;
			return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, fieldDef, null, filter, fields, null, ignoreCachedBase, projectAreaHandles, token, startPos, pageSize, includeTotalCount);
    	}
    	return null;
    }
    
	/**
	 * Lists the stored properties that must also be fetched so the computed fields can be derived.
	 * For example, qualifiedName needs item id, name and projectArea, because getCustomFieldValue
	 * reads the team area's name and project area. Names may repeat when several requested fields
	 * need the same property.
	 */
	public List<String> getExtraFields(IType itemType, List<IFieldDefinition> requiredFields) throws ResourceErrorMessageException {
		List<String> extraFields = new LinkedList<String>();
		
		if (itemType.equals(ITeamArea.ITEM_TYPE)) {
			for (IFieldDefinition field : requiredFields) {
				String fieldName = field.getSimpleName();
				if (fieldName.equals("qualifiedName")) { //$NON-NLS-1$
					extraFields.add(IItem.ITEM_ID_PROPERTY);
					extraFields.add("name"); //$NON-NLS-1$
					extraFields.add("projectArea"); //$NON-NLS-1$
				}
				else if (fieldName.equals("roles")) { //$NON-NLS-1$
					extraFields.add("projectArea"); //$NON-NLS-1$
				}
				else if (fieldName.equals("roleAssignments")) { //$NON-NLS-1$
					extraFields.add("projectArea"); //$NON-NLS-1$
					// roleAssignments also needs the contributors property, because
					// getCustomNestedResourceSet reads the area's members for it.
					extraFields.add(Constants.PROCESS_AREA_CONTRIBUTORS_PROP);
				}
				else if (fieldName.equals("parentTeamArea")) { //$NON-NLS-1$
					// parentTeamArea needs the item id and project area so that the parent can be
					// found in the project area's team area hierarchy.
					extraFields.add(IItem.ITEM_ID_PROPERTY);
					extraFields.add("projectArea"); //$NON-NLS-1$
				}
			}
		}
		else if (itemType.equals(IProjectArea.ITEM_TYPE)) {
			for (IFieldDefinition field : requiredFields) {
				String fieldName = field.getSimpleName();
				if (fieldName.equals("roleAssignments")) { //$NON-NLS-1$
					extraFields.add(Constants.PROCESS_AREA_CONTRIBUTORS_PROP);
				}
			}
		}
		
		return extraFields;
	}

	/**
	 * Computes values for qualifiedName, classification and uniqueId; any other type or field
	 * returns null.
	 */
	public Object getCustomFieldValue(IType itemType, Object itemObj, IFieldDefinition fieldDef) throws ResourceErrorMessageException {
    	if (itemType.equals(ITeamArea.ITEM_TYPE)) {
			String fieldName = fieldDef.getSimpleName();
			if (fieldName.equalsIgnoreCase("qualifiedName")) { //$NON-NLS-1$
				ITeamArea teamArea = (ITeamArea)itemObj;
				try {
					// Only the team area hierarchy property is fetched from the project area; a
					// null result (item not fetched) makes the whole qualified name null.
					IProjectArea projectArea = (IProjectArea)fetchItem(teamArea.getProjectArea(), new String[] { Constants.PROJECT_AREA_TEAM_AREA_HIERARCHY_PROP });
					if (projectArea == null) {
						return null;
					}
					ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
					LinkedList<String> names = new LinkedList<String>();
					// Names are pushed onto the front while walking up the hierarchy, so the list
					// ends up ordered from the top ancestor down. For example, team area QA under
					// Dev under Core yields /Core/Dev/QA. Ancestor names are trimmed, but the
					// starting team area's name is used as it is.
					names.addFirst(teamArea.getName());
					ITeamAreaHandle parent = teamAreaHierarchy.getParent(teamArea);
					while (parent != null) {
						// Each ancestor is fetched with only its name; if any ancestor comes back
						// null, the method returns null rather than a partial path.
						teamArea = (ITeamArea)fetchItem(parent, new String[] { "name" }); //$NON-NLS-1$
						if (teamArea == null) {
							return null;
						}
						// The walk moves up by parent handle, so it stops at the first team area
						// whose parent is null, which is a top-level team area.
						parent = teamAreaHierarchy.getParent(parent);
						names.addFirst(teamArea.getName().trim());
					}
					StringBuffer qualifiedName = new StringBuffer();
					for (String name : names) {
						qualifiedName.append('/');
						qualifiedName.append(name);
					}
					return qualifiedName.toString();
				} catch (TeamRepositoryException e) {
					// Repository failures here give a missing value rather than an error, so one
					// bad team area does not fail the whole response.
					return null;
				}
			}
    	}
    	else if (itemType.equals(IProjectArea.ITEM_TYPE)) {
			String fieldName = fieldDef.getSimpleName();
			if (fieldName.equalsIgnoreCase("classification")) { //$NON-NLS-1$
				IProjectArea projectArea = (IProjectArea)itemObj;
				try {
					// The classification comes from the data warehouse service; failures give
					// null, as with qualifiedName.
					return getDataWarehouseService().getProjectClassification(projectArea);
				} catch (TeamRepositoryException e) {
					return null;
				}
			}
    	}
    	else if (itemType.equals(Constants.REFERENCE_TYPE)) {
			String fieldName = fieldDef.getSimpleName();
			if (fieldName.equalsIgnoreCase("uniqueId")) { //$NON-NLS-1$
				IReference ref = (IReference)itemObj;
				// Only URI references get a uniqueId. Other references, and URI references with a
				// null URI, fall through to null.
				if (ref.isURIReference()) {
					IURIReference uriRef = (IURIReference)ref;
					URI uri = uriRef.getURI();
					if (uri != null) {
						// The URI string is passed through convertToMD5, so the exposed id is a
						// digest of the URI rather than the URI itself.
						return convertToMD5(uri.toString());
					}
				}
			}
    	}
		return null;
    }

    /**
     * Only the contributor email address is replaced; every other field keeps the value it already
     * has.
     */
    public Object getOverriddenFieldValue(IType itemType, Object itemObj, IFieldDefinition fieldDef, Object value) throws ResourceErrorMessageException {
    	if (itemType.equals(IContributor.ITEM_TYPE)) {
			String fieldName = fieldDef.getSimpleName();
			if (fieldName.equals(IContributor.EMAIL_ADDRESS_PROPERTY)) {
				if (value == null) { // null value replaced with random UUID
					// A new random UUID is generated on each call, so the same contributor can
					// show different substitute values across requests.
					return UUID.generate().getUuidValue();
				}
				// Only strings are checked for an @; a non-string, non-null value is returned
				// unchanged.
				if (value instanceof String) { // malformed value replaced with random UUID
					String email = (String)value;
					if (!email.contains("@")) { //$NON-NLS-1$
						return UUID.generate().getUuidValue();
					}
				}
    		}
    	}
    	return value;
    }

	/**
	 * Builds the nested sets declared in registerCustomFields. A TeamRepositoryException from the
	 * role and allTeamAreas branches is wrapped by the outer catch, and unhandled fields return
	 * null.
	 */
	public IResourceSet getCustomNestedResourceSet(IType itemType, Object itemObj, IFieldDefinition fieldDef, IFilter filter, List<IFieldDefinition> fields, boolean includeTotalCount) throws ResourceErrorMessageException {
		try {
			if (itemType.equals(IProjectArea.ITEM_TYPE)) {
				IProjectArea projectArea = (IProjectArea)itemObj;
				String fieldName = fieldDef.getSimpleName();
				if (fieldName.equals("roles")) { //$NON-NLS-1$
					// Roles are read from the server process configured for this project area, so
					// they reflect that area's process.
					return new RoleResourceSet(this, getProcessServerService().getServerProcess(projectArea).getRoles(projectArea));
				}
				else if (fieldName.equals("roleAssignments")) { //$NON-NLS-1$
					return new RoleAssignmentResourceSet(this, getProcessServerService().getServerProcess(projectArea), projectArea, projectArea.getMembers()); 
				}
				else if (fieldName.equals("allTeamAreas")) { //$NON-NLS-1$
		    		BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(teamAreaModel);
			    	// The project area handle is a query argument, bound to the args array when
			    	// the iterator is created.
			    	query.filter(teamAreaModel.projectArea()._eq(query.newItemHandleArg()));
			    	
			    	Object[] args = new Object[] { projectArea.getItemHandle() };
		
					ItemQueryResultIterator queryResults = new ItemQueryResultIterator(getQueryService(), query, args);
					
					List<IItemHandle> teamAreaHandles = new LinkedList<IItemHandle>();
					
					try {
						while (queryResults.hasNext()) {
		                    IItemHandle teamAreaHandle = queryResults.next();
		                    teamAreaHandles.add(teamAreaHandle);
		                }
					}
					finally {
						queryResults.close();
					}
		        	
		        	// The team area set gets no paging or token arguments; it uses the shorter
		        	// ItemResourceSet constructor.
		        	return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter, fields, false, teamAreaHandles);
				}
			}
			else if (itemType.equals(ITeamArea.ITEM_TYPE)) {
				ITeamArea teamArea = (ITeamArea)itemObj;
				String fieldName = fieldDef.getSimpleName();
				if (fieldName.equals("roles")) { //$NON-NLS-1$
					return new RoleResourceSet(this, getProcessServerService().getServerProcess(teamArea).getRoles(teamArea));
				}
				else if (fieldName.equals("roleAssignments")) { //$NON-NLS-1$
					return new RoleAssignmentResourceSet(this, getProcessServerService().getServerProcess(teamArea), teamArea, teamArea.getMembers()); 
				}
				else if (fieldName.equals("parentTeamArea")) { //$NON-NLS-1$
					// This inner catch turns repository failures for parentTeamArea into a null
					// result instead of an exception, unlike the other branches.
					try {
						IProjectArea projectArea = (IProjectArea)fetchItem(teamArea.getProjectArea(), new String[] { Constants.PROJECT_AREA_TEAM_AREA_HIERARCHY_PROP });
						if (projectArea == null) {
							return null;
						}
						ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
						// A top-level team area has no parent, so it falls through to the null at
						// the end of the method.
						ITeamAreaHandle parent = teamAreaHierarchy.getParent(teamArea);
						if (parent != null) {
					        return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter, fields, false, Collections.singletonList(parent));
						}
					} catch (TeamRepositoryException e) {
						// return null
					}
				}
			}
		} catch (TeamRepositoryException e) {
			throw new InternalRepositoryException(e);
		}
		return null;
	}

	/**
	 * Only the reference URL property of the reference type is marked as a URL, matched ignoring
	 * case.
	 */
	public boolean isURLField(IType itemType, IFieldDefinition fieldDef) throws ResourceErrorMessageException {
		if (itemType.equals(Constants.REFERENCE_TYPE)) {
			String fieldName = fieldDef.getSimpleName();
			if (fieldName.equalsIgnoreCase(Constants.REFERENCE_URL_PROP)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * cachedAt must not be null here, because getTime is called on it. Project areas use the
	 * RESTUtil predicate; all other types use the base class predicate.
	 */
	public IPredicate createModifiedSincePredicate(IItemType itemType, Date cachedAt) throws ResourceErrorMessageException {
    	if (itemType.equals(IProjectArea.ITEM_TYPE)) {
    		return RESTUtil.createQueryPredicateProjectAreaModifiedSince(new java.sql.Timestamp(cachedAt.getTime()));
    	}
		return super.createModifiedSincePredicate(itemType, cachedAt);
	}

	/**
	 * When the jts request parameter is true, data is ignored only if this server is neither the
	 * team server nor standalone. For example, a standalone server keeps the data, since !false &&
	 * !true is false. Without the parameter, the base class decides.
	 */
	public boolean ignoreData(IRequestInfo reqInfo, IFieldDefinition fieldDef) throws ResourceErrorMessageException {
		boolean allowReportingServerSPIData = reqInfo.getParameterValue_bool("jts", false); //$NON-NLS-1$

		if (allowReportingServerSPIData) {
			IServerDescriptionService descriptionService = getDescriptionService();
			boolean isJTS = descriptionService.isThisJazzTeamServer();
			boolean isStandalone = descriptionService.isThisStandalone();
			return !isJTS && !isStandalone;
		}
		return super.ignoreData(reqInfo, fieldDef);
	}
    
    public IRepositorySnapshotService getRepositorySnapshotService() {
    	return (IRepositorySnapshotService)getService(IRepositorySnapshotService.class);
    }
    
    public IContextManagerService getContextManagerService() {
    	return (IContextManagerService)getService(IContextManagerService.class);
    }

    public ICounterService[] getCounterServices() {
    	// Returns a new two-element array holding the general counter service and the state cache
    	// counter service, both cast to ICounterService.
    	return new ICounterService[] { (ICounterService)getService(ICounterService.class), (ICounterService)getService(IStateCacheCounterService.class) };
    }
    
    public ICounterService getLicenseCounterService() {
    	// The license usage tracker service is cast to ICounterService, so license counters can be
    	// read through the same interface as the other counters.
    	return (ICounterService)getService(ILicenseUsageTrackerService.class);
    }

    private IProcessServerService getProcessServerService() {
    	return (IProcessServerService)getService(IProcessServerService.class);
    }
    
    private IInternalDataWarehouseService getDataWarehouseService() {
    	return (IInternalDataWarehouseService)getService(IInternalDataWarehouseService.class);
    }
    

}
