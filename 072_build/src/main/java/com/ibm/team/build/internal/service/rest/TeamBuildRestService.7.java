/*
 * Turns build DTOs received over REST into build service calls and turns build URIs into items or
 * DTOs to send back. create dispatches each incoming DTO to a builder by its EMF type name. Each
 * contribution builder tags the new contribution with a freshly generated id, stores it, then
 * rereads the result's contributions to find the stored copy and write its helper id into the DTO.
 * The URI handlers choose a getter from the segment count and literal segment names, and throw
 * ItemNotFoundException for any other shape. A Profile read from the query parameters picks how
 * many properties are fetched, and services are looked up through getService on each call.
 */
package com.ibm.team.build.internal.service.rest;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.FileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CRUD service that exposes build items over REST.
 */
public class TeamBuildRestService extends AbstractCrudService {

    /**
     * Property set for the REDUCED profile on build engines: only the active flag and the engine
     * id are fetched.
     */
    private static final String[] BUILD_ENGINE_PROPERTIES_REDUCED = {IBuildEngine.PROPERTY_ACTIVE, IBuildEngine.PROPERTY_ID};

    /**
     * Fetch depth requested by a caller; getBuildEngineProperties maps it to a property array for
     * engines, and getBuildResultProperties is given it for build results.
     */
    private enum Profile {
        COMPLETE, REQUIRED, REDUCED
    };

    /**
     * Compares the virtual type's name with each DTO class name from BuildRestDtoPackage, in the
     * order activity, file contribution, link contribution, build request, and the first match
     * wins; any other type goes to the superclass create. Only the build request path also
     * receives the query parameters.
     */
    @Override
    public IVirtual create(IVirtual item, Location loc) throws UnsupportedOperationException, TeamRepositoryException {
        if (item.getVirtualType().getName().equals(BuildRestDtoPackage.eINSTANCE.getBuildActivityDTO().getName())) {
            return createBuildActivity((BuildActivityDTO) item);
        }
        if (item.getVirtualType().getName().equals(BuildRestDtoPackage.eINSTANCE.getFileContributionDTO().getName())) {
            return createFileContribution((FileContributionDTO) item);
        }
        if (item.getVirtualType().getName().equals(BuildRestDtoPackage.eINSTANCE.getLinkContributionDTO().getName())) {
            return createLinkContribution((LinkContributionDTO) item);
        }
        if (item.getVirtualType().getName().equals(BuildRestDtoPackage.eINSTANCE.getBuildRequestParamsDTO().getName())) {
            return createBuildRequest((BuildRequestParamsDTO) item, getQueryParms());
        }
        return super.create(item, loc);
    }

    private IVirtual createLinkContribution(LinkContributionDTO linkContributionDTO) throws IllegalArgumentException, TeamRepositoryException {
        // The build result is addressed by a handle built from the DTO's item id string, so a
        // malformed id fails in UUID.valueOf before anything is stored.
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(linkContributionDTO.getBuildResultItemId()), null);
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        // create a unique id to associate with this new entry
        String contributionId = UUID.generate().getUuidValue();
        contribution.setExtendedContributionProperty("com.ibm.team.build.service.rest.contribution.id", contributionId);
        contribution.setComponentName(linkContributionDTO.getComponentName());
        contribution.setLabel(linkContributionDTO.getLabel());
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, linkContributionDTO.getLinkUri());
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        // Nothing is taken from this call; the stored contribution is located by the reread that
        // follows.
        service.addBuildResultContributions(resultHandle, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
        IBuildResultContribution[] contributions = service.getBuildResultContributions(resultHandle,
                new String[] {IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID});
        // Scans the link contributions of the result for the marker value; if no entry carries it,
        // the DTO is returned without an internal id.
        for (IBuildResultContribution buildResultContribution : contributions) {
            String theId = buildResultContribution
                    .getExtendedContributionProperty("com.ibm.team.build.service.rest.contribution.id");
            if (contributionId.equals(theId)) {
                // we've found the same contribution that was added
                // set the link id for the  contribution
                linkContributionDTO.setInternalId(getHelperId((BuildResultContribution) buildResultContribution));
                break;
            }
        }

        return linkContributionDTO;
    }

    /**
     * Builds a contribution from a file DTO and stores it on the build result named in the DTO.
     * Content id, filename, link URI and contribution type are each applied only when they are
     * non-null and non-empty. The same marker-and-reread scheme as for links then finds the stored
     * copy and sets its helper id on the DTO.
     */
    private IVirtual createFileContribution(FileContributionDTO fileContributionDTO) throws IllegalArgumentException, TeamRepositoryException {
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(fileContributionDTO.getBuildResultItemId()), null);
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // create a unique id to associate with this new entry
        String contributionId = UUID.generate().getUuidValue();
        contribution.setExtendedContributionProperty("com.ibm.team.build.service.rest.contribution.id", contributionId);

        contribution.setComponentName(fileContributionDTO.getComponentName());
        String contentId = fileContributionDTO.getContentId();
        if (contentId != null && contentId.length() > 0) {
            // The content id refers to content already stored; getContent turns it into a Content
            // descriptor that is attached as the contribution's data.
            contribution.setExtendedContributionData(getContent(contentId));
        }
        String filename = fileContributionDTO.getFilename();
        if (filename != null && filename.length() > 0) {
            contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, fileContributionDTO.getFilename());
        }
        String linkUri = fileContributionDTO.getLinkUri();
        if (linkUri != null && linkUri.length() > 0) {
            contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, fileContributionDTO.getLinkUri());
        }
        String contributionType = fileContributionDTO.getContributionType();
        if (contributionType != null && contributionType.length() > 0) {
            contribution.setExtendedContributionTypeId(contributionType);
            // if this is for the log, set additional required parameters
            if (contributionType.equals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID)) {
                contribution.setStatus(BuildStatus.valueOf(fileContributionDTO.getStatus()));
                contribution.setImpactsPrimaryResult(true);
            }
        }
        contribution.setLabel(fileContributionDTO.getLabel());
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        service.addBuildResultContributions(resultHandle, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
        // The reread is filtered by the same contribution type that was set above, so the marker
        // search only looks through contributions of that type.
        IBuildResultContribution[] contributions = service.getBuildResultContributions(resultHandle, new String[] {contributionType});
        for (IBuildResultContribution buildResultContribution : contributions) {
            String theId = buildResultContribution
                    .getExtendedContributionProperty("com.ibm.team.build.service.rest.contribution.id");
            if (contributionId.equals(theId)) {
                // we've found the same contribution that was added

                // set the file id for the file contribution
                fileContributionDTO.setInternalId(getHelperId((BuildResultContribution) buildResultContribution));
                break;
            }
        }
        return fileContributionDTO;
    }

    /**
     * Builds a Content descriptor for content already held by the content service. The id string
     * becomes the content UUID, and the encoding, checksum, length and media type are copied from
     * the stored TeamContent. An IOException from the lookup is rethrown wrapped in a
     * TeamRepositoryException.
     */
    private IContent getContent(String contentId) throws TeamRepositoryException {
        Content content = RepositoryFactory.eINSTANCE.createContent();
        TeamContent teamContent = null;
        ITeamContentService teamContentService = (ITeamContentService) getService(ITeamContentService.class);
        try {
            teamContent = teamContentService.get(contentId);
        } catch (IOException exception) {
            throw new TeamRepositoryException(exception);
        }
        content.setContentId(UUID.valueOf(contentId));
        content.setCharacterEncoding(teamContent.getCharacterEncoding());
        content.setChecksum(teamContent.getContentHashCode().getValue());
        content.setContentLength(teamContent.getSize());
        content.setContentType(teamContent.getMediaType());
        return content;
    }

    /**
     * Starts a new activity on the build result named by the DTO, using its label and
     * auto-complete flag, and returns the same DTO with the id that the service assigned.
     */
    private IVirtual createBuildActivity(BuildActivityDTO buildActivityDTO) throws IllegalArgumentException, TeamRepositoryException {
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildActivityDTO.getBuildResultItemId()), null);
        String parentId = null;
        // A null and an empty parent id are both passed to startBuildActivity as null.
        if (buildActivityDTO.getParentId() != null && buildActivityDTO.getParentId().length() > 0) {
            parentId = buildActivityDTO.getParentId();
        }
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IObjectsResponse response = service.startBuildActivity(resultHandle, buildActivityDTO.getLabel(), parentId, buildActivityDTO.isAutoComplete());
        // The first client object of the response is taken as the id of the activity just started.
        IBuildActivityId activityId = (IBuildActivityId) response.getClientObjects()[0];
        buildActivityDTO.setId(activityId.getId());
        return buildActivityDTO;
    }

    protected IRepositoryItemService getItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    /**
     * Checks read access through the build service before fetching, then loads the definition with
     * all properties. The URI is expected to begin with build/definition, and the rest is parsed
     * as the UUID.
     */
    private IBuildDefinition getBuildDefinition(String relativeUri) throws TeamRepositoryException {
        ITeamBuildService itemService = (ITeamBuildService) getService(ITeamBuildService.class);
        itemService.assertReadAccess();
        String uuidString = stripPrefix(relativeUri, "build/definition");
        UUID uuid = UUID.valueOf(uuidString);
        IRepositoryItemService service = getItemService();
        IItemHandle itemHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
        return (IBuildDefinition) service.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * Looks up a single status record by putting one handle into the batch call and taking element
     * 0, then converts it to a DTO at the requested profile.
     */
    private BuildDefinitionStatusRecordDTO getBuildDefinitionStatusRecord(String relativeUri, Map<String, String[]> parms)
            throws TeamRepositoryException {
        String uuidString = stripPrefix(relativeUri, "build/definitionstatusrecord");
        UUID uuid = UUID.valueOf(uuidString);
        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
        Profile profile = getProfile(parms);

        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildDefinitionStatusRecord record = service
                .getBuildDefinitionStatusRecordsForDefinitions(new IBuildDefinitionHandle[] {buildDefinitionHandle})[0];
        BuildDefinitionStatusRecordDTO dto = createBuildDefinitionStatusRecordDTO(record, profile);
        return dto;
    }
    
    /**
     * Segment 2 carries the engine id. Three segments ask for the engine itself, which is resolved
     * again from the full relative URI. Four segments ending in supporteddefinitions ask for the
     * definitions the engine supports. Any other shape is reported as not found.
     */
    private Object handleBuildEngineUri(String relativeUri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        if (segments.length == 3) {
            return getBuildEngine(relativeUri, queryParms);
        } else if (segments.length == 4 && segments[3].equals("supporteddefinitions")) {
            return getSupportedBuildDefinitions(segments[2], queryParms);
        } else {
            throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri));
        }
    }

    private IBuildEngine getBuildEngine(String relativeUri, Map<String, String[]> parms) throws TeamRepositoryException {
        ITeamBuildService itemService = (ITeamBuildService) getService(ITeamBuildService.class);
        itemService.assertReadAccess();
        // For example, build/engine/X becomes X, which is then parsed as a UUID.
        String uuidString = stripPrefix(relativeUri, "build/engine");
        UUID uuid = UUID.valueOf(uuidString);
        IItemHandle itemHandle = IBuildEngine.ITEM_TYPE.createItemHandle(uuid, null);
        Profile profile = getProfile(parms);
        String[] buildEngineProperties = getBuildEngineProperties(profile);        
        return (IBuildEngine) getItemService().fetchItem(itemHandle, buildEngineProperties);
    }

    /**
     * COMPLETE, and any value without a case, keeps the full engine property set. REQUIRED
     * switches to the engine's required properties, and REDUCED to the two-property array above.
     */
    private String[] getBuildEngineProperties(Profile profile) {
        String[] properties = IBuildEngine.PROPERTIES_COMPLETE;        
        switch (profile) {
        case REQUIRED:
            properties = IBuildEngine.PROPERTIES_REQUIRED;
            break;
        case REDUCED:
            properties = BUILD_ENGINE_PROPERTIES_REDUCED;
            break;
        default:
            break;
        }
        return properties;
    }

    /**
     * Hands the next pending request to the engine named by the engine query parameter. That
     * parameter must occur exactly once: zero values or two values raise
     * UnsupportedOperationException. The engine is looked up by its id string, and an unknown id
     * raises ItemNotFoundException.
     */
    private IBuildRequest getBuildRequest(Map<String, String[]> queryParms) throws TeamRepositoryException {
        String[] engines = queryParms.get("engine");
        if (engines == null || engines.length != 1) {
            throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.9"), "engine")); //$NON-NLS-1$
        }
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildEngine buildEngine = service.getBuildEngine(engines[0]);
        if (buildEngine != null) {
            ITeamBuildRequestService requestService = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
            // The request is fetched with all properties, and the first client item of the
            // response is returned as it is.
            IItemsResponse response = requestService.getNextRequest(buildEngine,IBuildRequest.PROPERTIES_COMPLETE);
            IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
            return request;
        }
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.11"), engines[0])); //$NON-NLS-1$
    }

    /**
     * The id is a bare UUID string, not a URI, so no prefix is stripped here; the profile decides
     * which result properties are fetched.
     */
    private IBuildResult getBuildResult(String buildResultUUID, Map<String, String[]> parms) throws TeamRepositoryException {
        UUID uuid = UUID.valueOf(buildResultUUID);
        IRepositoryItemService service = getItemService();
        IItemHandle itemHandle = IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
        Profile profile = getProfile(parms);
        return (IBuildResult) service.fetchItem(itemHandle, getBuildResultProperties(profile));
    }

    /**
     * The same profile-derived property array is used both to fetch the record and to build its
     * DTO.
     */
    private BuildResultRecordDTO getBuildResultRecord(String buildResultUUID, Map<String, String[]> parms)
            throws TeamRepositoryException {
        UUID uuid = UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
        Profile profile = getProfile(parms);
        String[] buildResultProperties = getBuildResultProperties(profile);
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildResultRecord buildResultRecord = service.getBuildResultRecord(buildResultHandle, buildResultProperties);
        return createBuildResultRecordDTO(buildResultRecord, profile);
    }


    /**
     * Returns the URI unchanged when it does not start with the prefix; otherwise removes the
     * prefix and at most one following slash. Traces: build/engine/X gives X, while build/engineX
     * also gives X, because no slash is required after the prefix.
     */
    private String stripPrefix(String uri, String prefix) {
        String remaining = uri;
        if (uri.startsWith(prefix)) {
            remaining = uri.substring(prefix.length());
            if (remaining.startsWith("/")) {
                remaining = remaining.substring(1);
            }
        }
        return remaining;
    }

    public ICrudSerializer getSerializer() {
        // A new serializer is built on each call, bound to this service, the content service and
        // the repository URL of the current request.
        return new BuildContentSerializer(this, (IContentService) getService(IContentService.class), getRequestRepositoryURL());
    }

    private ILinkServiceLibrary getLinkServiceLibrary() {
        return (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
    }

    /**
     * Segment 2 is normally the build result id. Four segments pick summary, contributions,
     * components or packages by segment 3. Five segments of the form
     * …/contributions/<id>/errordata or …/warningdata fetch that contribution's data, with true
     * for errors and false for warnings. Six segments ending packages/<package>/children list a
     * package's children. Every other combination falls through to ItemNotFoundException.
     */
    private Object handleBuildCompileUri(String relativeUri, String[] segments, Map<String, String[]> queryParms) throws TeamRepositoryException {
        if (segments.length == 4) {
            if (segments[3].equals("summary")) {
                return getBuildCompileSummary(segments[2]);
            } else if (segments[3].equals("contributions")) {
                return getBuildCompileContributions(segments[2], queryParms);
            } else if (segments[3].equals("components")) {
                return getBuildCompileComponents(segments[2], queryParms);
            } else if (segments[3].equals("packages")) {
                return getBuildCompilePackages(segments[2], queryParms);
            }
        } else if (segments.length == 5) {
            if (segments[2].equals("contributions") && segments[4].equals("errordata")) {
                return getBuildCompileContributionData(segments[3], true);
            } else if (segments[2].equals("contributions") && segments[4].equals("warningdata")) {
                return getBuildCompileContributionData(segments[3], false);
            }
        } else if (segments.length == 6) {
            if (segments[3].equals("packages") && segments[5].equals("children")) {
                return getBuildCompilePackageChildren(segments[2], segments[4], queryParms);
            }
        }
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri));
    }
    
    /**
     * Only a three-segment URI is accepted, and its last segment is the build result id.
     */
    private Object handleBuildActivitiesUri(String relativeUri, String[] segments) throws TeamRepositoryException {
        if (segments.length == 3) {
            return getBuildActivities(segments[2]);
        } else {
            throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri));
        }
    }

    /**
     * Lists a result's activities as DTOs in two passes. The first pass maps each child activity
     * id to its parent's unique id, since activities store only their children. The second pass
     * builds one DTO per non-null activity, so an activity that nobody lists as a child gets a
     * null parent.
     */
    private List<BuildActivityDTO> getBuildActivities(String buildResultUUID) throws TeamRepositoryException {
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IBuildActivity activities[] = service.getBuildActivities(buildResultHandle);
        // create child versus parent map
        Map<String, String> childParentMap = new HashMap<String, String>();
        for (IBuildActivity parentactivity : activities) {
            List<IBuildActivityId> childActivityIds = parentactivity.getChildActivityIds();
            for (int i = 0; i < childActivityIds.size(); i++) {
                // If two activities list the same child, the parent read later in the array
                // replaces the earlier entry.
                childParentMap.put(childActivityIds.get(i).getId(), parentactivity.getUniqueId());
            }
        }
        List<BuildActivityDTO> buildActivityDTOs = new ArrayList<BuildActivityDTO>();
        for (int i = 0; i < activities.length; i++) {
            // check for null
            IBuildActivity buildActivity = activities[i];
            if (buildActivity != null) {
                BuildActivityDTO buildActivityDTO = createBuildActivityDTO(buildActivity, childParentMap.get(buildActivity.getUniqueId()),
                        buildResultUUID);
                buildActivityDTOs.add(buildActivityDTO);
            }
        }
        return buildActivityDTOs;
    }

    /**
     * Copies the activity's own fields into a new DTO; the parent id and result id come from the
     * caller, because the activity does not hold them.
     */
    private BuildActivityDTO createBuildActivityDTO(IBuildActivity buildActivity, String parentId, String buildResultUUID) {
        BuildActivityDTO buildActivityDTO = BuildRestDtoFactory.eINSTANCE.createBuildActivityDTO();
        buildActivityDTO.setAutoComplete(buildActivity.isAutoComplete());
        buildActivityDTO.setLabel(buildActivity.getLabel());
        buildActivityDTO.setId(buildActivity.getUniqueId());
        buildActivityDTO.setComplete(buildActivity.isComplete());
        buildActivityDTO.setStartTime(buildActivity.getStartTime());
        buildActivityDTO.setTimeTaken(buildActivity.getTimeTaken());
        buildActivityDTO.setParentId(parentId);
        buildActivityDTO.setBuildResultItemId(buildResultUUID);
        return buildActivityDTO;
    }

    /**
     * Only a three-segment URI is accepted, and segment 2 is passed on as the identifier for the
     * previous snapshot lookup.
     */
    private Object handlePreviousSnapshotUri(String relativeUri, String[] segments) throws TeamRepositoryException {
        if (segments.length == 3) {
            return getPreviousSnapshotContribution(segments[2]);
        } else {
            throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"), relativeUri));
        }
    }
}
