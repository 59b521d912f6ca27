/*
 * Builds the pre-move analysis report for build items when project areas move to another
 * repository, and gives the move framework the build items to copy and delete. Analysis runs three
 * passes in a fixed order, all adding to one shared list of report items. The first two read the
 * ids of build definitions and engines on the target through HTTP GETs and flag local items with
 * the same id that are being moved. The third walks every build result of every definition in the
 * moved project areas and flags contributions that point at items which stay behind or no longer
 * exist. Items that cannot be found are tolerated at each level, so one deleted item does not stop
 * the analysis.
 */
package com.ibm.team.build.internal.service.projectmove;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.iterator.QueryPredicateHelper;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.ContentUtil;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.ProjectMoveAnalysisReportFactory;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.handler.ItemsToDeleteIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.serversplit.util.ServerResponse;
import com.ibm.team.projectmove.util.TargetServerClient;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BuildProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {

	private static final char EXTENDED_DATA_DELIMITER = '\n';

	/**
	 * Entry point of the analysis: one HTTP client, built from the authenticating client service,
	 * serves both target queries. The conflict passes run before the build result pass, so id
	 * conflicts come first in the returned report.
	 */
	public RepositoryIterator<IReportItem> analyzeItemsInProjects(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {
		IAuthenticatingClientService authenticatingClientService = getAuthenticatingClientService();
		TargetServerClient httpAccess = new TargetServerClient(authenticatingClientService);
		List<IReportItem> reportItems = new ArrayList<IReportItem>(2);
		analyzeBuildDefinitions(reportItems, projectAreasToBeMoved, targetRepositoryURL, httpAccess);
		analyzeBuildEngines(reportItems, projectAreasToBeMoved, targetRepositoryURL, httpAccess);
		analyzeBuildResults(reportItems, projectAreasToBeMoved);
		return new ComponentAnalysisReportIterator(reportItems);
	}

	/**
	 * Each project area is queried on its own so definitions are grouped by area. A definition
	 * that cannot be fetched is passed on as null, and getBuildLabel then shows it as a missing
	 * definition.
	 */
	private void analyzeBuildResults(List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
		for (IItemHandle projectAreaHandle : projectAreasToBeMoved) {
			List<IBuildDefinitionHandle> definitionHandles = getBuildDefinitionHandles(Collections.singletonList(projectAreaHandle));
			for (IBuildDefinitionHandle definitionHandle : definitionHandles) {
				IBuildDefinition definition = null;
				try {
					definition = (IBuildDefinition) fetchItem(definitionHandle);
				} catch (ItemNotFoundException e) {
					/*
					 * The build definition may no longer exist. Its build results are still processed
					 * without a definition.
					 */
				}
				List<IBuildResultHandle> buildResultHandles = getBuildResultHandles(definitionHandle);
				for (IBuildResultHandle buildResultHandle : buildResultHandles) {
					analyzeBuildResult(buildResultHandle, definition, projectAreasToBeMoved, reportItems);
				}
			}
		}
	}

	/**
	 * Finds definitions owned by the given project areas or any of their team areas, using one IN
	 * query over all those process areas. With an empty input there are no process areas, so the
	 * query is skipped and an empty list is returned. QueryPredicateHelper fills parms with the
	 * query arguments, which is why parms is passed to queryItems.
	 */
	private List<IBuildDefinitionHandle> getBuildDefinitionHandles(List<IItemHandle> projectAreaHandles) throws TeamRepositoryException {

		IProcessAreaHandle[] processAreaHandles = getAllProcessAreaHandles(projectAreaHandles);
		List<IBuildDefinitionHandle> definitionHandles = new ArrayList<IBuildDefinitionHandle>();
		if (processAreaHandles.length > 0) {
			BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel queryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
			List<Object> parms = new ArrayList<Object>(processAreaHandles.length);
			IPredicate filter = QueryPredicateHelper.getProcessAreaInPredicate(query, queryModel.processArea(), processAreaHandles, parms);
			query.filter(filter);
			IItemQueryResult result = getServerQueryService().queryItems(query, parms.toArray());
			for (IItemHandle handle : result.toHandleArray()) {
				definitionHandles.add((IBuildDefinitionHandle) handle);
			}
		}
		return definitionHandles;
	}

	/**
	 * Returns the handles of all build results whose definition equals the given handle, bound as
	 * the single query argument.
	 */
	private List<IBuildResultHandle> getBuildResultHandles(IBuildDefinitionHandle definitionHandle) throws TeamRepositoryException {
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		query.filter(buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg()));
		IItemQueryResult result = getServerQueryService().queryItems(query, new Object[] { definitionHandle });
		List<IBuildResultHandle> resultHandles = new ArrayList<IBuildResultHandle>();
		for (IItemHandle handle : result.toHandleArray()) {
			resultHandles.add((IBuildResultHandle) handle);
		}
		return resultHandles;
	}

	/**
	 * A result without a contributions item has nothing to check. If the result or its
	 * contributions item is missing, the whole result is skipped and no report item is added for
	 * it.
	 */
	private void analyzeBuildResult(IBuildResultHandle buildResultHandle, IBuildDefinition definition, List<IItemHandle> projectAreasToBeMoved, List<IReportItem> reportItems) throws TeamRepositoryException {
		BuildResult buildResult = null;
		try {
			buildResult = (BuildResult) fetchItem(buildResultHandle);
			if (buildResult.getBuildResultContributions() != null) {
				IBuildResultContributions contributions = (IBuildResultContributions) fetchItem(buildResult.getBuildResultContributions());
				for (Iterator i = contributions.getContributions().iterator(); i.hasNext();) {
					IBuildResultContribution contribution = (IBuildResultContribution) i.next();
					analyzeContribution(buildResult, definition, contribution, projectAreasToBeMoved, reportItems);
				}
			}

		} catch (ItemNotFoundException e) {
			/*
			 * The build result or its contributions may no longer exist; it is skipped.
			 */
		}
	}

	/**
	 * Dispatches on the extended contribution type id: compile and JUnit contributions are never
	 * checked, "fixedWorkItems" gets a per-work-item count, and every other type, including a null
	 * id, is checked through its single referenced item.
	 */
	private void analyzeContribution(IBuildResult buildResult, IBuildDefinition buildDefinition, IBuildResultContribution contribution, List<IItemHandle> projectAreasToBeMoved, List<IReportItem> reportItems) throws TeamRepositoryException {
		String typeId = contribution.getExtendedContributionTypeId();
		if (ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID.equals(typeId)) {
			// Fall through, ignore compilation contribution
		} else if (IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID.equals(typeId)) {
			// Fall through, ignore unit tests suite contribution
		} else if ("fixedWorkItems".equals(typeId)) {
			analyzeWorkItemsContribution(buildResult, buildDefinition, contribution, projectAreasToBeMoved, reportItems);
		} else {
			analyzeGenericContribution(buildResult, buildDefinition, contribution, projectAreasToBeMoved, reportItems);
		}
	}

	/**
	 * Adds at most one report item per contribution, and none when the contribution references no
	 * item. When the item is missing, its type name comes from the handle, since no fetched item
	 * exists.
	 */
	private void analyzeGenericContribution(IBuildResult buildResult, IBuildDefinition buildDefinition, IBuildResultContribution contribution, List<IItemHandle> projectAreasToBeMoved, List<IReportItem> reportItems) throws TeamRepositoryException {
		if (contribution.getExtendedContribution() != null) {
			try {
				IItem item = fetchItem(contribution.getExtendedContribution());
				if (!isItemAssociatedWithProjectAreas(item, projectAreasToBeMoved)) {
					String description = NLS.bind("A contribution in build ''{0}'' refers to an item of type ''{1}'' that is not being moved (contribution type is ''{2}'').", getBuildLabel(buildResult, buildDefinition), new Object[] { getTypeName(item.getItemType()), contribution.getExtendedContributionTypeId() });
					addReportItem(reportItems, 1, description, "Continuing with the move will result in a dangling reference.");
				}
			} catch (ItemNotFoundException e) {
				/*
				 * The referenced item may have been deleted. It is reported as missing.
				 */
				String description = NLS.bind("A contribution in build ''{0}'' refers to an item of type ''{1}'' that is missing (contribution type is ''{2}'').", getBuildLabel(buildResult, buildDefinition), new Object[] { getTypeName(contribution.getExtendedContribution().getItemType()), contribution.getExtendedContributionTypeId() });
				addReportItem(reportItems, 1, description, "Continuing with the move will result in a dangling reference.");
			}
		}
	}

	/**
	 * Reports counts rather than one entry per work item, so a contribution adds at most two
	 * report items. For example, 5 work items of which 2 belong to other project areas and 1 was
	 * deleted give one item saying 2 are not being moved and one saying 1 is missing.
	 */
	private void analyzeWorkItemsContribution(IBuildResult buildResult, IBuildDefinition buildDefinition, IBuildResultContribution contribution, List<IItemHandle> projectAreasToBeMoved, List<IReportItem> reportItems) throws TeamRepositoryException {
		List<IItemHandle> workItemHandles = getFixedInBuild(contribution);
		int notMoving = 0;
		int missing = 0;
		for (IItemHandle workItemHandle : workItemHandles) {
			try {
				IItem item = fetchItem(workItemHandle);
				if (!isItemAssociatedWithProjectAreas(item, projectAreasToBeMoved)) {
					notMoving++;
				}
			} catch (ItemNotFoundException e) {
				/*
				 * A referred to work item may have been deleted. It is counted as missing and the
				 * other work items are still checked.
				 */
				missing++;
			}
		}
		if (notMoving != 0) {
			String description = NLS.bind("A contribution in build ''{0}'' refers to {1} work item(s) that are not being moved (contribution type is ''{2}'').", getBuildLabel(buildResult, buildDefinition), new Object[] { notMoving, contribution.getExtendedContributionTypeId() });
			addReportItem(reportItems, 1, description, "Continuing with the move will result in dangling references to the work items.");
		}
		if (missing != 0) {
			String description = NLS.bind("A contribution in build ''{0}'' refers to {1} work item(s) that are missing (contribution type is ''{2}'').", getBuildLabel(buildResult, buildDefinition), new Object[] { missing, contribution.getExtendedContributionTypeId() });
			addReportItem(reportItems, 1, description, "Continuing with the move will result in dangling references to the work items.");
		}
	}

	/**
	 * Reads the contribution data as text split on EXTENDED_DATA_DELIMITER, one work item UUID per
	 * token, and turns each into a work item handle with no state id. Returns an empty list when
	 * there is no content.
	 */
	private List<IItemHandle> getFixedInBuild(IBuildResultContribution contribution) throws TeamRepositoryException {
		List<IItemHandle> workItemHandles = new ArrayList<IItemHandle>();
		IItemType workItemItemType = IItemType.IRegistry.INSTANCE.getItemType("WorkItem", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$
		if (workItemItemType == null) {
			/*
			 * If the work item item type is not available, then there can't be any work items
			 * recorded in the contribution.
			 */
			return workItemHandles;
		}
		IContent content = contribution.getExtendedContributionData();
		if (content != null) {
			String[] workItemHandleIds = ContentUtil.contentToStringArray((IContentService) getService(IContentService.class), content, EXTENDED_DATA_DELIMITER);
			for (int i = 0; i < workItemHandleIds.length; i++) {
				workItemHandles.add(workItemItemType.createItemHandle(UUID.valueOf(workItemHandleIds[i]), null));
			}
		}
		return workItemHandles;
	}

	/**
	 * Concatenates, in input order, each project area followed by its team areas. Every input
	 * handle must be a project area handle, since each one is cast and fetched as a project area.
	 */
	private IProcessAreaHandle[] getAllProcessAreaHandles(List<IItemHandle> projectAreaHandles) throws TeamRepositoryException {
		ArrayList<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
		for (IItemHandle projectAreaHandle : projectAreaHandles) {
			IProcessAreaHandle[] processAreaHandles = getProcessAreaHandles((IProjectAreaHandle) projectAreaHandle);
			allProcessAreas.addAll(Arrays.asList(processAreaHandles));
		}
		return allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]);
	}

	/**
	 * The project area itself is put first, so even an area without team areas gives one process
	 * area.
	 */
	private IProcessAreaHandle[] getProcessAreaHandles(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		IProjectArea projectArea = (IProjectArea) fetchItem(projectAreaHandle);
		List<IProcessAreaHandle> processAreas = new ArrayList<IProcessAreaHandle>();
		processAreas.add(projectAreaHandle);
		List<ITeamAreaHandle> teamAreas = projectArea.getTeamAreas();
		processAreas.addAll(teamAreas);
		return processAreas.toArray(new IProcessAreaHandle[processAreas.size()]);
	}

	/**
	 * Fetches the complete item. A missing item raises ItemNotFoundException, which the analysis
	 * methods catch to skip or count it.
	 */
	private IItem fetchItem(IItemHandle itemHandle) throws TeamRepositoryException {
		return getRepositoryItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
	}

	/**
	 * Joins the definition id and the result label with a space; for example definition "nightly"
	 * with an empty label gives "nightly (no label)", and a null definition with label "I42" gives
	 * "<missing definition> I42".
	 */
	private String getBuildLabel(IBuildResult buildResult, IBuildDefinition definition) {
		String definitionLabel = definition != null ? definition.getId() : "<missing definition>"; //$NON-NLS-1$
		String label = buildResult.getLabel().length() > 0 ? buildResult.getLabel() : "(no label)"; //$NON-NLS-1$
		return NLS.bind("{0} {1}", definitionLabel, label); //$NON-NLS-1$
	}

	/**
	 * Forms "namespace.name" for messages; a null namespace URI shows up as "null".
	 */
	private Object getTypeName(IItemType itemType) {
		return new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append(".").append(itemType.getName()).toString(); //$NON-NLS-1$
	}

	/**
	 * Gets the ids of all definitions on the target in the reduced profile, then looks each id up
	 * in this repository. Only a local definition with that id that belongs to a moved project
	 * area is reported, with the ".moved" rename that the target handler applies on save.
	 */
	private void analyzeBuildDefinitions(List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL, TargetServerClient httpAccess) throws TeamRepositoryException {
		String definitionsURL = new StringBuilder(String.valueOf(targetRepositoryURL)).append("/resource/virtual/build/definitions?profile=REDUCED").toString(); //$NON-NLS-1$
		ServerResponse response = httpAccess.performGet(definitionsURL, HttpUtil.MediaType.JSON.toString());
		JSONArray definitionsJSON = parseJSONArray(response.getContent());
		Set<String> definitionIds = extractIds(definitionsJSON);
		for (String definitionId : definitionIds) {
			IBuildDefinition buildDefinition = getBuildService().getBuildDefinition(definitionId);
			if (buildDefinition != null) {
				if (isItemAssociatedWithProjectAreas(buildDefinition, projectAreasToBeMoved)) {
					String description = NLS.bind("A build definition with id ''{0}'' already exists in the target repository.", buildDefinition.getId());
					String resolution = NLS.bind("The item will be renamed to have a unique id, such as ''{0}.moved''.", buildDefinition.getId());
					addReportItem(reportItems, 1, description, resolution);
				}
			}
		}
	}

	/**
	 * Same check as for definitions, but for build engines, and ownership is tested with
	 * isProtectedItemAssociatedWithProjectAreas.
	 */
	private void analyzeBuildEngines(List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL, TargetServerClient httpAccess) throws TeamRepositoryException {
		String enginesURL = new StringBuilder(String.valueOf(targetRepositoryURL)).append("/resource/virtual/build/engines?profile=REDUCED").toString(); //$NON-NLS-1$
		ServerResponse response = httpAccess.performGet(enginesURL, HttpUtil.MediaType.JSON.toString());
		JSONArray enginesJSON = parseJSONArray(response.getContent());
		Set<String> engineIds = extractIds(enginesJSON);
		for (String engineId : engineIds) {
			IBuildEngine buildEngine = getBuildService().getBuildEngine(engineId);
			if (buildEngine != null) {
				if (isProtectedItemAssociatedWithProjectAreas(buildEngine, projectAreasToBeMoved)) {
					String description = NLS.bind("A build engine with id ''{0}'' already exists in the target repository.", buildEngine.getId());
					String resolution = NLS.bind("The item will be renamed to have a unique id, such as ''{0}.moved''.", buildEngine.getId());
					addReportItem(reportItems, 1, description, resolution);
				}
			}
		}
	}

	/**
	 * Creates a report item, attaches the resolution only when it is not null, and appends it to
	 * the shared list.
	 */
	private void addReportItem(List<IReportItem> reportItems, int severity, String description, String resolution) {
		IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
		reportItem.setDescription(description);
		if (resolution != null) {
			IItemResolution itemResolution = ProjectMoveAnalysisReportFactory.createItemResolution();
			itemResolution.setDescription(resolution);
			reportItem.addItemResolution(itemResolution);
		}
		reportItems.add(reportItem);
	}

	/**
	 * Expects every array element to be a JSON object; elements without an "id" are skipped, and
	 * the set drops repeated ids so each is looked up once.
	 */
	private Set<String> extractIds(JSONArray jsonArray) {
		Set<String> definitionIds = new HashSet<String>();
		for (Iterator i = jsonArray.iterator(); i.hasNext();) {
			JSONObject jsonObj = (JSONObject) i.next();
			String id = (String) jsonObj.get("id"); //$NON-NLS-1$
			if (id != null) {
				definitionIds.add(id);
			}
		}
		return definitionIds;
	}

	/**
	 * Parses the response body as a JSON array, rethrowing a read or parse failure as
	 * TeamRepositoryException so callers handle only one exception type.
	 */
	private JSONArray parseJSONArray(String content) throws TeamRepositoryException {
		try {
			return JSONArray.parse(new StringReader(content));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		return super.getItemTypesToCopy();
	}

	/**
	 * The copy iterator and the delete iterator below both use getItemTypesToCopy, so the same
	 * item types are copied and then deleted for the moved project areas.
	 */
	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		return new ItemHandleQueryIterator(getServerQueryService(), getProjectMoveHelperService(), getItemTypesToCopy(), projectAreasMoved);
	}

	public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		return new ItemsToDeleteIterator(getServerQueryService(), getItemTypesToCopy(), projectAreasMoved);
	}

	/**
	 * Each service getter looks the service up again on every call instead of caching it.
	 */
	private IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	private IProjectMoveHelperService getProjectMoveHelperService() {
		return (IProjectMoveHelperService) getService(IProjectMoveHelperService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private IAuthenticatingClientService getAuthenticatingClientService() {
		return (IAuthenticatingClientService) getService(IAuthenticatingClientService.class);
	}

	private ITeamBuildService getBuildService() {
		return (ITeamBuildService) getService(ITeamBuildService.class);
	}
}
