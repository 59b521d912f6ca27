/*
 * Answers REST requests about build items: it checks whether a build request can run, resolves
 * build-folder paths into a folder, its children or its ancestors, moves items between folders,
 * reports incoming changes, and turns build schedules into DTOs with time zone names. Each method
 * gets the services it needs through getService on each call, so no state is kept between
 * requests. Yes-or-no checks run a count query through IServerQueryService and test whether the
 * first row is above zero. The rest of the work is done by ITeamBuildService or
 * ITeamBuildScmService, and their results are copied into DTOs from BuildRestDtoFactory.
 */
package com.ibm.team.build.internal.service.rest;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.BuildScheduleHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.common.rest.dto.BuildItemNamePairDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildItemsToMoveDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildScheduleRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildScheduleRecordEntryDTO;
import com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO;
import com.ibm.team.build.internal.common.rest.dto.TimeZoneDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Build REST service.
 */
public class TeamBuildRestService extends AbstractCrudService {

	private enum Profile {
		COMPLETE, REQUIRED, REDUCED;
	}

	/**
	 * Outcome of requestBuildChecking, stored in the DTO as the constant's name through the
	 * default enum toString.
	 */
	private enum RequestCheckingResult {
		ERROR, WARNING, SUCCESS;
	}

    /**
     * Runs its checks from most to least severe and adds one code for each check that fails. The
     * three engine checks form an else-if chain, so at most one engine code is added, and the
     * first failure ends the chain. For example, say a definition has an active engine that
     * processes requests but none that responds, and a build of it is already running. The chain
     * adds ENGINES_NOT_PROCESSING and sets WARNING. The queue check then adds
     * BUILD_ALREADY_IN_PROGRESS, and the result stays WARNING with two codes.
     */
    private  BuildRequestCheckingResultDTO requestBuildChecking(
        IBuildDefinition buildDefinition, boolean isPersonalBuild) throws TeamRepositoryException {

        BuildRequestCheckingResultDTO checkingDTO = BuildRestDtoFactory.eINSTANCE.createBuildRequestCheckingResultDTO();
        List<String> errorCodes = checkingDTO.getErrorCodes();
        // Adds and removes a placeholder entry, leaving the list unchanged
        errorCodes.add("");
        errorCodes.remove("");

        checkingDTO.setBuildDefinitionItemId(getItemId(buildDefinition));
        RequestCheckingResult result = RequestCheckingResult.SUCCESS;

        if (!isDefinitionSupported(buildDefinition)) {
            result = RequestCheckingResult.ERROR;
            errorCodes.add("NO_SUPPORT_ENGINES");
        } else if (!anyEnginesSupportingRequests(buildDefinition)) {
            result = RequestCheckingResult.ERROR;
            errorCodes.add("NO_ENGINES_SUPPORT_REQUESTS");
        } else if (!anyResponsiveEngines(buildDefinition)) {
            result = RequestCheckingResult.WARNING;
            errorCodes.add("ENGINES_NOT_PROCESSING");
        }

        // The queue checks run only when no engine ERROR was found and the build is not personal.
        // They can only turn SUCCESS into WARNING, never into ERROR.
        if (result != RequestCheckingResult.ERROR && !isPersonalBuild) {
            boolean inProgress = isBuildInState(BuildState.IN_PROGRESS, buildDefinition);
            boolean pendingRequest = false;
            if (inProgress) {
                result = RequestCheckingResult.WARNING;
                errorCodes.add("BUILD_ALREADY_IN_PROGRESS");
            } else {
                // The NOT_STARTED query runs only when nothing is in progress, so at most one of
                // the two queue codes is ever added.
                pendingRequest = isBuildInState(BuildState.NOT_STARTED, buildDefinition);
                if (pendingRequest) {
                    result = RequestCheckingResult.WARNING;
                    errorCodes.add("REQUEST_ALREADY_IN_QUEUE");
                }
            }
        }

        // Stores the enum constant name, for example "WARNING", rather than a localized message.
        checkingDTO.setCheckingResult(result.toString());
        return checkingDTO;
    }

    /**
     * Counts active build engines whose supported definitions include this definition's item id.
     * It returns true when that count is above zero, and a result with no row is treated as zero.
     */
    private boolean isDefinitionSupported(IBuildDefinition buildDefinition)
            throws TeamRepositoryException {
        IBaseBuildEngineQueryModel.IBuildEngineQueryModel buildEngineQueryModel = IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(buildEngineQueryModel);
        query.filter(buildEngineQueryModel.active()._isTrue()._and(buildEngineQueryModel.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg())));
        query.select(query.count());
        // The single UUID argument fills the newUUIDArg placeholder in the filter above.
        IDataQueryResult dataQueryResult = ((IServerQueryService) getService(IServerQueryService.class)).queryData(query, new Object[] {buildDefinition.getItemId()});
        if (dataQueryResult.hasNext()) {
            IDataRow row = dataQueryResult.nextDataRow();
            int count = row.getInt(0);
            if (count > 0) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Delegates to the build service, which decides whether any engine for the definition has
     * request processing enabled.
     */
    private boolean anyEnginesSupportingRequests(IBuildDefinition buildDefinition) throws IllegalArgumentException, TeamRepositoryException {
        return ((ITeamBuildService) getService(ITeamBuildService.class)).anyBuildEnginesWithRequestProcessingEnabled(buildDefinition);
    }


    /**
     * Delegates to the build service, which decides whether any engine for the definition is
     * responding; a false here makes requestBuildChecking report a WARNING, not an ERROR.
     */
    private boolean anyResponsiveEngines(IBuildDefinitionHandle buildDefinition)
            throws IllegalArgumentException, TeamRepositoryException {
        return ((ITeamBuildService) getService(ITeamBuildService.class)).anyResponsiveBuildEngines(buildDefinition);
    }

    /**
     * Counts the build results for the definition whose state equals buildState.name() and returns
     * true when at least one exists. Because it is protected, a subclass can override this query.
     */
    protected boolean isBuildInState(BuildState buildState,
            IBuildDefinition buildDefinition) throws TeamRepositoryException {

        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(buildResultQueryModel);

        // The build definition is passed as a query argument when the query is run
        query.filter(buildResultQueryModel.buildState()._eq(buildState.name())._and(buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg())));
        query.select(query.count());

        IDataQueryResult dataQueryResult = ((IServerQueryService) getService(IServerQueryService.class)).queryData(query, new Object[]{buildDefinition});

        if (dataQueryResult.hasNext())
        {
            IDataRow row = dataQueryResult.nextDataRow();
            int count = row.getInt(0);
            if (count > 0) {
                return true;
            }
            return false;
        }
        return false;

    }

    /**
     * segments[2] is always read as the folder UUID, and the number of segments picks the action.
     * Any other shape ends in ItemNotFoundException naming the uri, and so does a fourth segment
     * other than children or ancestors. For example, a four-segment path ending in ancestors
     * builds a folder handle from segments[2] and returns that folder's ancestor chain.
     */
    private Object handleBuildFolderUri(String uri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        //  .../{buildFolderUUID}
        if (segments.length == 3 ) {
            return getBuildFolder(segments[2]);
        }
        //  .../{buildFolderUUID}/children or .../{buildFolderUUID}/ancestors
        else if (segments.length == 4 ) {
            if (segments[3].equals("children")) {
                return getFolderChildren(segments[2], queryParms);
            } else if (segments[3].equals("ancestors")) {
                IBuildFolderHandle buildFolderHandle = (IBuildFolderHandle) IBuildFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
                return getAncestors(buildFolderHandle, queryParms);
            }
        }
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), uri));
    }

    /**
     * Checks read access before anything is fetched, then fetches the complete folder item by its
     * UUID through the repository item service.
     */
    private IBuildFolder getBuildFolder(String folderUUID) throws TeamRepositoryException{
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        buildService.assertReadAccess();

        UUID uuid = UUID.valueOf(folderUUID);
        IRepositoryItemService service = getItemService();

        IItemHandle itemHandle = IBuildFolder.ITEM_TYPE.createItemHandle(uuid, null);

        return (IBuildFolder) service.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
    }

    private List<BuildItemNamePairDTO> getFolderChildren(String buildFolderUUID,
            Map<String, String[]> queryParms) throws IllegalArgumentException, TeamRepositoryException {
        IBuildFolderHandle buildFolderHandle = null;
        // buildFolderUUID can be the special value "uncategorized" in which case we will get all uncategorized
        // definitions and engines by setting buildFolderHandle to null.
        if (buildFolderUUID != null && !"uncategorized".equals(buildFolderUUID)) {
            buildFolderHandle = (IBuildFolderHandle)IBuildFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(buildFolderUUID), null);
        }
        IProcessAreaHandle[] processAreaHandles = getProcessAreaHandlesForQuery(queryParms);
        // A missing process-area filter becomes an empty array, so the build service always
        // receives a non-null array.
        if (processAreaHandles == null) {
            processAreaHandles =  new IProjectAreaHandle[0];
        }
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildItemNamePair[] children = service.getChildrenOfBuildFolder(buildFolderHandle, processAreaHandles);
        return createBuildItemNamePairDTOs(children);
    }

    /**
     * Asks the build service for the folders above the item and converts each returned pair into a
     * DTO, in the order the service returns them.
     */
    private List<BuildItemNamePairDTO> getAncestors(IItemHandle itemHandle,
            Map<String, String[]> queryParms)
            throws TeamRepositoryException {

        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildItemNamePair[] ancestors = service.getAncestorFolders(itemHandle);
        return createBuildItemNamePairDTOs(ancestors);
    }

    /**
     * Copies the name and item handle of each pair into a new DTO, keeping the input order. An
     * empty array gives an empty list.
     */
    private List<BuildItemNamePairDTO> createBuildItemNamePairDTOs(
            IBuildItemNamePair[] buildItemNamePairs) {
        List<BuildItemNamePairDTO> result = new ArrayList<BuildItemNamePairDTO>(buildItemNamePairs.length);
        for (IBuildItemNamePair buildItemNamePair : buildItemNamePairs) {
             BuildItemNamePairDTO buildItemNamePairDTO = BuildRestDtoFactory.eINSTANCE.createBuildItemNamePairDTO();
             buildItemNamePairDTO.setName(buildItemNamePair.getName());
             buildItemNamePairDTO.setItem(buildItemNamePair.getItem());
             result.add(buildItemNamePairDTO);
        }
        return result;

    }

    /**
     * Moves the listed items into the folder named by segments[2], or into no folder when that
     * segment is "uncategorized". The request itself is sent back as the response. An empty item
     * list returns at once without calling the service.
     */
    private IVirtual moveBuildItems(String[] segments, BuildItemsToMoveDTO request, Map<String, String[]> parms) throws TeamRepositoryException {

        List<IItemHandle> itemsToMove = request.getItems();
        if (itemsToMove.size() == 0) {
            return request;
        }
        IBuildFolderHandle target = null;
        if (!"uncategorized".equals(segments[2])) {
            target = (IBuildFolderHandle)IBuildFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
        }
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IItemHandle[] itemHandles = itemsToMove.toArray(new IItemHandle[itemsToMove.size()]);
        service.moveBuildItemsToFolder(itemHandles, target);
        return request;
    }

    /**
     * Accepts exactly one way of naming the target, tried in this order: a definition id string, a
     * definition UUID, then a workspace UUID. The chosen parameter must have exactly one value,
     * and the other two must be absent or empty, or verifyNoOtherQueryParms throws. For example,
     * two definition values with nothing else fall past every branch and throw the "Only one query
     * parameter" exception. The response records which item was used, along with the change list
     * and the remote-flow-skipped flag.
     */
    private IncomingChangesResponseDTO handleIncomingChangesUri(String uri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        ITeamBuildScmService service = (ITeamBuildScmService) getService(ITeamBuildScmService.class);
        IBuildDefinitionHandle[] buildDefinitionHandles = getBuildDefinitionHandles("definitionUUID", queryParms);
        IWorkspaceHandle[] workspaceHandles = getWorkspaceHandles(queryParms);

        String[] definitionIds = queryParms.get("definition");

        IncomingChangesResponseDTO result = BuildRestDtoFactory.eINSTANCE.createIncomingChangesResponseDTO();
        IIncomingChangesResponse changes;
        // Check for definition id query param
        if (definitionIds != null && definitionIds.length == 1) {
            // Alternate query parms for incoming changes are not supported.
            verifyNoOtherQueryParms(workspaceHandles);
            verifyNoOtherQueryParms(buildDefinitionHandles);
            ITeamBuildService buildService = (ITeamBuildService)  getService(ITeamBuildService.class);
            // A definition id that matches no definition raises ItemNotFoundException before any
            // SCM call is made.
            IBuildDefinition definition = buildService.getBuildDefinition(definitionIds[0]);
            if (definition == null) {
                throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.8"), definitionIds[0])); //$NON-NLS-1$
            }
            result.setItem(definition);

            changes = service.incomingChanges(definition, null);
        } else {
            // Check for build definition uuid query param
            if (buildDefinitionHandles != null && buildDefinitionHandles.length == 1) {
                verifyNoOtherQueryParms(workspaceHandles);
                verifyNoOtherQueryParms(definitionIds);
                result.setItem(buildDefinitionHandles[0]);
                changes = service.incomingChanges(buildDefinitionHandles[0], null);
            } else {
                // Check for workspace uuid query param
                if (workspaceHandles != null && workspaceHandles.length == 1) {
                    verifyNoOtherQueryParms(buildDefinitionHandles);
                    verifyNoOtherQueryParms(definitionIds);
                    result.setItem(workspaceHandles[0]);
                    changes = service.incomingChanges(workspaceHandles[0], null);
                } else {
                    throw new UnsupportedOperationException(NLS.bind("Only one query parameter can be supplied. One of {0}, {1} or {2}.", "definition", "definitionUUID", "workspaceUUID"));   //$NON-NLS-1$                      //$NON-NLS-1$                     //$NON-NLS-1$                     //$NON-NLS-1$
                }
            }
        }

        // changes is set by every branch that does not throw, so it is always assigned at this
        // point.
        result.setChanges(changes.changes());
        result.setRemoteFlowTargetSkipped(changes.remoteFlowTargetSkipped());
        return result;
    }

    //Alternate query parms for incoming changes are not supported.
    private void verifyNoOtherQueryParms(Object[] otherQueryParms) {
        // A null array and a zero-length array both count as absent; a single element is enough to
        // throw.
        if (otherQueryParms != null && otherQueryParms.length > 0) {
            throw new UnsupportedOperationException(NLS.bind("Only one of {0}, {1} or {2} can be supplied as a query parameter", "definition", "definitionUUID", "workspaceUUID"));  //$NON-NLS-1$   //$NON-NLS-1$   //$NON-NLS-1$   //$NON-NLS-1$
        }
    }

    /**
     * Returns null, not an empty array, when workspaceUUID is absent, which is why the callers
     * check for null. Otherwise it builds one handle per value, in parameter order.
     */
    private IWorkspaceHandle[] getWorkspaceHandles( Map<String, String[]> parms) {
        IWorkspaceHandle[] result = null;
        String[] uuids = parms.get("workspaceUUID");
        if (uuids != null) {
            result = new IWorkspaceHandle[uuids.length];
            for (int i = 0; i < uuids.length; i++) {
                String uuid = uuids[i];
                IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid),null);
                result[i] = handle;
            }
            return result;
        }
        return result;
    }

    /**
     * Reads the tz and dstAdjust parameters and has the build service compute the definition's
     * schedule records. It then converts them, using the client's locale for the long time zone
     * names.
     */
    private List<BuildScheduleRecordDTO> getBuildSchedule(IBuildDefinitionHandle definitionHandle, Map<String, String[]> parms) throws TeamRepositoryException {

        String[] timeZoneIDs = getTimeZoneIDs(parms);
        Timestamp dstAdjustmentDate = getDSTAdjustmentDate(parms);
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildScheduleRecord[] records = service.getBuildScheduleRecords(definitionHandle, timeZoneIDs, dstAdjustmentDate);
        return createScheduleRecordDTOs(definitionHandle, records, getClientLocale());
    }

    private List<BuildScheduleRecordDTO> createScheduleRecordDTOs(IBuildDefinitionHandle definitionHandle,
            IBuildScheduleRecord[] records, Locale locale) {
        List<BuildScheduleRecordDTO> dtos = new ArrayList<BuildScheduleRecordDTO>(records.length);
        for (IBuildScheduleRecord record : records) {
            dtos.add(createScheduleRecordDTO(definitionHandle, record, locale));
        }
        return dtos;
    }

    /**
     * The record's time zone id is turned into an ICU TimeZone once and passed as defaultTimeZone
     * to the conversion of each entry. The entries are cast to IBuildScheduleEntry as they are
     * read.
     */
    private BuildScheduleRecordDTO createScheduleRecordDTO(IBuildDefinitionHandle definitionHandle, IBuildScheduleRecord scheduleRecord, Locale locale) {
        BuildScheduleRecordDTO dto = BuildRestDtoFactory.eINSTANCE.createBuildScheduleRecordDTO();
        dto.setBuildDefinition(definitionHandle);
        dto.setScheduleEnabled(scheduleRecord.isScheduleEnabled());
        dto.setTimeZoneID(scheduleRecord.getTimeZoneID());
        TimeZone defaultTimeZone = TimeZone.getTimeZone(scheduleRecord.getTimeZoneID());
        for (Object o : scheduleRecord.getEntries()) {
            dto.getEntries().add(createScheduleRecordEntryDTO((IBuildScheduleEntry) o, defaultTimeZone, locale));
        }
        return dto;
    }

    /**
     * Copies interval, hour and minute directly, while the day set and the time zone come from
     * BuildScheduleHelper.
     */
    private BuildScheduleRecordEntryDTO createScheduleRecordEntryDTO(
            IBuildScheduleEntry entry, TimeZone defaultTimeZone, Locale locale) {
        BuildScheduleRecordEntryDTO dto = BuildRestDtoFactory.eINSTANCE.createBuildScheduleRecordEntryDTO();
        dto.setInterval(entry.getBuildInterval());
        dto.setHour(entry.getBuildHour());
        dto.setMinute(entry.getBuildMinute());
        dto.setDays(BuildScheduleHelper.getDays(entry));
        dto.setTimeZone(getTimeZoneDTO(entry, defaultTimeZone, locale));
        return dto;
    }

    /**
     * Fills in the zone id, a long name localized to the client locale, and two short names
     * formatted through ICU patterns.
     */
    private TimeZoneDTO getTimeZoneDTO(IBuildScheduleEntry entry, TimeZone defaultTimeZone, Locale locale) {
        TimeZone timeZone = BuildScheduleHelper.getTimeZone(entry, defaultTimeZone);
        TimeZoneDTO dto = BuildRestDtoFactory.eINSTANCE.createTimeZoneDTO();
        dto.setId(timeZone.getID());
        dto.setLongGenericName(timeZone.getDisplayName(locale));
        dto.setShortGenericName(getShortTimeZoneName(timeZone, true));
        dto.setShortName(getShortTimeZoneName(timeZone, false));
        return dto;
    }

    private String getShortTimeZoneName(TimeZone timeZone, boolean ignoreDST) {
        // ignoreDST selects pattern "v" instead of "V". The current instant is formatted, so a
        // name that depends on daylight time follows the moment of the call.
        DateFormat zoneFormat = SimpleDateFormat.getPatternInstance(ignoreDST ? "v" : "V");
        zoneFormat.setTimeZone(timeZone);
        return zoneFormat.format(new Date());
    }

    /**
     * A missing tz parameter gives a one-element array holding null, and empty strings become
     * null. For example, ["", "UTC"] becomes [null, "UTC"]. When tz is present, its array is
     * rewritten in place, so the map sees the change.
     */
    private String[] getTimeZoneIDs(Map<String, String[]> parms) {
        String[] timeZoneIDs = parms.get("tz");
        if (timeZoneIDs == null) {
            timeZoneIDs = new String[1];
        }
        for (int i = 0; i < timeZoneIDs.length; i++) {
            if (timeZoneIDs[i] != null && timeZoneIDs[i].isEmpty()) {
                timeZoneIDs[i] = null;
            }
        }
        return timeZoneIDs;
    }

    /**
     * Reads only the first dstAdjust value, as epoch milliseconds, and gives null when the
     * parameter is absent. For example, "1000" gives a Timestamp one second after the epoch. A
     * non-numeric value throws NumberFormatException from Long.parseLong.
     */
    private Timestamp getDSTAdjustmentDate(Map<String, String[]> parms) {
        String[] values = parms.get("dstAdjust");
        Timestamp dstAdjustmentDate = values == null ? null : new Timestamp(Long
                .parseLong(values[0]));
        return dstAdjustmentDate;
    }


}
