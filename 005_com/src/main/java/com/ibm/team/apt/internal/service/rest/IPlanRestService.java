/*
 * Declares the planning REST service contract. Each operation takes one nested parameter class
 * implementing IParameterWrapper, whose public fields carry its inputs. It returns either a
 * generic ResultDTO or a specific DTO such as SearchResultDTO, IterationPlanProgressDTO or
 * AttachedPageDTO. Many parameter classes pair a `_t` result-type string and an int `flags` field
 * with handles or IDs. Several operations have a newer variant next to a @Deprecated older one,
 * for example postGetItems2 with postGetItems and getPlanSearchResults2 with getPlanSearchResults,
 * and the older parameter classes are kept for them. The interface also extends a test accessor
 * interface, so implementations must satisfy both contracts.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.testing.IPlanRestServiceTestAccessor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IPlanRestService extends ITeamModelledRestService, IPlanRestServiceTestAccessor {

	/**
	 * Input for getContent: a single item handle plus result type and flags; flags is a primitive
	 * int and so is 0 unless set.
	 */
	final class ContentParams implements IParameterWrapper {
		/** Item handle */
		public String h;
		/** Result type */
		public String _t;
		public int flags;
	}
	String getContent(ContentParams params) throws TeamRepositoryException;

	/**
	 * Same shape as ContentParams, plus the content string c that postPutContent stores against
	 * handle h.
	 */
	final class PutContentParams implements IParameterWrapper {
		/** Item handle */
		public String h;
		/** Content */
		public String c;
		/** Result type */
		public String _t;
		public int flags;
	}
	ResultDTO postPutContent(PutContentParams params) throws TeamRepositoryException;

	/**
	 * Carries an array of handles rather than one; postDeleteItems reuses this class as well as
	 * postGetItems2.
	 */
	final class ItemsParams2 implements IParameterWrapper {
		/** Item handles */
		public String[] h;
		/** Result type */
		public String _t;
		public int flags;
	}
	ResultDTO postGetItems2(ItemsParams2 params) throws TeamRepositoryException;

	/**
	 * Input for postPutItems: the handle array h and a separate array of JSON strings, with the
	 * usual result type and flags.
	 */
	final class PutItemsParams implements IParameterWrapper {
		/** Item handles */
		public String[] h;
		public String[] json;
		/** Result type */
		public String _t;
		public int flags;
	}
	ResultDTO postPutItems(PutItemsParams params) throws TeamRepositoryException;

	/**
	 * Extends the deprecated SearchParams with configurationURI, showArchived and _t; every other
	 * field matches by name and default.
	 */
	final class SearchParams2 implements IParameterWrapper {
		public String projectAreaId;
		public String keywords;
		public String relationshipType;
		public String relatedItemId;
		public boolean currentOnly;
		public boolean includeBacklog;
		/** The configuration alias or URI. Null for the default configuration.*/
		public String configurationURI;
		/**The default (0) value means to exclude archived plans. Anything else (1) shows the plans.*/
		public boolean showArchived;
		/**
		 * Paging starts at the first result unless the caller sets an offset.
		 */
		public int startIndex = 0;
		/**
		 * Integer.MAX_VALUE, the largest int, is the default page size, so an omitted maxResults
		 * imposes no practical cap from this side.
		 */
		public int maxResults = Integer.MAX_VALUE;
		/**
		 * These three include flags start false; the explicit initializers equal the Java default
		 * for boolean.
		 */
		public boolean includeTeamLoad = false;
		public boolean includeReferencedItems = false;
		public boolean includeTeamLoadAdditionalInfo = false;
		public String token;
		/** Result type */
		public String _t;
		public int flags;
	}
	SearchResultDTO getPlanSearchResults2(SearchParams2 params) throws TeamRepositoryException;

	/**
	 * Used only by the deprecated postGetItems; its handles field is named handles, not h as in
	 * ItemsParams2.
	 */
	@Deprecated
	final class ItemsParams implements IParameterWrapper {
		public String projectAreaId;
		public String[] handles;
		public int flags;
	}

	@Deprecated
	ResultDTO postGetItems(ItemsParams params) throws TeamRepositoryException;

	/**
	 * Takes ItemsParams2, so the handles to delete arrive in h together with _t and flags.
	 */
	ResultDTO postDeleteItems(ItemsParams2 params) throws TeamRepositoryException;

	/**
	 * Older search input, lacking configurationURI, showArchived and _t; used only by the
	 * deprecated getPlanSearchResults.
	 */
	@Deprecated
	final class SearchParams implements IParameterWrapper {
		public String projectAreaId;
		public String keywords;
		public String relationshipType;
		public String relatedItemId;
		public boolean currentOnly;
		public boolean includeBacklog;
		public int startIndex = 0;
		public int maxResults = Integer.MAX_VALUE;
		public boolean includeTeamLoad = false;
		public boolean includeReferencedItems = false;
		public boolean includeTeamLoadAdditionalInfo = false;
		public String token;
		public int flags;
	}
	@Deprecated
	SearchResultDTO getPlanSearchResults(SearchParams params) throws TeamRepositoryException;

	/**
	 * Used only by the deprecated getPlanModel.
	 */
	@Deprecated
	final class PlannedWorkItemsParams implements IParameterWrapper {
		public String projectAreaId;
		public String planId;
		public int flags;
	}

	@Deprecated
	ResultDTO getPlanModel(PlannedWorkItemsParams params) throws TeamRepositoryException;

	/**
	 * Shared by getPlan2, getPlanExtraData, getRootCategory and getDefaultCategory, so a field
	 * added here reaches all four operations.
	 */
	final class PlanParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public int flags;
	}

	ResultDTO getPlan2(PlanParams params) throws TeamRepositoryException;

	ResultDTO getPlanExtraData(PlanParams params) throws TeamRepositoryException;

	ResultDTO getRootCategory(PlanParams params) throws TeamRepositoryException;

	ResultDTO getDefaultCategory(PlanParams params) throws TeamRepositoryException;

	/**
	 * Has the same fields as PlanConfigParams but is a separate class, so changing one leaves the
	 * other untouched.
	 */
	final class PlanEditorParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public String planModeId;
		public int flags;
	}

	PlanEditorResultDTO getPlanEditorConfiguration(PlanEditorParams params) throws TeamRepositoryException;

	/**
	 * Adds planViewId to the plan id; getPlanItems is the only operation that takes it.
	 */
	final class PlanItemsParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public String planViewId;
		public int flags;
	}

	ResultDTO getPlanItems(PlanItemsParams params) throws TeamRepositoryException;

	final class PlanItemsWithParentsParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public int flags;
	}

	ResultDTO getPlanItemsWithParents(PlanItemsWithParentsParams params) throws TeamRepositoryException;

	/**
	 * Combines a plan id with an array of item handles for postGetParentItems.
	 */
	final class ParentItemsParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public String[] handles;
		public int flags;
	}

	ResultDTO postGetParentItems(ParentItemsParams params) throws TeamRepositoryException;

	final class PlanConfigParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public String planModeId;
		public int flags;
	}

	ResultDTO getPlanConfiguration(PlanConfigParams params) throws TeamRepositoryException;
	
	/**
	 * Used only by the deprecated getPlanModel2.
	 */
	final class PlanModelParams2 implements IParameterWrapper {
		/** Item handle */
		public String h;
		/** Result type */
		public String _t;
		public int flags;
	}
	
	@Deprecated
	ResultDTO getPlanModel2(PlanModelParams2 params) throws TeamRepositoryException;

	/**
	 * Unlike the other parameter classes here it is not declared final, so it can be subclassed;
	 * it carries the plan handle, serialized plan links and configuration for postPlanModel.
	 */
	class ModifiedPlanParams implements IParameterWrapper {
		public String planHandle;
		public int flags;
		/** Parameter for FLAGS_APT_PLAN inside ITeamAPT. */
		public String serializedPlanLinks;
		/** Parameter for FLAGS_APT_PLAN inside ITeamAPT.  */
		public boolean ignoreBackLinkProblems;
		
		public String globalConfiguration;
		
	}

	ResultDTO postPlanModel(ModifiedPlanParams params) throws TeamRepositoryException;

	/**
	 * Declared before its PlanModesParams class; member order inside a Java interface does not
	 * affect resolution.
	 */
	ResultDTO getPlanModes(PlanModesParams params) throws TeamRepositoryException;

	/**
	 * Takes several plan IDs at once and returns a single IterationPlanTeamLoadResultDTO.
	 */
	IterationPlanTeamLoadResultDTO getTeamLoad(TeamLoadParams params) throws TeamRepositoryException;

	/**
	 * Represents the parameters for 'getTeamLoad'
	 */
	final class TeamLoadParams implements IParameterWrapper {
		/** List of plan IDs contain the timelines and the teams for the load calculation */
		public String[] planIds;
		/** Include additional info with respect to each time in the time line */
		public boolean includeTeamLoadAdditionalInfo = false;
	}

	/**
	 * Returns IterationPlanProgressDTO, the same type PlanProgressHelper fills on its REST path.
	 */
	IterationPlanProgressDTO postGetPlanProgress(PlanProgressParams params) throws TeamRepositoryException;

	/**
	 * Represents the parameters for 'getPlanProgress'.
	 */
	final class PlanProgressParams implements IParameterWrapper {
		public String planId;
		/** If <code>true</code> then force the progress computation with complexity as unit */
		public Boolean forceComplexity;
		/** Result type */
		public String _t;
	}

	/**
	 * Single-item progress keyed by itemId, whereas the two operations below take handle arrays
	 * plus a project area.
	 */
	WorkItemProgressDTO getWorkItemProgress(WorkItemParams params) throws TeamRepositoryException;

	WorkItemsProgressDTO postGetWorkItemsProgress(WorkItemsParams params) throws TeamRepositoryException;

	/**
	 * Takes many handles but returns one WorkItemProgressDTO rather than the list type returned by
	 * postGetWorkItemsProgress.
	 */
	WorkItemProgressDTO postGetWorkItemsProgressByGroup(WorkItemProgressByGroupParams params)
			throws TeamRepositoryException;

	final class WorkItemParams implements IParameterWrapper {
		public String itemId;
	}

	final class WorkItemsParams implements IParameterWrapper {
		/** An array of work item handles */
		public String[] h;
		/** UUID */
		public String projectAreaId;
		/** Result type */
		public String _t;
	}

	/**
	 * Holds the same handle, project area and result-type fields as WorkItemsParams, plus plan,
	 * plan view and group element that select the group.
	 */
	final class WorkItemProgressByGroupParams implements IParameterWrapper {
		/** An array of work item handles */
		public String[] h;
		/** UUID */
		public String projectAreaId;
		/** Result type */
		public String _t;
		/** A plan ID, part of the organization part of the cube key */
		public String planId;
		/** Plan View, state view used in the plan*/
		public String planViewId;
		/** Group Element ID (category or iteration), last part of the cube key */
		public String groupElementId;
	}


	final class PlanModesParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String planId;
		public int flags;
	}

	/**
	 * Pairs an array of attribute names with an array of item handles for
	 * postGetWorkItemAttributeValues.
	 */
	final class AttributeValueParams implements IParameterWrapper {
		/** Attribute names */
		public String[] a;
		/** Item handles */
		public String[] h;
		public int flags;
	}

	ResultDTO postGetWorkItemAttributeValues(AttributeValueParams params) throws TeamRepositoryException;

	/**
	 * Like AttributeValueParams but with a single handle h, for postGetWorkItemAttributeValueSets.
	 */
	final class WorkItemAttributeValueSetsParams implements IParameterWrapper {
		/** Attribute names */
		public String[] a;
		/** Item handle */
		public String h;
		public int flags;
	}

	ResultDTO postGetWorkItemAttributeValueSets(WorkItemAttributeValueSetsParams params)
			throws TeamRepositoryException;

	/**
	 * Carries only the plan id; getPlan returns the same PlanEditorResultDTO type as
	 * getPlanEditorConfiguration.
	 */
	final class PlanLoadParams implements IParameterWrapper {
		/** UUID for the plan */
		public String planId;
	}

	PlanEditorResultDTO getPlan(PlanLoadParams params) throws TeamRepositoryException;

	final class CALMServiceProviderParams implements IParameterWrapper {
		public int flags;
		/** UUID */
		public String projectAreaId;
		public String planId;
	}

	ResultDTO getCALMServiceProviders(CALMServiceProviderParams params) throws TeamRepositoryException;

	final class CALMFilteredReferencesParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String projectAreaId;
		/** From id */
		public String f;
		/** To id */
		public String t;
		/** Types */
		public String[] u;
		public int flags;
	}

	ResultDTO postGetCALMFilteredReferences(CALMFilteredReferencesParams params) throws TeamRepositoryException;

	/**
	 * includeBacklogIteration is a primitive boolean, so it is false unless the caller sets it.
	 */
	final class ProjectConfigurationParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String projectAreaId;
		public int flags;
		public boolean includeBacklogIteration;
	}

	ResultDTO getProjectConfiguration(ProjectConfigurationParams params) throws TeamRepositoryException;

	final class ProjectExtraDataParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String projectAreaId;
		public int flags;
	}

	/**
	 * Takes ProjectConfigurationParams, the class getProjectConfiguration uses, not
	 * ProjectExtraDataParams, so includeBacklogIteration is part of its input too.
	 */
	ResultDTO getProjectExtraData(ProjectConfigurationParams params) throws TeamRepositoryException;

	/**
	 * The target state group is a plain int alongside the project area and item handles.
	 */
	final class StateTransitionParams implements IParameterWrapper {
		public String projectAreaId;
		public String[] handles;
		public int targetStateGroup;
		public int flags;
	}

	ResultDTO postGetStateTransition(StateTransitionParams params) throws TeamRepositoryException;

	final class TimelinesParams implements IParameterWrapper {
		public String projectAreaId;
		public int flags;
	}

	ResultDTO postGetTimelines(TimelinesParams params) throws TeamRepositoryException;

	final class WorkflowsParams implements IParameterWrapper {
		public String projectAreaId;
		public int flags;
	}

	ResultDTO postGetWorkflows(WorkflowsParams params) throws TeamRepositoryException;

	final class TeamAreaPathParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String teamAreaId;
		public int flags;
	}

	ResultDTO getTeamAreaPath(TeamAreaPathParams params) throws TeamRepositoryException;

	final class ContributesToReleaseParams implements IParameterWrapper {
		public String projectAreaId;
		public String[] handles;
		public int flags;
	}

	ResultDTO postGetContributesToRelease(ContributesToReleaseParams params) throws TeamRepositoryException;

	/**
	 * Input for reading allocations of one plan; writing uses PostResourceAllocationParams below.
	 */
	final class ResourceAllocationParameter implements IParameterWrapper {
		/** Result type */
		public String _t;
		public int flags;
		
		public String planId;                                    
	}

	ResultDTO getResourceAllocations(ResourceAllocationParameter parameter) throws TeamRepositoryException;

	ResultDTO postResourceAllocations(PostResourceAllocationParams parameter) throws TeamRepositoryException;

	/**
	 * Carries new or changed assignments and, separately, the IDs of assignments and contributors
	 * to delete, all scoped by planId.
	 */
	final class PostResourceAllocationParams implements IParameterWrapper {
		/** Result type */
		public String _t;
		public String[] assignments;
		public String[] deletedAssignmentsIds;
		public String[] deletedContributorsIds;
		public int flags;
		
		public String planId; 
	}

	/**
	 * Input for postWikiSource, which returns an AttachedPageDTO; pageStateId travels with the
	 * page ID and markup.
	 */
	final class AttachedPageSaveParams implements IParameterWrapper {
		/** ID of the plan this wikiSource will be saved against.*/
		public String planId;
		/** Page ID */
		public String pageId;
		public String pageStateId;
		/** Wiki Markup. */
		public String wikiSource;
	}

	AttachedPageDTO postWikiSource(AttachedPageSaveParams params) throws TeamRepositoryException;
}
