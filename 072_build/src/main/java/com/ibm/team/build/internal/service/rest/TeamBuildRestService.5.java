/*
 * Serves build REST requests by turning request parameter maps into build-result queries and
 * converting the resulting records into DTOs. A "profile" parameter chooses whether dependent
 * items such as the definition, engine, requestor and requests are copied whole or re-fetched with
 * only the short property lists held in the constant arrays. Queue results come either as query
 * pages, which are fetched one after another through the query service, or as a query result that
 * is iterated and then closed. Contributions and activities of one build result are looked up by
 * id, and create or update calls are routed by the runtime type of the incoming item or DTO.
 */
package com.ibm.team.build.internal.service.rest;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.model.BuildFolder;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.impl.BuildResultContributionImpl;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildItemsToMoveDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ItemHandleImpl;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamBuildRestService extends AbstractCrudService {

    /**
     * Property lists passed to fetchItem when the REDUCED profile applies. For example, a
     * requestor is then re-fetched with only its email address, name and user id.
     */
    private static final String[] BUILD_DEFINITION_PROPERTIES_REDUCED = {IBuildDefinition.PROPERTY_ID,
            IBuildDefinition.PROPERTY_PROCESS_AREA};
    private static final String[] BUILD_ENGINE_PROPERTIES_REDUCED_FOR_BUILD_RESULT = {IBuildEngine.PROPERTY_ID};
    private static final String[] CONTRIBUTOR_PROPERTIES_REDUCED = {IContributor.EMAIL_ADDRESS_PROPERTY,
            IContributor.NAME_PROPERTY, IContributor.USERID_PROPERTY};
    private static final String[] BUILD_REQUEST_PROPERTIES_REDUCED = {IBuildRequest.PROPERTY_BUILD_ACTION,
            IBuildRequest.PROPERTY_CREATED};
    private static final String[] BUILD_AVERAGE_DATA_PROPERTIES_REDUCED = {IBuildAverageData.PROPERTY_AVERAGE_ACTIVITY_COUNT,
            IBuildAverageData.PROPERTY_AVERAGE_BUILD_TIME_TAKEN};

    /**
     * Chosen per request by getProfile. Within copyInto only REDUCED changes the dependent items;
     * COMPLETE and REQUIRED both pass them through as the record holds them, though the profile is
     * also handed to getBuildResultProperties.
     */
    private enum Profile {
        // complete is the default
        COMPLETE,
        /**
         * Has no special handling in the code here apart from being passed on to
         * getBuildResultProperties.
         */
        REQUIRED,
        // reduced fetches only the listed properties of the dependent items
        REDUCED,
    }

    /**
     * Returns the parameter only when it has exactly one value. A missing name, an empty array or
     * a repeated parameter such as profile=REDUCED&profile=COMPLETE all yield def.
     */
    private String getString(Map<String, String[]> parms, String name, String def) {
        String[] values = parms.get(name);
        if(values != null && values.length == 1)
            return values[0];
        return def;
    }

    private Profile getProfile(Map<String, String[]> parms) {
        // use complete if not specified
        Profile profile = Profile.COMPLETE;

        String profileName = getString(parms, "profile", null); //$NON-NLS-1$
        if(profileName != null) {
            try {
                // Enum valueOf is case-sensitive, so "reduced" is not matched and the request
                // keeps COMPLETE.
                profile = Profile.valueOf(profileName);
            } catch(IllegalArgumentException e) {
                // an unknown profile name falls back to the default
            }
        }
        return profile;
    }

    private List<ITeamAreaHandle> getAllTeamAreas(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        // Fetches the complete project area and returns its team-area list as that item provides
        // it.
        IProjectArea projectArea = (IProjectArea) getItemService().fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
        return projectArea.getTeamAreas();
    }

    private List<ITeamAreaHandle> getAllChildTeamAreas(ITeamAreaHandle teamAreaHandle) throws TeamRepositoryException {
        // The team area is fetched only to reach its project area, because the hierarchy used to
        // find the children belongs to the project area.
        ITeamArea teamArea = (ITeamArea) getItemService().fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
        IProjectArea projectArea = (IProjectArea) getItemService().fetchItem(teamArea.getProjectArea(), IRepositoryItemService.COMPLETE);
        List<ITeamAreaHandle> returnChildTeamAreaHandles = new ArrayList<ITeamAreaHandle>();
        getAllChildTeamAreas(projectArea, teamAreaHandle, returnChildTeamAreaHandles);
        return returnChildTeamAreaHandles;
    }

    /**
     * Collects every descendant depth-first, but never the starting team area itself. Each level's
     * children are added before recursing into them. For example, if A has children B and C, and B
     * has child D, then starting from A the list holds B and C (in the set's order) followed by D.
     */
    private void getAllChildTeamAreas(IProjectArea projectArea, ITeamAreaHandle teamAreaHandle, List<ITeamAreaHandle> returnChildTeamAreaHandles) {
        Set<ITeamAreaHandle> allChildTeamAreaHandles = projectArea.getTeamAreaHierarchy().getChildren(teamAreaHandle);
        returnChildTeamAreaHandles.addAll(allChildTeamAreaHandles);

        for (ITeamAreaHandle childTeamAreaHandle : allChildTeamAreaHandles) {
            getAllChildTeamAreas(projectArea, childTeamAreaHandle, returnChildTeamAreaHandles);
        }
    }

    /*********************************************************************
     * build result support
     *********************************************************************/

    /**
     * Gets the build result records for this request.
     * @param parms The parameters
     * @return the build result records
     * @throws IllegalArgumentException if there was an issue with the parameters
     * @throws TeamRepositoryException if there was an error issuing this request
     */
    private List<BuildResultRecordDTO> getBuildResultRecords(Map<String, String[]> parms) throws IllegalArgumentException, TeamRepositoryException {
        Profile profile = getProfile(parms);
        String[] props = getBuildResultProperties(profile);
        List<IItem> items = getBuildResults(parms);

        // The typed toArray throws ArrayStoreException if getBuildResults returns an item that is
        // not a build result handle.
        IBuildResultHandle[] resultHandles = items.toArray(new IBuildResultHandle[items.size()]);
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        // Fetches all records in one batch call. Null records are skipped below, so the returned
        // list can be shorter than the list of items.
        IBuildResultRecord[] records = buildService.getBuildResultRecordsForBuildResults(resultHandles, props);
        List<BuildResultRecordDTO> recordDTOs = new ArrayList<BuildResultRecordDTO>(records.length);
        for(IBuildResultRecord record:records) {
            if (record != null) {
                BuildResultRecordDTO dto = createBuildResultRecordDTO(record, profile);
                recordDTOs.add(dto);
            }
        }

        return recordDTOs;
    }

    /**
     * Gets the build queue for the parameters specified.
     * @param parms
     * @return The build results in the queue for this project area or engine
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private List<BuildResultRecordDTO> getBuildQueue(Map<String, String[]> parms) throws IllegalArgumentException, TeamRepositoryException {
        // projectAreaUUID wins over engineUUID when both are given. Each parameter must carry
        // exactly one value, and if neither qualifies the request is rejected with
        // UnsupportedOperationException.
        String[] projectAreaUUIDs = parms.get("projectAreaUUID");
        if (projectAreaUUIDs != null && projectAreaUUIDs.length == 1) {
            return getBuildQueueForProjectArea(projectAreaUUIDs[0], parms);
        }

        String[] engineUUIDs = parms.get("engineUUID");
        if (engineUUIDs != null && engineUUIDs.length == 1) {
            return getBuildQueueForBuildEngine(engineUUIDs[0], parms);
        }

        throw new UnsupportedOperationException();
    }

    /**
     * @param projectAreaUUID
     * @param parms
     * @return the not started and in progress build results of the project area
     * @throws TeamRepositoryException
     */
    private List<BuildResultRecordDTO> getBuildQueueForProjectArea(String projectAreaUUID, Map<String, String[]> parms)
            throws TeamRepositoryException {
        // The handle is built from the parsed UUID alone, with no state id. UUID.valueOf is given
        // the raw parameter text.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID),
                null);

        // The project-area queue covers both waiting and running builds, while the engine queue
        // below covers running builds only.
        String[] states = new String[2];
        states[0] = BuildState.NOT_STARTED.toString();
        states[1] = BuildState.IN_PROGRESS.toString();

        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IItemQueryPage itemQueryPage = buildService.getQueryPageForBuildResultsForProjectArea(projectAreaHandle, states);

        return getBuildResultRecords(itemQueryPage, parms);
    }

    /**
     * @param buildEngineUUID
     * @param parms
     * @return the in progress build results handled by the engine, newest first
     * @throws TeamRepositoryException
     */
    private List<BuildResultRecordDTO> getBuildQueueForBuildEngine(String buildEngineUUID, Map<String, String[]> parms)
            throws TeamRepositoryException {
        IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(buildEngineUUID),
                null);

        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // Matches results in progress whose handler equals the single positional item-handle
        // argument bound through args[0].
        IPredicate buildStatePredicate = queryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        IPredicate handlerPredicate = queryModel.handler()._eq(query.newItemHandleArg());
        query.filter(buildStatePredicate._and(handlerPredicate));
        // Descending start time puts the newest running build first.
        query.orderByDsc(queryModel.buildStartTime());
        Object[] args = new Object[1];
        args[0] = buildEngineHandle;
        // Runs the query through the query service and returns a result that is walked and closed
        // by the IItemQueryResult overload of getBuildResultRecords.
        IItemQueryResult result = getQueryService().queryItems(query, args);
        return getBuildResultRecords(result, parms);
    }

    private List<BuildResultRecordDTO> getBuildResultRecords(IItemQueryPage itemQueryPage, Map<String, String[]> parms)
            throws TeamRepositoryException {
        Profile profile = getProfile(parms);
        String[] props = getBuildResultProperties(profile);
        List<BuildResultRecordDTO> recordDTOs = new LinkedList<BuildResultRecordDTO>();
        // Processes one page per pass and fetches every record on that page in a single service
        // call. The next page is requested with the query token, the page's next start position
        // and the same page size, and the loop ends at the first page reporting no next page.
        while (true) {
            // getSize only sizes the target array. toArray allocates a fresh array if the handle
            // list is larger.
            IBuildResultHandle[] handles = (IBuildResultHandle[]) itemQueryPage.getItemHandles().toArray(
                    new IBuildResultHandle[itemQueryPage.getSize()]);

            ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
            IBuildResultRecord[] buildResultRecords = buildService.getBuildResultRecordsForBuildResults(handles, props);
            for (IBuildResultRecord buildResultRecord : buildResultRecords) {
                if (buildResultRecord != null) {
                    BuildResultRecordDTO recordDTO = createBuildResultRecordDTO(buildResultRecord, profile);
                    recordDTOs.add(recordDTO);
                }
            }

            if (!itemQueryPage.hasNext()) {
                break;
            }

            int startPosition = itemQueryPage.getNextStartPosition();
            int pageSize = itemQueryPage.getSize();
            IQueryService queryService = (IQueryService) getService(IQueryService.class);
            // Each fetched page replaces the previous one, so hasNext is checked on the newest
            // page in the next pass.
            itemQueryPage = (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), startPosition, pageSize);
        }

        return recordDTOs;
    }

    /**
     * Unlike the paged overload, this one fetches each record with its own service call, one
     * handle at a time.
     */
    private List<BuildResultRecordDTO> getBuildResultRecords(IItemQueryResult result, Map<String, String[]> parms)
            throws TeamRepositoryException {
        Profile profile = getProfile(parms);
        String[] props = getBuildResultProperties(profile);

        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        try {
            List<BuildResultRecordDTO> recordDTOs = new LinkedList<BuildResultRecordDTO>();
            while (result.hasNext()) {
                IBuildResultHandle buildResultHandle = (IBuildResultHandle) result.nextHandle();
                IBuildResultRecord buildResultRecord = buildService.getBuildResultRecord(buildResultHandle, props);
                if (buildResultRecord != null) {
                    BuildResultRecordDTO recordDTO = createBuildResultRecordDTO(buildResultRecord, profile);
                    recordDTOs.add(recordDTO);
                }
            }

            return recordDTOs;
        } finally {
            // Closes the query result even when fetching or converting a record throws.
            result.close();
        }

    }

    private BuildResultRecordDTO createBuildResultRecordDTO(IBuildResultRecord record, Profile profile) throws TeamRepositoryException {
        BuildResultRecordDTO dto = BuildRestDtoFactory.eINSTANCE.createBuildResultRecordDTO();
        copyInto(record, dto, profile);
        return dto;
    }

    /**
     * Each dependent item goes through conditionallyReduceProfile with its own property list. The
     * build result, project area, counts, percentage and timestamp are copied as they are in every
     * profile.
     */
    private void copyInto(IBuildResultRecord record, BuildResultRecordDTO dto, Profile profile) throws TeamRepositoryException {
        dto.setBuildDefinition((IBuildDefinition)conditionallyReduceProfile(record.getBuildDefinition(), BUILD_DEFINITION_PROPERTIES_REDUCED, profile));
        dto.setBuildEngine((IBuildEngine)conditionallyReduceProfile(record.getBuildEngine(), BUILD_ENGINE_PROPERTIES_REDUCED_FOR_BUILD_RESULT, profile));
        dto.setScheduledBuild(record.isScheduledBuild());
        dto.setRequestor((IContributor)conditionallyReduceProfile(record.getRequestor(), CONTRIBUTOR_PROPERTIES_REDUCED, profile));
        IBuildRequest[] reqests = record.getBuildRequests();
        for(IBuildRequest buildRequest : reqests) {
            buildRequest = (IBuildRequest)conditionallyReduceProfile(buildRequest, BUILD_REQUEST_PROPERTIES_REDUCED, profile);
            // A null request stays null after reduction and is left out of the DTO.
            if(buildRequest != null)
                dto.getBuildRequests().add(buildRequest);
        }
        dto.setBuildResult(record.getBuildResult());
        dto.setBuildAverageData((IBuildAverageData)conditionallyReduceProfile(record.getBuildAverageData(), BUILD_AVERAGE_DATA_PROPERTIES_REDUCED, profile));
        dto.setBuildCount(record.getBuildCount());
        dto.setAbandoner((IContributor)conditionallyReduceProfile(record.getAbandoner(), CONTRIBUTOR_PROPERTIES_REDUCED, profile));
        dto.setPercentComplete(record.getPercentComplete());

        // Activities are added one at a time from a copy of the record's list.
        List<IBuildActivity> currentBuildActivities = new ArrayList<IBuildActivity>(record.getCurrentBuildActivities());
        for (IBuildActivity currentBuildActivity : currentBuildActivities) {
            dto.getCurrentBuildActivities().add(currentBuildActivity);
        }

        dto.setProjectArea(record.getProjectArea());
        dto.setLastModified(record.getLastModified());
    }

    /**
     * Re-fetches only a non-null item under REDUCED, reading just the given properties. If the
     * reduced fetch reports the item as not found, the full item from the record is returned
     * instead. Any other repository exception propagates to the caller.
     */
    private IItem conditionallyReduceProfile(IItem item, String[] propertyNames, Profile profile) throws TeamRepositoryException {
        if(item != null && profile == Profile.REDUCED) {
            try {
                item = getItemService().fetchItem(item, propertyNames);
            } catch(ItemNotFoundException e) {
                // just return the item itself overriding the reduction
            }
        }
        return item;
    }

    /*********************************************************************
     * build result extension support
     *********************************************************************/
    private BuildResultContributionDTO getBuildContribution(String buildResultUUID, String contributionId) throws TeamRepositoryException {
        // Reads the complete build result to reach its contributions container, then reads that
        // container completely before scanning it.
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);

        BuildResult buildResult = (BuildResult)getItemService().fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
        IBuildResultContributionsHandle contributions = buildResult.getBuildResultContributions();
        BuildResultContributions buildResultContributions = (BuildResultContributions)getItemService().fetchItem(contributions, IRepositoryItemService.COMPLETE);

        for(Object contribution : buildResultContributions.getContributions()) {
            // check the id and if matches, return this contribution
            BuildResultContribution brContribution = (BuildResultContribution)contribution;
            // The first contribution whose helper id equals contributionId wins. A null
            // contributionId never matches, because equals(null) returns false.
            if(getHelperId(brContribution).equals(contributionId)) {
                return createContributionDTO(buildResultHandle, brContribution);
            }
        }

        // The message is bound with the REST-style path of the missing contribution, e.g.
        // build/result/<uuid>/contribution/<id>.
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), "build/result/" + buildResultUUID + "/contribution/" + contributionId, new Object[] {})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }


    /*********************************************************************
     * build activity support
     *********************************************************************/
    private BuildActivityDTO getBuildActivity(String buildResultUUID, String buildActivityId) throws TeamRepositoryException {
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildActivity[] buildActivities = buildService.getBuildActivities(buildResultHandle);
        // All activities of the result are fetched and keyed by id through BuildActivityHelper,
        // and the requested id is then looked up in that map.
        Map<String, IBuildActivity> buildActivityMap = BuildActivityHelper.mapActivities(Arrays.asList(buildActivities));
        IBuildActivity buildActivity = buildActivityMap.get(buildActivityId);
        if (buildActivity != null) {
            // The second argument of createBuildActivityDTO is passed as null here.
            return createBuildActivityDTO(buildActivity, null, buildResultUUID);
        }

        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), "build/result/" + buildResultUUID + "/activity/" + buildActivityId, new Object[] {})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /*********************************************************************
     * build contribution content support
     *********************************************************************/
    private BuildResultContributionContentDTO getBuildContributionContent(String buildResultUUID, String contributionId, String fileName) throws TeamRepositoryException {
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
        BuildResult brItem = (BuildResult)getItemService().fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
        IBuildResultContributionsHandle contributions = brItem.getBuildResultContributions();
        BuildResultContributions buildResultContributions = (BuildResultContributions)getItemService().fetchItem(contributions, IRepositoryItemService.COMPLETE);

        for(Object contribution: buildResultContributions.getContributions()) {
            // check the id and if matches, return this contribution
            BuildResultContribution brContribution = (BuildResultContribution)contribution;
            // A contribution with the right id but a different file name, or with no extended
            // data, does not end the search. The scan continues, and if nothing else matches the
            // not-found exception below is thrown.
            if(getHelperId(brContribution).equals(contributionId)) {
                String name = brContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                // The file name comparison uses equals, so it is exact and case-sensitive.
                if(name != null && name.equals(fileName) && brContribution.getExtendedContributionData() != null) {
                    return createContributionContentDTO(buildResultHandle, brContribution, fileName);
                }
            }
        }

        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), "build/result/" + buildResultUUID + "/contribution/" + contributionId + "/" + fileName, new Object[] {})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * The content DTO wraps a contribution DTO built the same way as the one returned by
     * getBuildContribution.
     */
    private BuildResultContributionContentDTO createContributionContentDTO(IBuildResultHandle buildResultHandle, BuildResultContribution brContribution, String fileName) {
        BuildResultContributionDTO contributionDTO = createContributionDTO(buildResultHandle, brContribution);
        BuildResultContributionContentDTO contentDTO = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionContentDTO();
        contentDTO.setContributionDTO(contributionDTO);
        return contentDTO;
    }

    private BuildResultContributionDTO createContributionDTO(IBuildResultHandle buildResultHandle, BuildResultContribution brContribution) {
        BuildResultContributionDTO contributionDTO = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
        // The same item id of the build result is used both for the DTO field and as the UUID
        // segment of the content URI.
        contributionDTO.setBuildResultItemId(getItemId(buildResultHandle));
        String contributionUri = getContentUri(getItemId(buildResultHandle), brContribution);
        contributionDTO.setContentUri(contributionUri);
        // The casts require the contribution to be a BuildResultContributionImpl whose eContainer
        // is an ItemHandleImpl. Any other type throws ClassCastException.
        ItemHandleImpl contributionHandle = (ItemHandleImpl)((BuildResultContributionImpl)brContribution).eContainer();
		// The container's immutable flag is cleared before the contribution is attached to the DTO
		// on the next statement.
		contributionHandle.setImmutable(false);

		contributionDTO.setContribution(brContribution);

        return contributionDTO;
    }

	/**
	 * Without a file-name property the URI is the empty string. For example, result U, helper id
	 * "log" and file "out.txt" give resource/virtual/build/result/U/contribution/log/out.txt.
	 */
	private String getContentUri(String buildResultUuid, BuildResultContribution brContribution) {
		String contentUri = ""; //$NON-NLS-1$
		String fileName = brContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		if(fileName != null) {
			contentUri = "resource/virtual/build/result/" + buildResultUuid + "/contribution/" + getHelperId(brContribution) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "/" + fileName; //$NON-NLS-1$
		}
		return contentUri;
	}

	/**
	 * Only build folders can be created. Any other item type gets UnsupportedOperationException
	 * naming that item type.
	 */
	@Override
	public IItemHandle createItem(IItem item, Map<String, String[]> parms)throws TeamRepositoryException
	{
		if(item instanceof BuildFolder)
		{
			ITeamBuildService buildService = (ITeamBuildService)getService(ITeamBuildService.class);
			
			((BuildFolder)item).setItemId(UUID.generate());	
			((BuildFolder)item).setStateId(null);
			((BuildFolder)item).setPredecessor(null);
			
			IItemsResponse resp = buildService.save((IBuildFolder)item);
			// The handle returned to the caller is the first client item in the save response.
			IItemHandle returnedFolder = resp.getFirstClientItem();
			return returnedFolder;
		}
		throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.3"), item.getItemType().getName(), new Object[] {})); //$NON-NLS-1$
	}	

	@Override
    public IVirtual updateVirtual(Location location, IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
        // Segments index the virtual path. The engine-status branch reads segments[2], so at least
        // three segments are needed there, and the move branch needs exactly four segments with
        // "move" as the last one.
        String[] segments = getVirtualPathSegments();

        // Branches are tried in order and the first matching DTO type decides the handler. A move
        // DTO on a path not ending in "move" falls through to the exception.
        if(item instanceof BuildStateDTO)
            return updateBuildState((BuildStateDTO)item, segments);
        else if(item instanceof BuildActivityDTO)
            return updateBuildActivity((BuildActivityDTO)item, segments);
        else if(item instanceof BuildResultPruningPolicyDTO)
            return updateBuildResultPruningPolicy((BuildResultPruningPolicyDTO)item, segments);
        else if (item instanceof BuildEngineStatusRecordsDTO)
            return addSupportingEngines(segments[2], item, parms);
        else if (item instanceof BuildItemsToMoveDTO && segments.length == 4 && "move".equals(segments[3]))
        	return moveBuildItems(segments, (BuildItemsToMoveDTO)item, parms);

        // The message names the virtual type of the DTO that no branch accepted.
        throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.4"), item.getVirtualType().getName(), new Object[] {})); //$NON-NLS-1$
    }
}
