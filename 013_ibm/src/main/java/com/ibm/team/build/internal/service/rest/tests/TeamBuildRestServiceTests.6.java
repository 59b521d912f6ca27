/*
 * Tests the build REST service in two ways: over HTTP and through its CRUD extension. One group
 * sends real HTTP requests (GET activities, POST to an item collection, POST raw content) and
 * checks status codes, JSON fields and the Location header. A second group builds relative
 * virtual/build/... URIs and checks which item or DTO type getType resolves for each. A third
 * builds in-memory items and DTOs and checks that getLocation produces the matching
 * virtualLocation path. The path strings in the second and third groups mirror each other, so a
 * segment renamed in the service must change in both, and the only field here is fDefinition.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.service.rest.BuildContentSerializer;
import com.ibm.team.build.internal.service.rest.TeamBuildRestService;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.ICrudService;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.servlet.http.HttpServletResponse;
import org.mockito.Matchers;
import org.mockito.Mockito;

/**
 * Suppresses non-externalized string warnings for the literal paths, labels and file names used
 * throughout the tests.
 */
@SuppressWarnings("nls")
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * The definition that testGetBuildActivities creates its result under and that
     * testGetLocationForDefinitionStatusRecordDTO wraps; its item id supplies that test's expected
     * last path segment.
     */
    private IBuildDefinition fDefinition;

    /**
     * Calls BuildContentSerializer directly instead of over HTTP, with mocked CRUD and content
     * services and a mocked servlet response, so the only visible outcome is what the serializer
     * calls on that response.
     */
    public void testGetBuildResultContributionContentError() throws Exception {
        /* Create log content */
        String sampleText = "sample text";
        // The stored content handle is attached to the contribution below as its extended data.
        IContent fContent = storeTextContent(sampleText);

        /* Create Dto */
        BuildResultContribution contribution = BuildFactory.eINSTANCE.createBuildResultContribution();
        // The contribution gets a fresh internal id, the log contribution type and a build.log
        // file name, the same shape testGetLocationForContributionContent uses to derive a path
        // ending in build.log.
        contribution.setInternalId(UUID.generate());
        contribution.setExtendedContributionData(fContent);
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");

        BuildResultContributionDTO contributionDTO = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
        // The build result comes from BuildItemFactory and is never saved; only its item id string
        // is copied into the DTO.
        contributionDTO.setBuildResultItemId(BuildItemFactory.createBuildResult().getItemId().getUuidValue());
        contributionDTO.setContribution(contribution);

        BuildResultContributionContentDTO fContentDTO = BuildRestDtoFactory.eINSTANCE
                .createBuildResultContributionContentDTO();
        fContentDTO.setContributionDTO(contributionDTO);

        BuildContentSerializer c = new BuildContentSerializer(getMockCrudService(), getMockContentService(),
                getRepositoryURL());

        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);

        // The request and the third argument are both null, so the content DTO is the only input
        // the serializer receives.
        c.serializeVirtual(null, response, null, fContentDTO);

        // Passes only if sendError is called exactly once, which is Mockito.verify's default
        // count, with status 400 and a message that contains getTestName().
        Mockito.verify(response).sendError(Matchers.eq(400), Matchers.contains(getTestName()));

    }

    /**
     * Checks that the activities endpoint lists a result's activities in start order, with parent
     * links, owning result id and relative virtual URIs.
     */
    public void testGetBuildActivities() throws Exception {

        ITeamBuildService buildService = getService(ITeamBuildService.class);

        IBuildResult buildResult = createBuildResultWithLabel(getTestName(), fDefinition);
        // The result is moved to IN_PROGRESS and given WARNING status before saving; save returns
        // the stored copy, which replaces the local reference so the later service calls use it.
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult.setStatus(BuildStatus.WARNING);
        buildResult = save(buildResult);

        /* create activities */
        buildService.startBuildActivity(buildResult, "Label1", null, true);
        // Only Label1 exists at this point, so index 0 is its activity, and its unique id can then
        // serve as the parent of the next one.
        IBuildActivity[] baArray1 = buildService.getBuildActivities(buildResult);
        String activityID1 = baArray1[0].getUniqueId();
        // Label2 is started as a child of Label1 by passing activityID1 as the parent id.
        buildService.startBuildActivity(buildResult, "Label2", activityID1, true);

        // The endpoint takes the result's UUID as a trailing segment after the build/activities
        // URI.
        String uri = getUri("build/activities") + "/" + buildResult.getItemId().getUuidValue();

        JSONArray baArray = getJsonArray(uri);
        String resultUUID = buildResult.getItemId().getUuidValue();

        // Exactly two entries are expected, one per startBuildActivity call; the child appears as
        // its own array element at index 1, not nested inside its parent's object.
        assertEquals(2, baArray.size());

        JSONObject baObj1 = (JSONObject) baArray.get(0);
        JSONObject baObj2 = (JSONObject) baArray.get(1);
        assertEquals("Label1", baObj1.get("label"));
        // A top-level activity, started with a null parent, must report no parentId value.
        assertNull(baObj1.get("parentId"));
        assertEquals(resultUUID, baObj1.get("buildResultItemId"));

        String baObj1ID = (String) baObj1.get("id");
        // Each activity's uri is relative and nests under its result as
        // virtual/build/result/<result uuid>/activity/<activity id>, the same four parts
        // testGetLocationForActivity expects from getLocation.
        String baObj1URI = "virtual/build/result/" + resultUUID + "/activity/" + baObj1ID;
        assertEquals(baObj1.get("uri"), baObj1URI);

        assertEquals("Label2", baObj2.get("label"));
        // The child's parentId must equal the unique id read from the service earlier, which ties
        // the JSON output back to the start call.
        assertEquals(activityID1, baObj2.get("parentId"));
        assertEquals(resultUUID, baObj2.get("buildResultItemId"));

        String baObj2ID = (String) baObj2.get("id");
        String baObj2URI = "virtual/build/result/" + resultUUID + "/activity/" + baObj2ID;
        assertEquals(baObj2.get("uri"), baObj2URI);
    }

    /**
     * Expects the service to refuse item creation through a POST of a JSON body to the build
     * result item collection.
     */
    public void testPostUnsupported() throws Exception {
        String uri = getItemCollectionUri(IBuildResult.ITEM_TYPE.getName());

        JSONObject jsonInput = new JSONObject();

        jsonInput.put("label", getTestName());

        HttpURLConnection connection = post(uri, jsonInput);
        // The test requires 501 Not Implemented specifically; the error body must contain both
        // phrases, and passing it as the assertion message shows the body on failure.
        assertEquals(HttpServletResponse.SC_NOT_IMPLEMENTED, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(error, error.contains("Creating items"));
        assertTrue(error, error.contains("not supported"));
    }

    /**
     * Uploads raw bytes to the content endpoint and checks the address the service reports for the
     * new content.
     */
    public void testPostContent() throws Exception {
        // getBytes uses the platform default encoding; the text is plain ASCII, so the bytes are
        // the same as under the UTF-8 charset declared in the POST.
        byte[] bytes = "test content".getBytes();
        String uri = getContentUri(bytes);
        HttpURLConnection connection = post(uri, bytes, "text/plain", "UTF-8");
        assertEquals(HttpServletResponse.SC_CREATED, connection.getResponseCode());

        String location = connection.getHeaderField("Location");
        String[] segments = location.split("/");
        // Splitting on "/" keeps the empty string between the two slashes after the scheme, so
        // "http:", "", "host:port", "context", "service", "virtual", "content", "id" gives 8
        // segments, with content at index 6 and the id at 7.
        assertEquals(8, segments.length); /* http://host:port/context/service/virtual/content/id */
        assertEquals("content", segments[6]);
        // The id segment is parsed as a UUID and the return value is unused, so the parse itself
        // is the check.
        UUID.valueOf(segments[7]);
    }

    /**
     * Gets the service's CRUD extension from the test host and checks that a single definition
     * path, virtual/build/definition/<uuid>, maps to the definition item type; the UUID is freshly
     * generated, so no stored item is involved in the lookup.
     */
    public void testGetTypeForDefinition() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/definition");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildDefinition.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * The plural collection path, with no id, maps to the same definition type as the single-item
     * path.
     */
    public void testGetTypeForDefinitions() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/definitions");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildDefinition.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * Status record paths resolve to a DTO virtual type, so the expected name is read from a fresh
     * DTO instance instead of an item type constant.
     */
    public void testGetTypeForDefinitionStatusRecordDTOs() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/definitionstatusrecords");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO().getVirtualType().getName(), rootService.getType(location)
                .getName());
    }

    /**
     * The singular status record path with an id resolves to the same virtual type as the plural
     * form above.
     */
    public void testGetTypeForDefinitionStatusRecordDTO() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/definitionstatusrecord");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO().getVirtualType().getName(), rootService.getType(location)
                .getName());
    }

    /**
     * A single result path with a random id maps to the build result item type.
     */
    public void testGetTypeForResult() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/result");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildResult.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * The plural results path maps to the same type as the single result path.
     */
    public void testGetTypeForResults() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/results");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildResult.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * Only the plural requests path is checked here; getLocation for a request, tested further
     * down, uses the singular build/request segment instead.
     */
    public void testGetTypeForRequests() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/requests");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildRequestParamsDTO().getVirtualType().getName(), rootService.getType(location).getName());
    }

    /**
     * A single engine path with a random id maps to the engine item type.
     */
    public void testGetTypeForEngine() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/engine");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildEngine.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * The plural engines path maps to the same engine type as the single engine path.
     */
    public void testGetTypeForEngines() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/engines");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(IBuildEngine.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * A contribution path carries two ids, build/result/<result uuid>/contribution/<uuid>, and
     * must resolve to the contribution DTO's virtual type, not the build result type, so the
     * deeper path takes precedence over the build/result prefix.
     */
    public void testGetTypeForContribution() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/result");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        urlString.append("/");
        urlString.append("contribution");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO().getVirtualType().getName(), rootService.getType(location).getName());
    }

    /**
     * Appending a file name after the contribution id changes the resolved type to the
     * contribution content DTO; build.log matches the file name property set in the content tests.
     */
    public void testGetTypeForContributionContent() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/result");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        urlString.append("/");
        urlString.append("contribution");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        urlString.append("/");
        urlString.append("build.log");

        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildResultContributionContentDTO().getVirtualType().getName(), rootService.getType(location)
                .getName());
    }

    /**
     * The plural contributions segment after a result id maps to the collection DTO type, which is
     * a different type from the single contribution DTO.
     */
    public void testGetTypeForContributions() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        StringBuffer urlString = new StringBuffer();
        urlString.append("virtual");
        urlString.append("/");
        urlString.append("build/result");
        urlString.append("/");
        urlString.append(UUID.generate().getUuidValue());
        urlString.append("/");
        urlString.append("contributions");
        Location location = Location.location(new URI(urlString.toString()));

        assertEquals(BuildRestDtoFactory.eINSTANCE.createBuildResultContributionsDTO().getVirtualType().getName(), rootService.getType(location).getName());
    }

    /**
     * A non-virtual item location, built from the project area with a null second argument,
     * resolves to the plain item type, here the project area type.
     */
    public void testGetTypeForOther() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        Location location = com.ibm.team.repository.common.Location.itemLocation(getProjectArea(), null);

        assertEquals(IProjectArea.ITEM_TYPE.getName(), rootService.getType(location).getName());
    }

    /**
     * Each location test builds the expected path with Location.virtualLocation(null, parts) and
     * compares string forms; the definition is never saved, so getLocation has to derive the path
     * from the item id alone.
     */
    public void testGetLocationForDefinition() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        IBuildDefinition definition = BuildItemFactory.createBuildDefinition();
        String[] parts = new String[2];
        parts[0] = "build/definition";
        parts[1] = definition.getItemId().getUuidValue();
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(definition).toString());
    }

    /**
     * The status record's location is keyed by the wrapped definition's item id, not by any id of
     * the DTO itself.
     */
    public void testGetLocationForDefinitionStatusRecordDTO() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        BuildDefinitionStatusRecordDTO definitionRecordDto = BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO();
        definitionRecordDto.setBuildDefinition(fDefinition);
        String[] parts = new String[2];
        parts[0] = "build/definitionstatusrecord";
        parts[1] = fDefinition.getItemId().getUuidValue();
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(definitionRecordDto).toString());
    }

    /**
     * Engine locations follow the same two-part pattern, type segment then item id, as definitions
     * and results.
     */
    public void testGetLocationForEngine() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        IBuildEngine engine = BuildItemFactory.createBuildEngine();
        String[] parts = new String[2];
        parts[0] = "build/engine";
        parts[1] = engine.getItemId().getUuidValue();
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(engine).toString());

    }

    /**
     * A fresh, unsaved result gives build/result followed by its item id, the same prefix
     * contribution and activity locations extend below.
     */
    public void testGetLocationForResult() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        IBuildResult result = BuildItemFactory.createBuildResult();
        String[] parts = new String[2];
        parts[0] = "build/result";
        parts[1] = result.getItemId().getUuidValue();
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(result).toString());
    }

    /**
     * A result record uses its own build/resultrecord segment but reuses the wrapped result's item
     * id.
     */
    public void testGetLocationForResultRecordDTO() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        IBuildResult result = BuildItemFactory.createBuildResult();
        BuildResultRecordDTO resultRecordDto = BuildRestDtoFactory.eINSTANCE.createBuildResultRecordDTO();
        resultRecordDto.setBuildResult(result);

        String[] parts = new String[2];
        parts[0] = "build/resultrecord";
        parts[1] = result.getItemId().getUuidValue();
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(resultRecordDto).toString());
    }

    /**
     * The request DTO holds its item id as a string, which is copied unchanged into the second
     * part.
     */
    public void testGetLocationForBuildRequestParamsDTO() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        BuildRequestParamsDTO request = BuildRestDtoFactory.eINSTANCE.createBuildRequestParamsDTO();
        String requestItemUuid = UUID.generate().getUuidValue();
        request.setRequestItemId(requestItemUuid);
        String[] parts = new String[2];
        parts[0] = "build/request";
        parts[1] = requestItemUuid;
        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(request).toString());
    }

    /**
     * Contribution locations have four parts; the last is computed by getInternalId from the
     * contribution, the same helper the content test uses, so both tests agree on that segment.
     */
    public void testGetLocationForContribution() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        BuildResultContributionDTO contributionDto = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
        contributionDto.setBuildResultItemId(BuildItemFactory.createBuildResult().getItemId().getUuidValue());
        BuildResultContribution contribution = BuildFactory.eINSTANCE.createBuildResultContribution();
        contribution.setInternalId(UUID.generate());
        contributionDto.setContribution(contribution);

        String[] parts = new String[4];
        parts[0] = "build/result";
        parts[1] = contributionDto.getBuildResultItemId();
        parts[2] = "contribution";
        parts[3] = getInternalId(contributionDto.getContribution());

        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(contributionDto).toString());
    }

    /**
     * Activity DTOs hold both the activity id and the result id as strings; the four parts match
     * the uri field checked in testGetBuildActivities.
     */
    public void testGetLocationForActivity() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        BuildActivityDTO activityDto = BuildRestDtoFactory.eINSTANCE.createBuildActivityDTO();
        activityDto.setId(UUID.generate().getUuidValue());
        activityDto.setBuildResultItemId(UUID.generate().getUuidValue());

        String[] parts = new String[4];
        parts[0] = "build/result";
        parts[1] = activityDto.getBuildResultItemId();
        parts[2] = "activity";
        parts[3] = activityDto.getId();

        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(activityDto).toString());
    }

    /**
     * The content DTO only wraps the contribution DTO; the fifth part is the build.log file name
     * set as a contribution property, matching the path testGetTypeForContributionContent
     * resolves.
     */
    public void testGetLocationForContributionContent() throws Exception {
        ICrudService rootService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);

        BuildResultContribution contribution = BuildFactory.eINSTANCE.createBuildResultContribution();
        contribution.setInternalId(UUID.generate());
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");

        BuildResultContributionDTO contributionDto = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
        contributionDto.setBuildResultItemId(BuildItemFactory.createBuildResult().getItemId().getUuidValue());
        contributionDto.setContribution(contribution);

        BuildResultContributionContentDTO contributionContentDto = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionContentDTO();
        contributionContentDto.setContributionDTO(contributionDto);

        String[] parts = new String[5];
        parts[0] = "build/result";
        parts[1] = contributionDto.getBuildResultItemId();
        parts[2] = "contribution";
        parts[3] = getInternalId(contributionDto.getContribution());
        parts[4] = "build.log";

        Location expectedLocation = Location.virtualLocation(null, parts);

        assertEquals(expectedLocation.toString(), rootService.getLocation(contributionContentDto).toString());
    }
}
