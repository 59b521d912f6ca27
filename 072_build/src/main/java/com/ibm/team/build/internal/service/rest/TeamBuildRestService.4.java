/*
 * Answers build REST requests for build engine status records and build results. Each request
 * arrives as a map from parameter name to an array of string values. Those values are turned into
 * item handles, the team build, item and query services are called, and the matching items or DTOs
 * are returned. A Profile taken from the parameters picks which properties are fetched or kept.
 * The static property arrays are the only state outside a call, and each method looks up its
 * services on every call.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.iterator.QueryPredicateHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IItemQueryResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TeamBuildRestService extends AbstractCrudService {

    /**
     * Property subset handed to conditionallyReduceProfile for each in-progress build's
     * definition, so that only the id and process area are kept when the profile calls for
     * reduction.
     */
    static private final String[] BUILD_DEFINITION_PROPERTIES_REDUCED = new String[] { //
            IBuildDefinition.PROPERTY_ID, //
            IBuildDefinition.PROPERTY_PROCESS_AREA //
    };

    /**
     * Property subset handed to conditionallyReduceProfile for a status record's engine; it
     * includes the id, which getBuildEngineRecords later sorts on.
     */
    static private final String[] BUILD_ENGINE_PROPERTIES_REDUCED_FOR_ENGINE_STATUS_RECORD = new String[] { //
            IBuildEngine.PROPERTY_ACTIVE, //
            IBuildEngine.PROPERTY_ID, //
            IBuildEngine.PROPERTY_PROCESS_AREA //
    };

    /**
     * Chooses how many properties are fetched; getBuildResultProperties maps COMPLETE, REQUIRED
     * and REDUCED to the complete, required and reduced build result property lists.
     */
    private enum Profile {
        COMPLETE,
        REQUIRED,
        REDUCED
    }

    private List<IItem> getBuildEngines(final Map<String, String[]> parms) throws IllegalArgumentException,
            TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        // The engines are copied into a LinkedList so the caller gets a list it can change, which
        // Arrays.asList alone would not give.
        IBuildEngine[] engines = service.getBuildEngines();
        List<IItem> items = new LinkedList<IItem>();
        items.addAll(Arrays.asList(engines));
        return items;
    }

    /**
     * Picks one of three branches. With both userId and projectAreaUUID, it reads records for the
     * process areas the named users are found in within those project areas. With only
     * projectAreaUUID, it reads records for those project areas. Otherwise it returns null.
     * Records become DTOs sorted by engine id.
     */
    private BuildEngineStatusRecordsDTO getBuildEngineRecords(final Map<String, String[]> parms)
            throws IllegalArgumentException, TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        Profile profile = getProfile(parms);

        IBuildEngineStatusRecord[] records = null;
        // Each key may carry several values; every value is handled in turn, so two
        // projectAreaUUID values give two project area handles.
        String[] projectAreaUUIDs = parms.get("projectAreaUUID");
        String[] contributorIDs = parms.get("userId");
        if (contributorIDs != null && projectAreaUUIDs != null) {
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
            IContributorService contributorService = (IContributorService) getService(IContributorService.class);
            // Only the item id is requested, both for the fetched contributors and for the process
            // areas found, because only their identity and handles are used.
            String[] properties = { IItem.ITEM_ID_PROPERTY };

            List<IProcessAreaHandle> processAreaHandlesList = new LinkedList<IProcessAreaHandle>();
            // fetch all Contributors, in order to access the underlying current process areas
            ArrayList<IContributorHandle> contributorHandles = new ArrayList();
            for (String contributorId : contributorIDs) {
                IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(contributorId);
                // User ids that resolve to no contributor are skipped instead of failing the
                // request.
                if (contributorHandle != null) {
                    contributorHandles.add(contributorHandle);
                }
            }
            IItem[] contributors = getItemService().fetchItems(
                    contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]), properties);

            for (String projAreaUuid : projectAreaUUIDs) {
                IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(projAreaUuid), null);

                // get Current Process Area for the Contributor in the mentioned Project Area
                // then add to the process area handled list
                for (IItem contributor : contributors) {
                    // Null entries in the fetched contributor array are skipped.
                    if (contributor != null) {
                        IProcessArea[] currentAreas = processService.findProcessAreas((IContributor) contributor,
                                projectAreaHandle, properties);
                        // The handle list is not deduplicated: if two users are both in team area
                        // T of project P, T's handle is added twice.
                        for (IProcessArea processArea : currentAreas) {
                            processAreaHandlesList.add((IProcessAreaHandle) processArea.getItemHandle());
                        }
                    }
                }
            }
            IProcessAreaHandle[] processAreaHandles = new IProcessAreaHandle[processAreaHandlesList.size()];
            processAreaHandlesList.toArray(processAreaHandles);
            if (processAreaHandles != null) {
                records = service.getBuildEngineStatusRecordsforProcessAreas(processAreaHandles);
            }
        } else if (projectAreaUUIDs != null) {
            List<IProjectAreaHandle> projectAreaHandlesList = new LinkedList<IProjectAreaHandle>();
            if (projectAreaUUIDs != null) {
                for (String uuid : projectAreaUUIDs) {
                    IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
                            .createItemHandle(UUID.valueOf(uuid), null);
                    projectAreaHandlesList.add(handle);
                }
            }
            IProjectAreaHandle[] projectAreaHandles = new IProjectAreaHandle[projectAreaHandlesList.size()];
            projectAreaHandlesList.toArray(projectAreaHandles);
            if (projectAreaHandles != null) {
                records = service.getBuildEngineStatusRecords(projectAreaHandles);
            }
        } else {
            // Neither parameter given, or userId given without projectAreaUUID, yields null rather
            // than an empty records DTO.
            return null;
        }

        List<BuildEngineStatusRecordDTO> engineRecordDtos = new ArrayList<BuildEngineStatusRecordDTO>();
        // A null records array leaves the list empty, so an empty but non-null DTO is returned.
        if (records != null) {
            for (IBuildEngineStatusRecord record : records) {
                BuildEngineStatusRecordDTO engineRecordDto = createBuildEngineStatusRecordDTO(record, profile);
                engineRecordDtos.add(engineRecordDto);
            }
        }

        // Orders by engine id with the collator from getCollator instead of String.compareTo;
        // every record must carry an engine for getId to be called.
        final Collator collator = getCollator();
        Collections.sort(engineRecordDtos, new Comparator<BuildEngineStatusRecordDTO>() {
            public int compare(BuildEngineStatusRecordDTO e1, BuildEngineStatusRecordDTO e2) {
                return collator.compare(e1.getBuildEngine().getId(), e2.getBuildEngine().getId());
            }
        });

        BuildEngineStatusRecordsDTO recordsDto = BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO();
        recordsDto.getEngineStatusRecords().addAll(engineRecordDtos);
        return recordsDto;
    }

    /**
     * Serves one record: the text after the "build/enginestatusrecord" prefix is read as the
     * engine's UUID, and null is returned when the build service has no record for that engine.
     */
    private BuildEngineStatusRecordDTO getBuildEngineRecord(final String relativeUri,
            final Map<String, String[]> parms) throws TeamRepositoryException {
        String uuidString = stripPrefix(relativeUri, "build/enginestatusrecord");

        UUID uuid = UUID.valueOf(uuidString);
        IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(uuid, null);

        Profile profile = getProfile(parms);
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);

        BuildEngineStatusRecordDTO engineRecordDto = null;
        IBuildEngineStatusRecord engineRecord = buildService.getBuildEngineStatusRecord(buildEngineHandle);
        if (engineRecord != null) {
            engineRecordDto = createBuildEngineStatusRecordDTO(engineRecord, profile);
        }

        return engineRecordDto;
    }

    /**
     * Copies a status record into a new DTO. Each in-progress build gets its own DTO, whose
     * definition passes through conditionallyReduceProfile while its result, activity label and
     * label are copied as they are. The engine is reduced the same way.
     */
    private BuildEngineStatusRecordDTO createBuildEngineStatusRecordDTO(IBuildEngineStatusRecord record, Profile profile)
            throws TeamRepositoryException {
        BuildEngineStatusRecordDTO engineRecordDto = BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordDTO();

        List inProgressBuildDtos = engineRecordDto.getInProgressBuilds();
        for (IInProgressBuild inProgressBuild : record.getInProgressBuilds()) {
            InProgressBuildDTO inProgressBuildsDto = BuildRestDtoFactory.eINSTANCE.createInProgressBuildDTO();

            inProgressBuildsDto.setBuildDefinition((IBuildDefinition) conditionallyReduceProfile(
                    inProgressBuild.getBuildDefinition(), BUILD_DEFINITION_PROPERTIES_REDUCED, profile));
            inProgressBuildsDto.setBuildResult(inProgressBuild.getBuildResult());
            // The status enum is sent as its toString text.
            inProgressBuildsDto.setBuildStatus(inProgressBuild.getStatus().toString());
            inProgressBuildsDto.setCurrentBuildActivityLabel(inProgressBuild.getCurrentBuildActivityLabel());
            inProgressBuildsDto.setLabel(inProgressBuild.getLabel());
            inProgressBuildDtos.add(inProgressBuildsDto);
        }
        engineRecordDto.setBuildEngine((IBuildEngine) conditionallyReduceProfile(record.getBuildEngine(),
                BUILD_ENGINE_PROPERTIES_REDUCED_FOR_ENGINE_STATUS_RECORD, profile));
        engineRecordDto.setLastContactTime(record.getLastContactTime());
        engineRecordDto.setMonitoringThresholdExceeded(record.isMonitoringThresholdExceeded());

        return engineRecordDto;
    }

    /**
     * Parameters are tried in order: uuid first, then engineUUID, then the definition selectors.
     * For example, a request with both uuid and engineUUID returns only the results named by uuid.
     */
    private List<IItem> getBuildResults(final Map<String, String[]> parms) throws IllegalArgumentException,
            TeamRepositoryException {
        Profile profile = getProfile(parms);
        String[] buildResultProperties = getBuildResultProperties(profile);

        List<IItem> items = new ArrayList<IItem>();
        List<IBuildResultHandle> resultHandles = getBuildResultHandles(parms);
        String[] engineUUIDs = parms.get("engineUUID");
        if (resultHandles.size() > 0) {
            IItem buildResults[] = getItemService().fetchItems(
                    resultHandles.toArray(new IBuildResultHandle[resultHandles.size()]), buildResultProperties);
            for (IItem buildResult : buildResults) {
                // Null entries from fetchItems are dropped, so the list can be shorter than the
                // number of uuid values.
                if (buildResult != null)
                    items.add(buildResult);
            }
            return items;
        } else if (engineUUIDs != null) {
            IBuildEngineHandle handle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(engineUUIDs[0]), null);
            IItem[] buildResults = getBuildResultsForBuildEngine(handle, buildResultProperties);
            for (IItem buildResult : buildResults) {
                if (buildResult != null)
                    items.add(buildResult);
            }
            return items;
        } else {
            // Throws UnsupportedOperationException when no definition, definitionUUID,
            // projectAreaUUID or teamAreaUUID value is present.
            List<IBuildDefinitionHandle> definitionHandles = getBuildDefinitionHandlesForResultsQuery(parms);
            int maxItemCount = getMaxItemCount(parms);
            // If the selectors resolve to no definitions, for example a definition id that does
            // not exist, an empty list is returned without querying.
            if (!definitionHandles.isEmpty()) {
                IBuildResult buildResults[] = getBuildResultsForBuildDefinitions(
                        definitionHandles.toArray(new IBuildDefinitionHandle[definitionHandles.size()]),
                        buildResultProperties, maxItemCount);
                items.addAll(Arrays.asList(buildResults));
            }
            return items;
        }
    }

    private String[] getBuildResultProperties(Profile profile) {
        // COMPLETE, and any value not matched below, keeps the complete property list.
        String[] properties = IBuildResult.PROPERTIES_COMPLETE;
        switch (profile) {
        case REQUIRED:
            properties = IBuildResult.PROPERTIES_REQUIRED;
            break;
        case REDUCED:
            properties = BUILD_RESULT_PROPERTIES_REDUCED;
            break;
        default:
            break;
        }
        return properties;
    }

    /**
     * Reads "max": "25" gives 25, while "0", "-3", "abc", two max values or no max all give
     * Integer.MAX_VALUE, meaning no cap.
     */
    private int getMaxItemCount(Map<String, String[]> parms) {
        String[] max = parms.get("max");
        if (max != null && max.length == 1) {
            try {
                int n = Integer.parseInt(max[0]);
                return n > 0 ? n : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                // We specifically ignore parsing errors here as max is an optional argument
                return Integer.MAX_VALUE;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Queries build results whose definition is any of the given handles, newest modified first,
     * and lets the query helper cap the count at maxItemCount.
     */
    private IBuildResult[] getBuildResultsForBuildDefinitions(IBuildDefinitionHandle[] buildDefinitionHandles,
            String[] properties, int maxItemCount) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinitionHandles", buildDefinitionHandles);
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles);
        ValidationHelper.validateNotNullElements("properties", properties);

        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        // Read access is checked before any query runs, so a caller without access gets the
        // service's failure and no data.
        service.assertReadAccess();

        QueryHelper helper = queryHelper();

        BaseBuildResultQueryModel.BuildResultQueryModel queryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // One handle argument is made per definition handle; the handles array is later passed as
        // the values, so its order must match these arguments.
        IItemHandleInputArg[] inputArgs = new IItemHandleInputArg[buildDefinitionHandles.length];
        for (int i = 0; i < buildDefinitionHandles.length; i++) {
            inputArgs[i] = query.newItemHandleArg();
        }
        query.filter(queryModel.buildDefinition()._in(inputArgs));
        query.orderByDsc(queryModel.modified());

        IItem[] items = helper.queryItems(query, buildDefinitionHandles, properties, maxItemCount);
        IBuildResult[] buildResults = new IBuildResult[items.length];
        // An element-wise copy gives an array whose runtime type is IBuildResult[], which a cast
        // of the IItem[] would not guarantee.
        System.arraycopy(items, 0, buildResults, 0, items.length);
        return buildResults;
    }

    /**
     * Finds result handles through the build service's search criteria for one engine, then
     * fetches those items with the requested properties. Only the handles in the returned query
     * page are fetched.
     */
    private IItem[] getBuildResultsForBuildEngine(IBuildEngineHandle buildEngineHandle, String[] properties)
            throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildEngineHandles", buildEngineHandle);
        ValidationHelper.validateNotNullElements("properties", properties);

        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultSearchCriteria criteria = IBuildResultSearchCriteria.BUILDER.forEngine(buildEngineHandle);
        IItemQueryPage queryPage = service.getQueryPageForBuildResultsFromBuildQueryCriteria(criteria);
        IBuildResultHandle[] resultHandles = (IBuildResultHandle[]) queryPage.getItemHandles().toArray(
                new IBuildResultHandle[queryPage.getSize()]);
        return getItemService().fetchItems(resultHandles, properties);
    }

    private QueryHelper queryHelper() {
        // A new helper is made on each call, built on the current query and item services.
        return new QueryHelper(getQueryService(), getItemService());
    }

    /**
     * Turns each uuid value into a build result handle in the given order, without removing
     * duplicates; with no uuid values the list is empty.
     */
    private List<IBuildResultHandle> getBuildResultHandles(Map<String, String[]> parms) {
        List<IBuildResultHandle> resultHandles = new LinkedList<IBuildResultHandle>();
        String[] uuids = parms.get("uuid");
        if (uuids != null) {
            for (String uuid : uuids) {
                IBuildResultHandle handle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
                        UUID.valueOf(uuid), null);
                resultHandles.add(handle);
            }
        }
        return resultHandles;
    }

    /**
     * Gathers definition handles from definition ids resolved by the service, from definitionUUID
     * values, and from every definition in the given project or team areas. The flag records
     * whether any selector value was present, even one that resolves to nothing. Only when none
     * was present is an error thrown.
     */
    private List<IBuildDefinitionHandle> getBuildDefinitionHandlesForResultsQuery(Map<String, String[]> parms)
            throws TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);

        List<IBuildDefinitionHandle> definitionHandles = new LinkedList<IBuildDefinitionHandle>();
        boolean valid = false;

        String[] definitionIds = parms.get("definition");
        if (definitionIds != null) {
            for (String definitionId : definitionIds) {
                IBuildDefinition definition = service.getBuildDefinition(definitionId);
                // Unknown ids are skipped, but the flag is still set, so such a request returns an
                // empty list instead of an error.
                if (definition != null)
                    definitionHandles.add(definition);
                valid = true;
            }
        }

        String[] definitionUUIDs = parms.get("definitionUUID");
        if (definitionUUIDs != null) {
            for (String uuid : definitionUUIDs) {
                IBuildDefinitionHandle handle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(uuid), null);
                definitionHandles.add(handle);
                valid = true;
            }
        }

        String[] projectAreaUUIDs = parms.get("projectAreaUUID");
        String[] teamAreaUUIDs = parms.get("teamAreaUUID");
        boolean includeChildTeamAreas = getIncludeChildTeamAreas(parms);
        if (projectAreaUUIDs != null || teamAreaUUIDs != null) {
            // Used as a set: each area handle is mapped to itself and only the keys are read
            // later, so an area reached both directly and through child expansion is queried once.
            ItemHandleAwareHashMap<IProcessAreaHandle, IProcessAreaHandle> processAreaHandles = new ItemHandleAwareHashMap<IProcessAreaHandle, IProcessAreaHandle>();
            if (projectAreaUUIDs != null) {
                for (String uuid : projectAreaUUIDs) {
                    IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                            UUID.valueOf(uuid), null);
                    processAreaHandles.put(handle, handle);
                    valid = true;
                    // For a project area the children come from getAllTeamAreas; for a team area,
                    // further down, they come from getAllChildTeamAreas.
                    if (includeChildTeamAreas) {
                        List<ITeamAreaHandle> children = getAllTeamAreas(handle);
                        for (ITeamAreaHandle child : children) {
                            processAreaHandles.put(child, child);
                        }
                    }
                }
            }
            if (teamAreaUUIDs != null) {
                for (String uuid : teamAreaUUIDs) {
                    ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
                            UUID.valueOf(uuid), null);
                    processAreaHandles.put(handle, handle);
                    valid = true;
                    if (includeChildTeamAreas) {
                        List<ITeamAreaHandle> children = getAllChildTeamAreas(handle);
                        for (ITeamAreaHandle child : children) {
                            processAreaHandles.put(child, child);
                        }
                    }
                }
            }
            // Every collected process area goes into a single definition query, and the resulting
            // handles are appended after any handles found by id or UUID.
            IBuildDefinitionHandle[] handles = getBuildDefinitionHandles(processAreaHandles
                    .keySet().toArray(new IProcessAreaHandle[processAreaHandles.size()]));
            definitionHandles.addAll(Arrays.asList(handles));
        }

        // The message lists engineUUID too, although that parameter is handled by getBuildResults
        // before this method is reached.
        if (!valid) {
            throw new UnsupportedOperationException(NLS.bind(
                    Messages.getClientString("TeamBuildRestService.2"), "definition", new Object[] {
                            "definitionUUID", "projectAreaUUID", "teamAreaUUID", "engineUUID" }));
        }
        return definitionHandles;
    }

    /**
     * Returns handles of build definitions whose process area is any of the given areas. An empty
     * input returns an empty array without running a query.
     */
    private IBuildDefinitionHandle[] getBuildDefinitionHandles(IProcessAreaHandle[] processAreaHandles)
            throws TeamRepositoryException {
        List<IBuildDefinitionHandle> buildDefinitionHandles = new LinkedList<IBuildDefinitionHandle>();
        if (processAreaHandles.length > 0) {
            BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefinitionQueryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);

            // The predicate helper fills this list with the argument values that match its
            // predicate, and they are passed to the query in that order.
            List<Object> parms = new ArrayList<Object>(processAreaHandles.length);
            IPredicate filter = QueryPredicateHelper.getProcessAreaInPredicate(query,
                    buildDefinitionQueryModel.processArea(), processAreaHandles, parms);
            query.filter(filter);

            IItemQueryResult queryResult = getQueryService().queryItems(query, parms.toArray());
            buildDefinitionHandles = new LinkedList<IBuildDefinitionHandle>(queryResult.toList());
        }
        return buildDefinitionHandles.toArray(new IBuildDefinitionHandle[buildDefinitionHandles.size()]);
    }

    private boolean getIncludeChildTeamAreas(Map<String, String[]> parms) {
        return getBoolean(parms, "includeChildTeamAreas", false);
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any case, so "yes" gives false. An absent name,
     * or a name with more than one value, gives the default.
     */
    private boolean getBoolean(Map<String, String[]> parms, String name, boolean defaultValue) {
        String[] values = parms.get(name);
        if (values != null && values.length == 1) {
            return Boolean.parseBoolean(values[0]);
        }
        return defaultValue;
    }

}
