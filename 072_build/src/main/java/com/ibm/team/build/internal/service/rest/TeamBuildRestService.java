/*
 * Serves REST read requests for build data. read takes the request path after its "virtual"
 * segment, decodes it into segments, joins them, and dispatches on the joined path to handlers for
 * definitions, results, records, engines, the queue and other build resources. The handlers fetch
 * items through ITeamBuildService or the item service and copy them into DTOs made by
 * BuildRestDtoFactory. Query parameters choose options such as the profile and the contribution
 * types. A useTransaction query parameter can run the whole dispatch inside one transaction, and a
 * path that matches no handler ends in ItemNotFoundException naming that path.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * The Location argument of read is ignored; each request is routed from the servlet request URI
 * taken from the current TeamServiceContext.
 */
public class TeamBuildRestService extends AbstractCrudService {

    /** dto representation to use */
    private enum Profile {
        COMPLETE, REQUIRED, REDUCED
    }

    private byte[] lock = new byte[0];

    private static final String BUILD_CONTRIBUTION_ID_PROPERTY = "com.ibm.team.build.service.rest.contribution.id"; //$NON-NLS-1$

    /**
     * Public path separator for callers of this class; the methods below use the literal "/"
     * instead.
     */
    public static final String SEPARATOR = "/";

    private static final String VIRTUAL = "virtual/";
    /**
     * Property names per item type for the reduced representation; the _FOR_ variants fit a
     * particular record kind, e.g. engine status records also carry the process area, while
     * engines inside a build result carry only their ID.
     */
    private static final String[] BUILD_RESULT_PROPERTIES_REDUCED = {
            IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_STATUS,
            IBuildResult.PROPERTY_BUILD_TIME_TAKEN, IBuildResult.PROPERTY_DELETE_ALLOWED, IBuildResult.PROPERTY_LABEL,
            IBuildResult.PROPERTY_PERSONAL_BUILD, IBuildResult.PROPERTY_TAGS };
    private static final String[] BUILD_DEFINITION_PROPERTIES_REDUCED = {
            IBuildDefinition.PROPERTY_ID, IBuildDefinition.PROPERTY_PROCESS_AREA };
    private static final String[] BUILD_DEFINITION_PROPERTIES_REDUCED_FOR_DEFINITION_STATUS_RECORD = {
            IBuildDefinition.PROPERTY_ID, IBuildDefinition.PROPERTY_PROCESS_AREA,
            IBuildDefinition.PROPERTY_PROPERTIES };

    private static final String[] BUILD_ENGINE_PROPERTIES_REDUCED = { IBuildEngine.PROPERTY_ACTIVE,
            IBuildEngine.PROPERTY_ID };
    private static final String[] BUILD_ENGINE_PROPERTIES_REDUCED_FOR_ENGINE_STATUS_RECORD = {
            IBuildEngine.PROPERTY_ACTIVE, IBuildEngine.PROPERTY_ID, IBuildEngine.PROPERTY_PROCESS_AREA };
    private static final String[] BUILD_ENGINE_PROPERTIES_REDUCED_FOR_BUILD_RESULT = { IBuildEngine.PROPERTY_ID };

    private static final String[] CONTRIBUTOR_PROPERTIES_REDUCED = {
            IContributor.EMAIL_ADDRESS_PROPERTY, IContributor.NAME_PROPERTY, IContributor.USERID_PROPERTY };

    private static final String[] BUILD_REQUEST_PROPERTIES_REDUCED = {
            IBuildRequest.PROPERTY_BUILD_ACTION, IBuildRequest.PROPERTY_CREATED };

    private static final String[] BUILD_AVERAGE_DATA_PROPERTIES_REDUCED = {
            IBuildAverageData.PROPERTY_AVERAGE_ACTIVITY_COUNT, IBuildAverageData.PROPERTY_AVERAGE_BUILD_TIME_TAKEN };

    /**
     * Both limits come from system properties with defaults of 5 and 1000; a non-numeric value
     * makes parseInt throw while the class initializes. RETRY_DELAY is parsed as an int and then
     * widened to long.
     */
    private static final int MAX_RETRIES = Integer.parseInt(System.getProperty("build.max.attempts", "5"));
    private static final long RETRY_DELAY = Integer.parseInt(System.getProperty("build.retry.delay", "1000"));

    @Override
	public Object read(final Location unused) throws UnsupportedOperationException, TeamRepositoryException {
        // Declared final so the anonymous runnable below can capture it.
        final Map<String, String[]> queryParms = getQueryParms();
        // The flag defaults to false, so a request without ?useTransaction=true is dispatched
        // directly, outside any transaction.
        boolean useTransaction = getBoolean(queryParms, "useTransaction", false);
        if (useTransaction) {
            ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {

                @Override
                public Object run() throws TeamRepositoryException {
                    return readWithoutTransaction(queryParms);
                }
            };

            return runInTransaction(true, runnable);
        } else {
            return readWithoutTransaction(queryParms);
        }

    }

    private Object readWithoutTransaction(final Map<String, String[]> queryParms)
            throws UnsupportedOperationException, TeamRepositoryException {
        // Decode path segments without decoding the / character.
        final String[] segments = getVirtualPathSegments();
        // Segments are decoded one by one, so an escaped %2F stays inside its segment in the array
        // but shows up as a plain "/" in this joined string; prefix tests use the string and the
        // handlers index the array.
        final String relativeUri = join(segments, "/"); //$NON-NLS-1$
        // Exact matches must come before the prefix tests, e.g. "build/enginestatusrecords" would
        // otherwise be caught by startsWith("build/enginestatusrecord"). That prefix has no
        // trailing slash, so it also matches any longer path that begins with those characters.
        if (relativeUri.equals("build/definitions")) {
            return getBuildDefinitions(queryParms);
        } else if (relativeUri.equals("build/definitionstatusrecords")) {
            return getBuildDefinitionStatusRecords(queryParms);
        } else if (relativeUri.equals("build/results")) {
            return getBuildResults(queryParms);
        } else if (relativeUri.equals("build/resultrecords")) {
            return getBuildResultRecords(queryParms);
        } else if (relativeUri.equals("build/queue")) {
            return getBuildQueue(queryParms);
        } else if (relativeUri.equals("build/engines")) {
            return getBuildEngines(queryParms);
        } else if (relativeUri.equals("build/enginestatusrecords")) {
            return getBuildEngineRecords(queryParms);
        } else if (relativeUri.equals("build/allBuildEngines")) {
            return getAllBuildEngines(queryParms);
        } else if (relativeUri.startsWith("build/enginestatusrecord")) {
            return getBuildEngineRecord(relativeUri, queryParms);
        } else if (relativeUri.startsWith("build/definition/")) {
            return handleBuildDefinitionUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/definitionstatusrecord/")) {
            return getBuildDefinitionStatusRecord(relativeUri, queryParms);
        } else if (relativeUri.startsWith("build/engine/")) {
            return handleBuildEngineUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/result/")) {
            return handleBuildResultUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/resultrecord/")) {
            return handleBuildResultRecordUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/resultpresentation/")) {
            return handleBuildResultPresentationUri(relativeUri, segments, queryParms);
        } else if (relativeUri.equals("build/nextrequest")) {
            // Returns a one-element list when a request is waiting and an empty list otherwise, so
            // the caller always gets a list and never null.
            IBuildRequest buildRequest = getBuildRequest(queryParms);
            if (buildRequest != null) {
                return Collections.singletonList(buildRequest);
            }
            return Collections.EMPTY_LIST;
        } else if (relativeUri.startsWith("build/compile/")) {
            return handleBuildCompileUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/junit/")) {
            return handleBuildJUnitUri(relativeUri, segments, queryParms);
        } else if (relativeUri.startsWith("build/activities/")) {
            return handleBuildActivitiesUri(relativeUri, segments);
        } else if (relativeUri.startsWith("build/previousSnapshot/")) {
            return handlePreviousSnapshotUri(relativeUri, segments);
        } else if (relativeUri.startsWith("build/folder/")) {
            return handleBuildFolderUri(relativeUri, segments, queryParms);
        } else if (relativeUri.equals("build/incomingchanges")) {
            return handleIncomingChangesUri(relativeUri, segments, queryParms);
        } else {
            // Also reached when the URI has no "virtual" segment, because the segment array is
            // then empty and the joined path is "".
            throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), //$NON-NLS-1$
                    relativeUri));
        }
    }

    /**
     * Builds one status-record DTO per engine returned by getBuildEngines, in the same order. An
     * engine with no status record adds a null entry, so the list length always equals the engine
     * count.
     */
    private BuildEngineStatusRecordsDTO getAllBuildEngines(Map<String, String[]> parms) throws TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildEngine[] engines = service.getBuildEngines();

        List<IBuildEngine> allEngines = new LinkedList<IBuildEngine>();
        allEngines.addAll(Arrays.asList(engines));
        List<BuildEngineStatusRecordDTO> allEnginesRecordsDTO = new LinkedList<BuildEngineStatusRecordDTO>();
        for (IBuildEngine engine : allEngines) {
            // The handle is built only from the engine's item ID, with a null second argument, and
            // is used to look up the status record.
            IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(
                    engine.getItemId(), null);
            // The profile and the service are looked up again on each pass; both depend only on
            // the request, so every engine gets the same profile.
            Profile engineProfile = getProfile(parms);

            ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
            BuildEngineStatusRecordDTO engineRecordDto = null;
            IBuildEngineStatusRecord engineRecord = buildService.getBuildEngineStatusRecord(buildEngineHandle);
            if (engineRecord != null) {
                engineRecordDto = createBuildEngineStatusRecordDTO(engineRecord, engineProfile);
            }
            allEnginesRecordsDTO.add(engineRecordDto);
        }
        BuildEngineStatusRecordsDTO recordsDto = BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO();
        recordsDto.getEngineStatusRecords().addAll(allEnginesRecordsDTO);

        return recordsDto;
    }

    /**
     * Keeps the engines whose supported definitions include definitionUUID and returns their
     * status records sorted by engine ID. UUID.valueOf parses the ID before the loop, so a
     * malformed ID fails before any engine is examined.
     */
    private BuildEngineStatusRecordsDTO getSupportingBuildEngines(String definitionUUID, Map<String, String[]> parms)
            throws TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildEngine[] engines = service.getBuildEngines();

        List<IBuildEngine> allEngines = new LinkedList<IBuildEngine>();
        allEngines.addAll(Arrays.asList(engines));
        UUID uuid = UUID.valueOf(definitionUUID);
        List<BuildEngineStatusRecordDTO> supportingEnginesRecordsDTO = new LinkedList<BuildEngineStatusRecordDTO>();

        for (IBuildEngine engine : allEngines) {
            List<IBuildDefinitionHandle> supportingDefinitions = engine.getSupportedBuildDefinitions();
            for (IBuildDefinitionHandle definitionEntry : supportingDefinitions) {
                // Compares item IDs, not handle objects, so any handle to the same definition
                // counts as a match.
                if (definitionEntry.getItemId().equals(uuid)) {
                    IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE
                            .createItemHandle(engine.getItemId(), null);
                    Profile engineProfile = getProfile(parms);
                    ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
                    BuildEngineStatusRecordDTO engineRecordDto = null;
                    IBuildEngineStatusRecord engineRecord = buildService
                            .getBuildEngineStatusRecord(buildEngineHandle);
                    if (engineRecord != null) {
                        engineRecordDto = createBuildEngineStatusRecordDTO(engineRecord, engineProfile);
                    }
                    supportingEnginesRecordsDTO.add(engineRecordDto);
                    // Stops at the first matching definition so an engine listing the same
                    // definition twice is added only once.
                    break;
                }
            }
        }

        BuildEngineStatusRecordsDTO recordsDto = BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO();
        // Sorting with a Collator orders IDs by locale rules rather than by raw char codes, so for
        // example "alpha" and "Beta" sort alphabetically instead of capitals first.
        final Collator collator = getCollator();
        Collections.sort(supportingEnginesRecordsDTO, new Comparator<BuildEngineStatusRecordDTO>() {

            @Override
            public int compare(BuildEngineStatusRecordDTO e1, BuildEngineStatusRecordDTO e2) {
                return collator.compare(e1.getBuildEngine().getId(), e2.getBuildEngine().getId());
            }
        });

        recordsDto.getEngineStatusRecords().addAll(supportingEnginesRecordsDTO);

        return recordsDto;
    }

    /**
     * Joins the segments with sep between them and none at either end: {"build","result","abc"}
     * gives "build/result/abc", and an empty array gives "".
     */
    private String join(String[] segments, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (i != 0) {
                sb.append(sep);
            }
            sb.append(segments[i]);
        }
        return sb.toString();
    }

    /**
     * Get the segments of the path, after "virtual/"
     */
    private String[] getVirtualPathSegments() {
        URI uri = getRequestURI();
        return getVirtualPathSegments(uri);
    }

    /**
     * Get the segments of the path of <code>uri</code>, after "virtual/" Does not
     * split escaped / characters.
     */
    private String[] getVirtualPathSegments(URI uri) {
        ArrayList<String> segments = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "//" and leading or trailing slashes add no empty
        // segments. The raw path is split before decoding, so an escaped slash inside a segment
        // does not split it.
        StringTokenizer tok = new StringTokenizer(uri.getRawPath(), "/");
        boolean seenVirtual = false;
        while (tok.hasMoreTokens()) {
            // Each token is decoded even before "virtual" is seen, so a malformed escape anywhere
            // in the path makes decodeURIComponent throw IllegalArgumentException.
            String segment = decodeURIComponent(tok.nextToken());
            if (seenVirtual) {
                segments.add(segment);
            } else {
                // Only the first "virtual" switches collection on; a later segment named "virtual"
                // is kept as data. Example: "/ctx/service/x/virtual/build/result/a%2Fb" gives
                // {"build","result","a/b"}.
                if (segment.equals("virtual")) { //$NON-NLS-1$
                    seenVirtual = true;
                }
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    private URI getRequestURI() {
        // getRequestURI on the servlet request returns the path without the query string, so query
        // parameters never reach the segment list.
        HttpServletRequest request = TeamServiceContext.getCurrent().getHttpServletRequest();
        try {
            return new URI(request.getRequestURI());
        } catch (URISyntaxException e) {
            // just throw a new one since the request's URI should already be valid
            throw new IllegalStateException();
        }
    }

    private String getQueryString() {
        HttpServletRequest request = TeamServiceContext.getCurrent().getHttpServletRequest();
        // The servlet API returns null here when the request has no query string.
        return request.getQueryString();
    }

    private String encodeURIComponent(String component) {
        return urlEncode(component);
    }

    /**
     * URLEncoder does form encoding, which turns spaces into "+"; a literal "+" is already escaped
     * as "%2B" before the replace, so only spaces become "%20". Example: "a b+c" becomes
     * "a%20b%2Bc".
     */
    public static String urlEncode(String str) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is there
            // only because the checked exception must be handled.
            String result = URLEncoder.encode(str, "UTF-8");
            result = result.replace("+", "%20");
            return result;
        } catch (UnsupportedEncodingException e) {
            // shouldn't actually encounter this -- all java spec'd encodings must be supported
            throw new IllegalStateException();
        }
    }

    private String decodeURIComponent(String component) {
        try {
            // URI.getPath returns the decoded path, so "a%2Fb" comes back as "a/b"; text that is
            // not a valid URI becomes an IllegalArgumentException with no message.
            return new URI(component).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * segments[0] and segments[1] are "build" and "result", so the length picks the form: 3 is the
     * result, 4 adds "contributions" or "buildstate", 5 adds "contribution" or "activity" plus an
     * ID, and 6 is build/result/{uuid}/contribution/{id}/{third segment}.
     */
    private Object handleBuildResultUri(String relativeUri, String[] segments, Map<String, String[]> queryParms)
            throws TeamRepositoryException {
        if (segments.length == 3) { // build/result/{uuid}
            return getBuildResult(segments[2], queryParms);
        } else if (segments.length == 4) {
            if (segments[3].equals("contributions")) {
                return getBuildContributions(segments[2], queryParms);
            } else if (segments[3].equals("buildstate")) {
                return getBuildState(segments[2]);
            }
        } else if (segments.length == 5) {
            if (segments[3].equals("contribution")) {
                return getBuildContribution(segments[2], segments[4]);
            } else if (segments[3].equals("activity")) {
                return getBuildActivity(segments[2], segments[4]);
            }
        } else if (segments.length == 6 && segments[3].equals("contribution")) {
            return getBuildContributionContent(segments[2], segments[4], segments[5]);
        }
        // Reached by any length or keyword that matched no branch above, such as
        // build/result/{uuid}/unknown.
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), //$NON-NLS-1$
                relativeUri));
    }

    /**
     * Only build/resultrecord/{uuid} is served; any deeper path is treated as not found.
     */
    private Object handleBuildResultRecordUri(String relativeUri, String[] segments, Map<String, String[]> parms)
            throws TeamRepositoryException {
        if (segments.length == 3) { // build/resultrecord/{uuid}
            return getBuildResultRecord(segments[2], parms);
        }

        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), //$NON-NLS-1$
                relativeUri));
    }

    private Object handleBuildResultPresentationUri(String relativeUri, String[] segments,
            Map<String, String[]> queryParms) throws TeamRepositoryException {
        if (segments.length == 3) { // build/resultpresentation/{uuid}
            return getBuildResultPresentation(segments[2], queryParms);
        }
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), //$NON-NLS-1$
                relativeUri));
    }

    /**
     * Fetches the full result item and reports its state and status as enum constant names beside
     * the item itself.
     */
    private Object getBuildState(String buildResultUUID) throws TeamRepositoryException {

        IItemHandle itemHandle = IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
        IBuildResult result = (IBuildResult) getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
        BuildStateDTO buildState = BuildRestDtoFactory.eINSTANCE.createBuildStateDTO();
        buildState.setBuildResult(result);
        buildState.setBuildState(result.getState().name());
        buildState.setBuildStatus(result.getStatus().name());

        return buildState;
    }

    /**
     * Combines the complete result record with its contributions of the requested types into one
     * presentation DTO. With no type parameter, artifact, link and log contributions are used.
     */
    private BuildResultPresentationDTO getBuildResultPresentation(String buildResultUUID, Map queryParms)
            throws TeamRepositoryException {

        UUID uuid = UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);

        // Get the build result record
        ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
        // The record is fetched with COMPLETE, which matches the COMPLETE profile used below when
        // it is copied into the DTO.
        IBuildResultRecord resultRecord = buildService.getBuildResultRecord(buildResultHandle,
                IRepositoryItemService.COMPLETE);

        // Get the application contributions
        String[] contributionTypes = (String[]) queryParms.get("type");
        if (contributionTypes == null) {
            contributionTypes = new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID,
                    IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID,
                    IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID };
        }
        IBuildResultContribution[] contributions = null;
        // An explicit but empty type array skips the contribution query.
        if (contributionTypes.length > 0) {
            contributions = buildService.getBuildResultContributions(buildResultHandle, contributionTypes);
        }

        BuildResultPresentationDTO dto = BuildRestDtoFactory.eINSTANCE.createBuildResultPresentationDTO();
        copyInto(resultRecord, dto, Profile.COMPLETE);
        List contributionDTOs = dto.getContributions();
        // Add and remove a placeholder entry before filling the list
        BuildResultContributionDTO dummy = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
        contributionDTOs.add(dummy);
        contributionDTOs.remove(dummy);
        // Each contribution is cast to the BuildResultContribution implementation class that
        // createContributionDTO expects, and is added in the order the service returned.
        for (IBuildResultContribution contribution : contributions) {
            BuildResultContributionDTO contributionDTO = createContributionDTO(buildResultHandle,
                    (BuildResultContribution) contribution);
            contributionDTOs.add(contributionDTO);
        }

        // Work item links are added only when the first requested type is non-empty. Example:
        // "?type=" yields {""}, so the contribution query is made with an empty type ID but no
        // work item links are added.
        if (contributionTypes.length > 0 && contributionTypes[0].length() > 0) {
            addWorkItemLinkContributions(buildResultUUID, dto);
        }

        return dto;
    }
}
