/*
 * Publishes planning data, process areas, contributors, work items and plan snapshots as resource
 * types for the reports REST service, and answers the callbacks the AbstractRepositoryResource
 * framework makes while serving a request. registerResourceTypes and registerCustomFields declare
 * the types, properties and relationships. getIncludedFields, getRenamedFields and getExtraFields
 * decide which item properties are fetched and under which names they appear. getCustomFieldValue
 * and getCustomNestedResourceSet then compute the values that have no stored property. onPrepare
 * and onClose bracket each request with a capacity-computation context, guarded by a lock, which
 * capacity lookups in between read.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IResourcePlanningService.ComputeCapacityContext;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.nucleus.IterationPlanRecord;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.reports.apt.service.rest.internal.util.Constants;
import com.ibm.team.reports.apt.service.rest.internal.util.Util;
import com.ibm.team.reports.service.rest.AbstractRepositoryResource;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.util.RESTUtil;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AptResource	
	extends AbstractRepositoryResource
	implements IAptResource 
{
	/**
	 * Holds the capacity context of the current request. onPrepare sets it, onClose ends it and
	 * resets it to null, and capacity lookups read it. It is null before the first onPrepare and
	 * after onClose.
	 */
	private ComputeCapacityContext context = null;
	/**
	 * Guards every read and write of context, so a lookup on one thread sees either the old or the
	 * new context, never a half-swapped one.
	 */
	private Object lock = new Object();
	
	@Override
	public void onPrepare(IRequestInfo reqInfo) throws ResourceErrorMessageException {
		// The superclass is prepared first, so the context below is created only once the base
		// request setup has succeeded; if super throws, the previous context is left untouched.
		super.onPrepare(reqInfo);
		IResourcePlanningService resourcePlanningService = getResourcePlanningService();
		// If onClose was not called for an earlier request, its context is still held here; it is
		// ended before being replaced, so this resource keeps at most one live context.
		synchronized (lock) {
			if (context != null) {
				resourcePlanningService.endComputeCapacityContext(context);
			}
			context = resourcePlanningService.createComputeCapacityContext();
		}
	}
	
	@Override
	public void onClose(IRequestInfo reqInfo) {
		IResourcePlanningService resourcePlanningService = getResourcePlanningService();
		synchronized (lock) {
			// The null check makes a second onClose, or an onClose without a prior onPrepare, a
			// no-op rather than ending the same context twice.
			if (context != null) {
				resourcePlanningService.endComputeCapacityContext(context);
				// Clearing the field means any capacity lookup made after close passes a null
				// context to TeamCapacityResourceSet instead of an ended one.
				context = null;
			}
		}
		// Teardown runs in reverse of onPrepare: the context is ended before the superclass
		// closes.
		super.onClose(reqInfo);
	}
	
	/**
	 * Each item type is registered and then linked from the root type under a relationship name
	 * derived from the item type's name via lowerFirstChar. Every root link here uses the 0, -1
	 * pair, while single-item links such as teamCapacity's developmentLine use 0, 1. The resource
	 * types created here are later looked up again by getResourceType in registerCustomFields.
	 */
	public void registerResourceTypes(IResourceRegistrar registrar, IResourceType rootResourceType, IRequestInfo reqInfo) 
		throws ResourceErrorMessageException
	{
		// APT APIs
		IResourceType workResourceDetailsType = registerResourceType(registrar, IWorkResourceDetails.ITEM_TYPE);
		// The same register-then-link pattern repeats for every item type below; to expose a new
		// item type at the root, add both calls.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IWorkResourceDetails.ITEM_TYPE.getName()), workResourceDetailsType, 0, -1);		
		// Project Area APIs
		IResourceType projectAreaType = registerResourceType(registrar, IProjectArea.ITEM_TYPE);
		// Project and team areas are exposed at the root, and registerCustomFields later gives
		// each of them a capacity relationship.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IProjectArea.ITEM_TYPE.getName()), projectAreaType, 0, -1);		
		// Team APIs
		IResourceType teamAreaType = registerResourceType(registrar, ITeamArea.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(ITeamArea.ITEM_TYPE.getName()), teamAreaType, 0, -1);
		// Iteration APIs
		IResourceType iterationType = registerResourceType(registrar, IIteration.ITEM_TYPE);
		// The iteration, iteration type and development line types are each linked from the root;
		// getRenamedFields renames several of their properties.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IIteration.ITEM_TYPE.getName()), iterationType, 0, -1);
		IResourceType iterationTypeType = registerResourceType(registrar, IIterationType.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IIterationType.ITEM_TYPE.getName()), iterationTypeType, 0, -1);
		IResourceType developmentLineType = registerResourceType(registrar, IDevelopmentLine.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IDevelopmentLine.ITEM_TYPE.getName()), developmentLineType, 0, -1);
		// Contributor APIs
		IResourceType contributorType = registerResourceType(registrar, IContributor.ITEM_TYPE);
		// The contributor type gets the absences, assignments, workDays and workLocation
		// relationships in registerCustomFields, and getCustomNestedResourceSet fills all four
		// from a single contributor-info fetch.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IContributor.ITEM_TYPE.getName()), contributorType, 0, -1);
		IResourceType contributorAbsenceType = registerResourceType(registrar, IContributorAbsence.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IContributorAbsence.ITEM_TYPE.getName()), contributorAbsenceType, 0, -1);
		IResourceType contributerResourceDetailsType = registerResourceType(registrar, IContributorResourceDetails.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IContributorResourceDetails.ITEM_TYPE.getName()), contributerResourceDetailsType, 0, -1);
		// Work Item APIs
		IResourceType workItemType = registerResourceType(registrar, IWorkItem.ITEM_TYPE);
		// The work item type is also the target of the snapshot baseline member's workItem
		// relationship and carries the computed planned date properties.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IWorkItem.ITEM_TYPE.getName()), workItemType, 0, -1);
		// Iteration Plan Record APIs
		IResourceType iterationPlanRecordType = registerResourceType(registrar, IIterationPlanRecord.ITEM_TYPE);
		// The iteration plan record is registered before the process area type, which has no root
		// relationship and is only registered.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IIterationPlanRecord.ITEM_TYPE.getName()), iterationPlanRecordType, 0, -1);
		// Process Area APIs
		registerResourceType(registrar, IProcessArea.ITEM_TYPE);
		
		// Plan Snapshot APIs
		IResourceType planShapshotRecordType = registerResourceType(registrar, Constants.PLAN_SNAPSHOT_ITEM_TYPE);
		// The three snapshot types are registered from Constants rather than from model ITEM_TYPE
		// fields, but are linked to the root in the same way.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(Constants.PLAN_SNAPSHOT_ITEM_TYPE.getName()), planShapshotRecordType, 0, -1);
		IResourceType planShapshotBaseMember = registerResourceType(registrar, Constants.SNAPSHOT_BASELINE_MEMBER_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(Constants.SNAPSHOT_BASELINE_MEMBER_TYPE.getName()), planShapshotBaseMember, 0, -1);
		IResourceType planShapshotTypeType = registerResourceType(registrar, Constants.SNAPSHOT_TYPE_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(Constants.SNAPSHOT_TYPE_TYPE.getName()), planShapshotTypeType, 0, -1);
		
		// Custom types
		IResourceType contributorWorkDayType = registerResourceType(registrar, Constants.CONTRIBUTOR_WORK_DAY_QTYPE);
		// These custom types have no repository item behind them. Their properties are declared
		// here with XML Schema type names and are filled by the WorkDay and WorkLocation resource
		// sets.
		registerPropertyType(registrar, contributorWorkDayType, "day", "xs:string");
		registerPropertyType(registrar, contributorWorkDayType, "workTime", "xs:long");
		registerPropertyType(registrar, contributorWorkDayType, "quittingTime", "xs:long");
		
		// The work location type carries five properties, which are filled from an
		// IWorkLocationDefinition in getCustomNestedResourceSet.
		IResourceType contributorWorkLocationType = registerResourceType(registrar, Constants.CONTRIBUTOR_WORK_LOCATION_QTYPE);
		registerPropertyType(registrar, contributorWorkLocationType, "timeZone", "xs:string");
		registerPropertyType(registrar, contributorWorkLocationType, "language", "xs:string");
		registerPropertyType(registrar, contributorWorkLocationType, "zoneOffset", "xs:string");
		registerPropertyType(registrar, contributorWorkLocationType, "country", "xs:string");
		registerPropertyType(registrar, contributorWorkLocationType, "universal", "xs:boolean");
		
		IResourceType teamCapacityType = registerResourceType(registrar, Constants.TEAM_CAPACITY_QTYPE);
		// The development line type must already be registered when this runs, which the earlier
		// Iteration APIs block ensures; the link admits at most one development line per capacity
		// row.
		registerRelationshipType(registrar, teamCapacityType, "developmentLine", getResourceType(registrar, IDevelopmentLine.ITEM_TYPE), 0, 1);
		registerPropertyType(registrar, teamCapacityType, "capacity", "xs:long");
	}

	/**
	 * Returns the whitelist of property names fetched for each supported item type. Each list
	 * begins with the same five IItem properties (item id, state id, context id, modified by and
	 * modified) and then adds type-specific ones. Any type without a branch, such as the snapshot
	 * types or contributor resource details, gets null instead of a set.
	 */
	public Set<String> getIncludedFields(IType type) throws ResourceErrorMessageException {
		String[] includedFields = null;
		
		// Plan records include the owner property, which the projectArea and teamArea lookups in
		// getCustomNestedResourceSet read.
		if (type.equals(IIterationPlanRecord.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IterationPlanRecord.OWNER_PROPERTY,
					IIterationPlanRecord.ITERATION_PROPERTY,
					IIterationPlanRecord.NAME_PROPERTY, 
					IIterationPlanRecord.PLAN_TYPE_PROPERTY,
					IIterationPlanRecord.AUXILIARY_DATA_PROPERTTY,
					Constants.ITERATION_PLAN_RECORD_ARCHIVED_PROP
			};
		} else if (type.equals(IContributorAbsence.ITEM_TYPE)) {
			// The trailing comma after the last element here and in the next list is legal in a
			// Java array initializer and adds no element.
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					Constants.CONTRIBUTOR_ABSENCE_CONTRIBUTOR_PROP,
					Constants.CONTRIBUTOR_ABSENCE_SUMMARY_PROP,
					Constants.CONTRIBUTOR_ABSENCE_START_DATE_PROP,
					Constants.CONTRIBUTOR_ABSENCE_END_DATE_PROP,
			};
		} else if (type.equals(IWorkResourceDetails.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					Constants.WORK_RESOURCE_DETAILS_DEVELOPMENT_LINE_PROP,
					Constants.WORK_RESOURCE_DETAILS_CONTRIBUTOR_PROP,
					Constants.WORK_RESOURCE_DETAILS_ASSIGNMENT_PROP,
					Constants.WORK_RESOURCE_DETAILS_START_DATE_PROP,
					Constants.WORK_RESOURCE_DETAILS_END_DATE_PROP,
			};
		} else if (type.equals(IProcessArea.ITEM_TYPE)) {
			// Process areas and project areas use identical lists; literal names such as name and
			// archived are used where no constant appears here.
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					"archived"
			};
		} else if (type.equals(IProjectArea.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					"archived"
			};
		} else if (type.equals(ITeamArea.ITEM_TYPE)) {
			// Team areas also include projectArea, which getExtraFields adds again when capacity
			// is requested.
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					"projectArea",
					"archived"
			};
		} else if (type.equals(IContributor.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,  
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IContributor.NAME_PROPERTY,
					IContributor.USERID_PROPERTY,
					IContributor.EMAIL_ADDRESS_PROPERTY,
					IContributor.ARCHIVED_PROPERTY
			};
		} else if (type.equals(IIteration.ITEM_TYPE)) {
			// Iterations include both id and name plus the iteration-type link; their date, parent
			// and child properties are exposed through getRenamedFields.
			includedFields = new String[] {
				IItem.ITEM_ID_PROPERTY,
				IItem.STATE_ID_PROPERTY,  
				IItem.CONTEXT_ID_PROPERTY,
				IItem.MODIFIED_BY_PROPERTY,
				IItem.MODIFIED_PROPERTY,
				"id",
				"name",
				"archived",
				Constants.ITERATION_ITERATION_TYPE_PROP
			};
		} else if (type.equals(IDevelopmentLine.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,  
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					Constants.DEVELOPMENT_LINE_ARCHIVED_PROP
				};
		} else if (type.equals(IIterationType.ITEM_TYPE)) {
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,  
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"id",
					"name",
					Constants.ITERATION_TYPE_ARCHIVED_PROP
				};
			
		} else if (type.equals(IWorkItem.ITEM_TYPE)) {
			// Work items expose only their id and summary beyond the common fields;
			// plannedStartDate and plannedEndDate are computed separately.
			includedFields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IWorkItem.ID_PROPERTY,
					IWorkItem.SUMMARY_PROPERTY
			};
		}

		// An unsupported type yields null rather than an empty set.
		if (includedFields == null) return null;
		// The array is copied into a fresh HashSet on every call, so callers get a mutable set and
		// any repeated name appears once.
		return new HashSet<String>(Arrays.asList(includedFields));
	}
	
	/**
	 * Maps internal property names to the names shown to clients, for example
	 * Constants.ITERATION_START_DATE_PROP to startDate. Only iterations, development lines and
	 * iteration types have type-specific renames. Any helper type additionally gets the helper id
	 * renamed to helperId. The result is null when neither applies.
	 */
	public Map<String, String> getRenamedFields(IType type) throws ResourceErrorMessageException {
		
		Map<String, String> renamedFields = null;
		
		// Iterations get six renames, covering the parent and child links, the development line,
		// the start and end dates and the deliverable flag.
		if (type.equals(IIteration.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.ITERATION_CHILDREN_PROP, "children");
			renamedFields.put(Constants.ITERATION_PARENT_PROP, "parent");
			renamedFields.put(Constants.ITERATION_DEVELOPMENT_LINE_PROP, "developmentLine");
			renamedFields.put(Constants.ITERATION_START_DATE_PROP, "startDate");
			renamedFields.put(Constants.ITERATION_END_DATE_PROP, "endDate");
			renamedFields.put(Constants.ITERATION_HAS_DELIVRABLE_PROP, "hasDeliverable");
		} else if (type.equals(IDevelopmentLine.ITEM_TYPE)) {
			// Development lines get five renames, covering the project area, the start and end
			// dates, the current iteration and the iteration list.
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.DEVELOPMENT_LINE_PROJECT_AREA_PROP, "projectArea");
			renamedFields.put(Constants.DEVELOPMENT_LINE_START_DATE_PROP, "startDate");
			renamedFields.put(Constants.DEVELOPMENT_LINE_END_DATE_PROP, "endDate");
			renamedFields.put(Constants.DEVELOPMENT_LINE_CURRENT_ITERATION_PROP, "currentIteration");
			renamedFields.put(Constants.DEVELOPMENT_LINE_ITERATIONS_PROP, "iterations");
			
		} else if (type.equals(IIterationType.ITEM_TYPE)) {
			renamedFields = new HashMap<String, String>();
			renamedFields.put(Constants.ITERATION_TYPE_PROJECT_AREA_PROP, "projectArea");
			renamedFields.put(Constants.ITERATION_TYPE_DESC_SUMMARY_PROP, "descriptionSummary");
		}
		
		// This check is independent of the branches above: a helper type matched there gets one
		// more entry in its map, and an unmatched helper type gets a new map with only the
		// helperId entry.
		if (type instanceof IHelperType) {
			if (renamedFields == null) {
				renamedFields = new HashMap<String, String>();
			}
			renamedFields.put(INTERNAL_HELPER_ID_PROPERTY, "helperId");
		}
		return renamedFields;
	}
	
	/**
	 * Adds the relationships and properties that have no matching stored property. getExtraFields,
	 * getCustomFieldValue and getCustomNestedResourceSet compute them later. Each branch first
	 * looks up the resource type registered for the item type in registerResourceTypes.
	 */
	public void registerCustomFields(IResourceRegistrar registrar, IType type) throws ResourceErrorMessageException {

		if (type.equals(IIterationPlanRecord.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			// A plan record's projectArea and teamArea are each 0, 1 links, and both are resolved
			// from the record's owner.
			registerRelationshipType(registrar, resourceType, "projectArea", getResourceType(registrar, IProjectArea.ITEM_TYPE), 0, 1);
			registerRelationshipType(registrar, resourceType, "teamArea", getResourceType(registrar, ITeamArea.ITEM_TYPE), 0, 1);
		} else if (type.equals(IWorkResourceDetails.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			registerRelationshipType(registrar, resourceType, "projectArea", getResourceType(registrar, IProjectArea.ITEM_TYPE), 0, 1);
			registerRelationshipType(registrar, resourceType, "teamArea", getResourceType(registrar, ITeamArea.ITEM_TYPE), 0, 1);
		} else if (type.equals(IProjectArea.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			// Capacity is a list relationship to the custom team capacity type, filled by
			// TeamCapacityResourceSet.
			registerRelationshipType(registrar, resourceType, "capacity", getResourceType(registrar, Constants.TEAM_CAPACITY_QTYPE), 0, -1);
		} else if (type.equals(ITeamArea.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			registerRelationshipType(registrar, resourceType, "capacity", getResourceType(registrar, Constants.TEAM_CAPACITY_QTYPE), 0, -1);
		} else if (type.equals(IContributor.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			// The four contributor links share one fetch of contributor info. Three of them are
			// lists, and workLocation holds at most one entry.
			registerRelationshipType(registrar, resourceType, "absences", getResourceType(registrar, IContributorAbsence.ITEM_TYPE), 0, -1);
			registerRelationshipType(registrar, resourceType, "assignments", getResourceType(registrar, IWorkResourceDetails.ITEM_TYPE), 0, -1);
			registerRelationshipType(registrar, resourceType, "workDays", getResourceType(registrar, Constants.CONTRIBUTOR_WORK_DAY_QTYPE), 0, -1);
			registerRelationshipType(registrar, resourceType, "workLocation", getResourceType(registrar, Constants.CONTRIBUTOR_WORK_LOCATION_QTYPE), 0, 1);
		} else if (type.equals(Constants.SNAPSHOT_BASELINE_MEMBER_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			// Only the baseline member type gets the workItem relationship here, although
			// getExtraFields and getCustomNestedResourceSet also accept the work-item baseline
			// member type.
			registerRelationshipType(registrar, resourceType, "workItem", getResourceType(registrar, IWorkItem.ITEM_TYPE), 0, 1);
		} else if (type.equals(IWorkItem.ITEM_TYPE)) {
			IResourceType resourceType = getResourceType(registrar, type);
			// The planned dates are declared as xs:date properties; getCustomFieldValue supplies
			// their values.
			registerPropertyType(registrar, resourceType, "plannedStartDate", "xs:date");
			registerPropertyType(registrar, resourceType, "plannedEndDate", "xs:date");
		}
	}
	
	/**
	 * Given the fields a client asked for, returns further stored properties that must be fetched
	 * so the computed fields can be resolved. The result is never null: other types, or requests
	 * without the trigger fields, give an empty list. Duplicates are not removed. For example,
	 * asking a plan record for both projectArea and teamArea adds the owner property twice.
	 */
	public java.util.List<String> getExtraFields(IType type, java.util.List<IFieldDefinition> fields) throws ResourceErrorMessageException {
		
		List<String> extraFields = new LinkedList<String>();
		if (type.equals(IIterationPlanRecord.ITEM_TYPE)) {
			for (IFieldDefinition field : fields) {

				// Fields are matched by simple name with exact, case-sensitive comparison.
				String fieldName = field.getSimpleName();
				
				if (fieldName.equals("projectArea")) {
					// Add in the owner for projectArea and teamArea
					extraFields.add(IIterationPlanRecord.OWNER_PROPERTY);
				} else if (fieldName.equals("teamArea")) {
					// Add in the owner for projectArea and teamArea
					extraFields.add(IIterationPlanRecord.OWNER_PROPERTY);
				}
			}
		} else if (type.equals(IWorkResourceDetails.ITEM_TYPE)) {
			// Work resource details behave like plan records but use their own owner property
			// constant.
			for (IFieldDefinition field : fields) {

				String fieldName = field.getSimpleName();
				
				if (fieldName.equals("projectArea")) {
					// Add in the owner for projectArea and teamArea
					extraFields.add(Constants.WORK_RESOURCE_DETAILS_OWNER_PROP);
				} else if (fieldName.equals("teamArea")) {
					// Add in the owner for projectArea and teamArea
					extraFields.add(Constants.WORK_RESOURCE_DETAILS_OWNER_PROP);
				}
			}
		} else if (type.equals(IProjectArea.ITEM_TYPE)) {
			for (IFieldDefinition field : fields) {
				String fieldName = field.getSimpleName();
				
				if (fieldName.equals("capacity")) {
					// Add the project development line (needed to compute capacity)
					extraFields.add(Constants.PROJECT_AREA_PROJECT_DEVELOPMENT_LINE_PROP);
				}
			}
		} else if (type.equals(ITeamArea.ITEM_TYPE)) {
			for (IFieldDefinition field : fields) {
				String fieldName = field.getSimpleName();
				
				if (fieldName.equals("capacity")) {
					// Add Project Area (needed to compute capacity)
					extraFields.add("projectArea");
				}
			}
		} else if (type.equals(Constants.SNAPSHOT_BASELINE_MEMBER_TYPE) || type.equals(Constants.SNAPSHOT_WORKITEM_BASELINE_MEMBER_TYPE)) {
			// if the field workItem is requested add the item property so
			// it will fetch the baseline member's item
			for (IFieldDefinition field : fields) {
				// Both baseline member types are handled the same way.
				String fieldName = field.getSimpleName();
				// The member's item reference is fetched so that getCustomNestedResourceSet can
				// read member.getItem().
				if (fieldName.equals("workItem")) {
					extraFields.add(Constants.BASELINE_MEMBER_ITEM_PROP);
				}
			}
		}
		return extraFields;
	}

	/**
	 * Computes the plannedStartDate and plannedEndDate values of a work item through
	 * Util.getAttributeValue, passing the snapshot and item services. Any other type or field
	 * gives null. A repository failure is rethrown as InternalRepositoryException.
	 */
	public Object getCustomFieldValue(IType type, Object object, IFieldDefinition field) throws ResourceErrorMessageException {
		
		if (type.equals(IWorkItem.ITEM_TYPE)) {
			IWorkItem workitem = (IWorkItem) object;
			String fieldName = field.getSimpleName();
			// Names are matched case-insensitively here, although the properties are registered
			// with exactly these spellings; the original field name, not a normalized one, is
			// passed on.
			if (fieldName.equalsIgnoreCase("plannedStartDate") || fieldName.equalsIgnoreCase("plannedEndDate")) {
				try {
					return Util.getAttributeValue(workitem, fieldName, getSnapshotService(), getItemService());
				} catch (TeamRepositoryException e) {
					throw new InternalRepositoryException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Builds the nested resource set for each computed relationship declared in
	 * registerCustomFields. It returns null when the relationship has no target or the field is
	 * not one it handles. Every path that does not return earlier falls through to the final null.
	 */
	public IResourceSet getCustomNestedResourceSet(IType type, Object object, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields, boolean itemHistory) throws ResourceErrorMessageException {
		
		if (type.equals(IIterationPlanRecord.ITEM_TYPE)) {
			IIterationPlanRecord iterationPlanRecord = (IIterationPlanRecord) object;
			String fieldName = field.getSimpleName();
			
			if (fieldName.equals("projectArea")) {
				// The owner is either a project area, used directly, or a team area, whose project
				// area must first be fetched; any other owner kind gives null.
				IProcessAreaHandle owner = iterationPlanRecord.getOwner();
				if (owner instanceof IProjectAreaHandle) {
					return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList((IItemHandle) owner));
				} else if (owner instanceof ITeamAreaHandle) {
					try {
						// Only the projectArea property of the team area is fetched, which is all
						// this lookup needs; the true argument is passed straight to fetchItem.
						ITeamArea teamArea = (ITeamArea) fetchItem((ITeamAreaHandle) owner, new String[] {"projectArea"}, true);
						// A team area that cannot be fetched, or one without a project area, gives
						// null rather than an error.
						if (teamArea == null) return null;
						IProjectAreaHandle projectArea = teamArea.getProjectArea();
						if (projectArea == null) return null;
						return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList((IItemHandle) projectArea));
					} catch (TeamRepositoryException e) {
						// The exception carries the owner handle whose fetch failed.
						throw new InternalRepositoryException(e, owner);
					}
				}
			} else if (fieldName.equals("teamArea")) {
				IProcessAreaHandle owner = iterationPlanRecord.getOwner();
				// A plan record owned directly by a project area has no team area, so teamArea is
				// null in that case.
				if (owner instanceof ITeamAreaHandle) {
					return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList((IItemHandle) owner));
				}
			}
		} else if (type.equals(IWorkResourceDetails.ITEM_TYPE)) {
			IWorkResourceDetails workResourceDetails = (IWorkResourceDetails) object;
			String fieldName = field.getSimpleName();
			
			if (fieldName.equals("projectArea")) {
				// The same owner resolution as for plan records, except that the owner is typed as
				// an auditable handle.
				IAuditableHandle owner = workResourceDetails.getOwner();
				if (owner instanceof IProjectAreaHandle) {
					return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList(owner));
				} else if (owner instanceof ITeamAreaHandle) {
					try {
						// This branch fetches the complete team area, while the plan record branch
						// fetches only projectArea; both read just getProjectArea().
						ITeamArea teamArea = (ITeamArea) fetchItem((ITeamAreaHandle) owner, IRepositoryItemService.COMPLETE, true);
						if (teamArea == null) return null;
						IProjectAreaHandle projectArea = teamArea.getProjectArea();
						if (projectArea == null) return null;
						return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList((IItemHandle) projectArea));
					} catch (TeamRepositoryException e) {
						throw new InternalRepositoryException(e, owner);
					}
				}
			} else if (fieldName.equals("teamArea")) {
				IAuditableHandle owner = workResourceDetails.getOwner();
				if (owner instanceof ITeamAreaHandle) {
					return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList(owner));
				}
			}
		} else if (type.equals(IProjectArea.ITEM_TYPE)) {
			IProjectArea projectArea = (IProjectArea) object;
			String fieldName = field.getSimpleName();
			if (fieldName.equals("capacity")) {
				ComputeCapacityContext context;
				// The context is read under the lock and then used outside it. If no onPrepare has
				// run, or onClose already ran, the value passed on is null.
				synchronized (lock) {
					context = this.context;
				}
				return new TeamCapacityResourceSet(this, context, projectArea);
			}
		} else if (type.equals(ITeamArea.ITEM_TYPE)) {
			// Team areas take the same path as project areas, with TeamCapacityResourceSet given
			// the team area instead.
			ITeamArea teamArea = (ITeamArea) object;
			String fieldName = field.getSimpleName();
			if (fieldName.equals("capacity")) {
				ComputeCapacityContext context;
				synchronized (lock) {
					context = this.context;
				}
				return new TeamCapacityResourceSet(this, context, teamArea);
			}
		} else if (type.equals(IContributor.ITEM_TYPE)) {
			IContributor contributor = (IContributor) object;
			String fieldName = field.getSimpleName();
		
			DTO_ContributorInfo[] infos = null;
			try {
				// Info is fetched for exactly one contributor before the field name is checked. A
				// name that is none of the four relationships therefore still makes this service
				// call and then ends in the final null.
				infos = getResourcePlanningService().fetchContributorInfo(new IContributorHandle[] {
					contributor
				}, null, null, false);
			} catch (TeamRepositoryException e) {
				throw new InternalRepositoryException(e);
			}
			// Anything but exactly one non-null info entry is treated as no data.
			if (infos == null || infos.length != 1) return null;
			DTO_ContributorInfo info = infos[0];
			if (info == null) return null;
			
			if (fieldName.equals("absences")) {
				List<IContributorAbsence> absences = info.getAbsences();
				// An empty absence list gives null rather than an empty set; the absences are
				// passed to ItemResourceSet as item handles.
				if (absences == null || absences.isEmpty()) return null;
				return new ItemResourceSet(this, IContributorAbsence.ITEM_TYPE, filter, nestedFields, itemHistory, Arrays.asList(absences.toArray(new IItemHandle[absences.size()])));
			} else if (fieldName.equals("assignments")) {
				List<IWorkResourceDetails> assignments = info.getWorkDetails();
				// Assignments are wrapped in AssignmentResourceSet rather than ItemResourceSet,
				// and an empty list again gives null.
				if (assignments == null || assignments.isEmpty()) return null;
				return new AssignmentResourceSet(this, assignments);
			} else if (fieldName.equals("workDays")) {
				// The work location on the info takes precedence; the location from the
				// contributor's resource details is used only when the first is null.
				IWorkLocationDefinition location = info.getWorkLocation();
				if (location == null) {
					IContributorResourceDetails details = info.getContributorDetails();
					if (details != null) {
						location = details.getWorkLocation();
					}
				}
				if (location == null) return null;
				// Each work day definition becomes a WorkDay from its day literal, working time
				// and end time, in the iteration order of the returned collection.
				Collection<IWorkDayDefinition> days = location.getWorkDays();
				if (days == null) return null;
				List<WorkDayResourceSet.WorkDay> workDays = new LinkedList<WorkDayResourceSet.WorkDay>();
				for (IWorkDayDefinition d : days) {
					WorkDayResourceSet.WorkDay wd = new WorkDayResourceSet.WorkDay(d.getDay().getLiteral(), d.getWorkingTime(), d.getEndTime());
					workDays.add(wd);
				}
				return new WorkDayResourceSet(this, workDays);
			} else if (fieldName.equals("workLocation")) {
				// Same location fallback as workDays; the single location is wrapped in a
				// one-element list to fit the 0, 1 relationship.
				IWorkLocationDefinition location = info.getWorkLocation();
				if (location == null) {
					IContributorResourceDetails details = info.getContributorDetails();
					if (details != null) {
						location = details.getWorkLocation();
					}
				}
				if (location == null) return null;
				WorkLocationResourceSet.WorkLocation wl = new WorkLocationResourceSet.WorkLocation(location);
				return new WorkLocationResourceSet(this, Collections.singletonList(wl));
			}
		} else if ((type.equals(Constants.SNAPSHOT_BASELINE_MEMBER_TYPE) || type.equals(Constants.SNAPSHOT_WORKITEM_BASELINE_MEMBER_TYPE)) && (object instanceof WorkItemBaselineMember)) {
			// for BASELINE_MEMBER_TYPE and SNAPSHOT_WORKITEM_BASELINE_MEMBER_TYPE return the workItem for the workItem property
			WorkItemBaselineMember member = (WorkItemBaselineMember) object;
			String fieldName = field.getSimpleName();
			if(fieldName.equals("workItem")) {
				// The item is exposed only when it is a work item handle; other member items give
				// null.
				IItemHandle item = member.getItem();
				if (item instanceof IWorkItemHandle) {
					return new ItemResourceSet(this, IWorkItem.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList((IItemHandle) item));
				}
			}
		}
		return null;
	}
	
	/**
	 * Project areas need a dedicated modified-since predicate from RESTUtil, built from a
	 * java.sql.Timestamp holding the same milliseconds as the date; every other item type uses the
	 * superclass predicate. A null date would fail at getTime for project areas.
	 */
	@Override
	public IPredicate createModifiedSincePredicate(IItemType type, Date modifiedSince) throws ResourceErrorMessageException {
		
		if (type.equals(IProjectArea.ITEM_TYPE)) {
			return RESTUtil.createQueryPredicateProjectAreaModifiedSince(new Timestamp(modifiedSince.getTime()));
		} else {
			return super.createModifiedSincePredicate(type, modifiedSince);
		}
	}
		
	@Override
	public IResourcePlanningService getResourcePlanningService() {
		// Each service accessor looks its service up through getService on every call and casts
		// the result; nothing is cached in this class.
		return (IResourcePlanningService) getService(IResourcePlanningService.class);
	}
	
	@Override
	public IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	
	@Override
	public ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(ISnapshotService.class);
	}
}
