/*
 * Tests the build REST service end to end, both as a CRUD extension that maps DTOs to locations
 * and as an HTTP endpoint that drives the build life cycle. The location tests ask the service for
 * a DTO's location and compare it with a virtual location built by hand from the same segments.
 * The HTTP tests first queue or start a build through the request service. They then GET
 * build/nextrequest or a result's buildstate, edit the returned JSON and PUT or DELETE against the
 * same URI. Each test checks the status code and then counts results by state in the repository,
 * so a transition shows as a move between states rather than as a new item.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.rest.TeamBuildRestService;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.ICrudService;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Silences access-restriction warnings, since the class imports internal build and repository
 * packages.
 */
@SuppressWarnings("restriction")
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

	/**
	 * Build definition that the request tests queue builds against and that hand-built results are
	 * attached to before saving.
	 */
	private IBuildDefinition fDefinition;
	/**
	 * Engine whose id is passed as the engine query parameter when polling, and which
	 * requestAndStartBuild assigns the started build to.
	 */
	private IBuildEngine fEngine;

    /**
     * The DTO carries only a build result, and the service must derive the location from that
     * result's item id alone.
     */
    public void testGetLocationForContributions() throws Exception {
        // Looks the REST service up under its ICrudService face, because getLocation is the method
        // under test in this and the next four tests.
        ICrudService service = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        BuildResultContributionsDTO contribution = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionsDTO();
        contribution.setBuildResult(BuildItemFactory.createBuildResult());
        // Expected path is the build/result prefix, the result's item UUID, then contributions. A
        // result fresh from the factory already has an item id, so it can be used without saving.
        String[] path = new String[] { "build/result", contribution.getBuildResult().getItemId().getUuidValue(), "contributions" }; //$NON-NLS-1$
        // Comparing string forms checks the whole rendered path, including segment order and any
        // escaping.
        Location expectedLocation = Location.virtualLocation(null, path);
        assertEquals(expectedLocation.toString(), service.getLocation(contribution).toString());
    }

    public void testGetLocationForJUnitComponent() throws Exception {
        ICrudService service = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        JUnitComponentDTO component = BuildRestDtoFactory.eINSTANCE.createJUnitComponentDTO();
        component.setBuildResult(BuildItemFactory.createBuildResult());
        // The ampersand and space make the name a segment that needs escaping, so the strings
        // match only if the service escapes it exactly as virtualLocation does here.
        String componentName = "Foo& Bar"; //$NON-NLS-1$
        component.setName(componentName);
        String[] path = new String[] { "build/junit", component.getBuildResult().getItemId().getUuidValue(), "components", componentName }; //$NON-NLS-1$
        Location expectedLocation = Location.virtualLocation(null, path);
        assertEquals(expectedLocation.toString(), service.getLocation(component).toString());
    }

    private String encode(String segment) throws URISyntaxException {
    	return new URI(null, null, segment, null).toString();
    }

    public void testGetLocationForBuildResultPresentation() throws Exception {
        ICrudService service = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        BuildResultPresentationDTO presentation = BuildRestDtoFactory.eINSTANCE.createBuildResultPresentationDTO();
        presentation.setBuildResult(BuildItemFactory.createBuildResult());
        // Presentations map to only two segments, the prefix and the result UUID, with no trailing
        // suffix.
        String[] path = new String[] { "build/resultpresentation", presentation.getBuildResult().getItemId().getUuidValue() }; //$NON-NLS-1$
        Location expectedLocation = Location.virtualLocation(null, path);
        assertEquals(expectedLocation.toString(), service.getLocation(presentation).toString());
    }

    public void testGetLocationForBuildRequestCheckingResult() throws Exception {
        ICrudService service = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        BuildRequestCheckingResultDTO presentation = BuildRestDtoFactory.eINSTANCE.createBuildRequestCheckingResultDTO();
        // The definition id is read from the new DTO without being set, so the test checks only
        // that the service uses that same value as the middle segment.
        String definitionItemId = presentation.getBuildDefinitionItemId();
        String[] path = new String[] { "build/definition", definitionItemId, "requestcheck" }; //$NON-NLS-1$
        Location expectedLocation = Location.virtualLocation(null, path);
        assertEquals(expectedLocation.toString(), service.getLocation(presentation).toString());
    }

    public void testGetLocationForOther() throws Exception {
        ICrudService service = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        // An object that is not one of the build DTOs, here the project area, falls back to a
        // plain item location with no extra path.
        Location expectedLocation = Location.itemLocation(getProjectArea(), null);
        assertEquals(expectedLocation.toString(), service.getLocation(getProjectArea()).toString());
    }

    /**
     * With nothing queued, the poll still answers 200 and returns an empty JSON array rather than
     * an error status.
     */
    public void testGetNextRequestNoRequests() throws Exception {
        // Builds build/nextrequest?engine=<id>. The engine is named by its id string, not its item
        // UUID.
        String uri = getUri("build/nextrequest") + "?" +//$NON-NLS-1$ //$NON-NLS-2$
        "engine" + "=" +  //$NON-NLS-1$ //$NON-NLS-2$
        fEngine.getId();
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        JSONArray jsonArray = getJsonArray(connection);
        assertEquals(0, jsonArray.size());
    }

    /**
     * An engine id that matches no engine gives 404 instead of an empty list.
     */
    public void testGetNextRequestEngineNotFound() throws Exception {
        String uri = getUri("build/nextrequest") + "?" +//$NON-NLS-1$ //$NON-NLS-2$
        "engine" + "=" +  //$NON-NLS-1$ //$NON-NLS-2$
        "noEngine";//$NON-NLS-1$
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
        // The error body must name the resource kind, echo the id that was asked for and say it
        // was not found. All three checks are substring checks, so the wording around them may
        // change.
        String error = getResponseErrorContents(connection);
        assertTrue(error, error.contains("build engine")); //$NON-NLS-1$
        assertTrue(error, error.contains("noEngine")); //$NON-NLS-1$
        assertTrue(error, error.contains("not found")); //$NON-NLS-1$
    }

    public void testGetNextRequest() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        // Queues a single build. The first client item of the response is the new request, whose
        // item id the poll must return.
        IItemsResponse response = service.requestBuild(fDefinition, null, null, false, false);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String uri = getUri("build/nextrequest") + "?" +//$NON-NLS-1$ //$NON-NLS-2$
        "engine" + "=" +  //$NON-NLS-1$ //$NON-NLS-2$
        fEngine.getId();
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        JSONArray jsonArray = getJsonArray(connection);
        assertEquals(1, jsonArray.size());
        JSONObject requestObject = (JSONObject) jsonArray.get(0);
        // The JSON form of the request carries its item UUID under itemId as a plain string.
        assertEquals(request.getItemId().getUuidValue(), (requestObject.get("itemId"))); //$NON-NLS-1$
    }

    public void testGetNextRequestMultipleRequests() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        // Four builds are queued for the same definition and engine before a single poll.
        service.requestBuild(fDefinition, null, null, false, false);
        service.requestBuild(fDefinition, null, null, false, false);
        service.requestBuild(fDefinition, null, null, false, false);
        service.requestBuild(fDefinition, null, null, false, false);
        String uri = getUri("build/nextrequest") + "?" +//$NON-NLS-1$ //$NON-NLS-2$
        "engine" + "=" +  //$NON-NLS-1$ //$NON-NLS-2$
        fEngine.getId();
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        JSONArray jsonArray = getJsonArray(connection);
        // Only one request comes back even with four queued, so each poll hands out at most one
        // request.
        assertEquals(1, jsonArray.size());
    }

    /**
     * Follows the full hand-off: poll for the request, take the build result embedded in it, then
     * move that result from NOT_STARTED to IN_PROGRESS through its buildstate resource.
     */
    public void testStartBuild() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestBuild(fDefinition, null, null, false, false);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String uri = getUri("build/nextrequest") + "?" +//$NON-NLS-1$ //$NON-NLS-2$
        "engine" + "=" +  //$NON-NLS-1$ //$NON-NLS-2$
        fEngine.getId();
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        JSONArray jsonArray = getJsonArray(connection);
        assertEquals(1, jsonArray.size());
        JSONObject requestObject = (JSONObject) jsonArray.get(0);
        assertEquals(request.getItemId().getUuidValue(), requestObject.get("itemId")); //$NON-NLS-1$
        // The polled request embeds its build result as a nested object, so the engine learns the
        // result id without a second call.
        JSONObject buildResult = (JSONObject) requestObject.get("buildResult");  //$NON-NLS-1$
        assertNotNull(buildResult);
        String buildResultUUID = (String) buildResult.get("itemId");  //$NON-NLS-1$
        assertNotNull(buildResultUUID);
        // Parsing the id makes the test fail if the service returns a string that is not a
        // well-formed UUID.
        UUID.valueOf(buildResultUUID);
        // State changes go through build/result/<uuid>/buildstate, a sub-resource separate from
        // the result itself.
        uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        System.out.println("GET " + uri); //$NON-NLS-1$
        connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        JSONObject buildState = getJsonObject(connection);
        assertEquals(BuildState.NOT_STARTED.name(), buildState.get("buildState")); //$NON-NLS-1$
        // No result is IN_PROGRESS before the PUT, so a count of one afterwards shows that this
        // PUT made the change.
        assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        // Edits the object that was fetched and sends it back, so any other fields the service
        // returned go back unchanged.
        buildState.put("buildState", BuildState.IN_PROGRESS.name()); //$NON-NLS-1$
        connection = put(uri, buildState);
        // A successful state change answers 204 with no body.
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        assertEquals(1, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
    }

    /**
     * The result is saved directly and is never linked to a build request.
     */
    public void testStartBuildNoRequest() throws Exception {
    	IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        // save returns the stored copy, and that copy's item id is the one the URI must use.
        result = save(result);
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.NOT_STARTED.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        buildState.put("buildState", BuildState.IN_PROGRESS.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        // Starting a result that has no request is refused with 400 rather than ignored.
        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        // The expected text is the localized message under that key, so the check still holds if
        // the wording is translated.
        assertTrue(error, error.contains(Messages.getClientString("TeamBuildRestService.5"))); //$NON-NLS-1$
    }

    /**
     * The build is already IN_PROGRESS, so the PUT asks for the state it already has.
     */
    public void testStartBuildAlreadyStarted() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.IN_PROGRESS.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(1, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        buildState.put("buildState", BuildState.IN_PROGRESS.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        // Repeating IN_PROGRESS is accepted with 204, and the count stays at one, so no second
        // result is started.
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        assertEquals(1, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
    }

    /**
     * Completes the build through the service first, so the PUT asks to go backwards from
     * COMPLETED to IN_PROGRESS.
     */
    public void testStartBuildAlreadyCompleted() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        // Called with the result taken from the request, before any REST call, so the GET below
        // already sees COMPLETED.
        service.makeBuildComplete(request.getBuildResult(), false, IBuildResult.PROPERTIES_COMPLETE);
        String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.COMPLETED.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        buildState.put("buildState", BuildState.IN_PROGRESS.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        // Going back from COMPLETED is refused with 400, and the body names it as an illegal state
        // transition.
        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(error, error.contains("Illegal transition of build state")); //$NON-NLS-1$
    }

    /**
     * Moves a started build from IN_PROGRESS to COMPLETED through the buildstate resource.
     */
    public void testCompleteBuild() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.IN_PROGRESS.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(1, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        buildState.put("buildState", BuildState.COMPLETED.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        // The result leaves IN_PROGRESS and appears as COMPLETED. The total stays one, so the same
        // item changed state rather than a new one being made.
        assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        assertEquals(1, getBuildResults(BuildState.COMPLETED, IBuildResult.PROPERTIES_COMPLETE).length);
        assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
    }

    /**
     * Cancels a build that was queued but never started, moving NOT_STARTED to CANCELED.
     */
    public void testCancelPendingBuild() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        // The fourth argument is true here, unlike the earlier requestBuild calls. The request
        // still carries a build result, which reads NOT_STARTED.
        IItemsResponse response = service.requestBuild(fDefinition, null, null, true, false);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.NOT_STARTED.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(1, getBuildResults(BuildState.NOT_STARTED, IBuildResult.PROPERTIES_COMPLETE).length);
        buildState.put("buildState", BuildState.CANCELED.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        assertEquals(0, getBuildResults(BuildState.NOT_STARTED, IBuildResult.PROPERTIES_COMPLETE).length);
        // The single result moves from NOT_STARTED to CANCELED, and no extra result is created.
        assertEquals(1, getBuildResults(BuildState.CANCELED, IBuildResult.PROPERTIES_COMPLETE).length);
        assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
    }

    /**
     * Moves a running build to INCOMPLETE, the state this test uses for an abandoned build.
     */
    public void testAbandonBuild() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject buildState = getJsonObject(uri);
        assertEquals(BuildState.IN_PROGRESS.name(), buildState.get("buildState")); //$NON-NLS-1$
        assertEquals(1, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        // Only the buildState field is changed before the PUT.
        buildState.put("buildState", BuildState.INCOMPLETE.name()); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, buildState);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
        // Exactly one INCOMPLETE result remains, and it is the same item that was IN_PROGRESS.
        assertEquals(1, getBuildResults(BuildState.INCOMPLETE, IBuildResult.PROPERTIES_COMPLETE).length);
        assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
    }

    /**
     * Deletes a pending build through the result resource itself rather than through buildstate.
     */
    public void testDeletePendingBuild() throws Exception {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestBuild(fDefinition, null, null, true, false);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        assertEquals(1, getBuildResults(BuildState.NOT_STARTED, IBuildResult.PROPERTIES_COMPLETE).length);
        String buildResultUUID= request.getBuildResult().getItemId().getUuidValue();
        // Without the buildstate suffix the URI addresses the whole result, which DELETE removes.
        String uri = getUri("build/result") + "/" + buildResultUUID; //$NON-NLS-1$ //$NON-NLS-2$
        HttpURLConnection connection = delete(uri);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        // The repository holds no build result at all afterwards, so the delete removed the item
        // rather than changing its state.
        assertEquals(0, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
    }

    /**
     * Round-trips the full result JSON to change only the label, and checks that the tags survive
     * unchanged.
     */
    public void testUpdateBuildLabel() throws Exception {
        String tags = "foo, bar"; //$NON-NLS-1$
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result.setTags(tags);
        result = save(result);
        // The result's own URI returns the whole result as JSON, including buildStatus, label and
        // tags.
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
        JSONObject resultObject = getJsonObject(uri);
        // The status enum is serialized by name, so WARNING comes back as that string.
        assertEquals("WARNING", resultObject.get("buildStatus")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(getTestName(), resultObject.get("label")); //$NON-NLS-1$
        assertEquals(tags, resultObject.get("tags")); //$NON-NLS-1$
        // Appends a suffix to the label and PUTs the whole object back, so tags and status are
        // sent again unchanged.
        resultObject.put("label", getTestName() + "updated"); //$NON-NLS-1$ //$NON-NLS-2$
        HttpURLConnection connection = put(uri, resultObject);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        // The update keeps one result, so a PUT on an existing result changes it rather than
        // adding a copy.
        assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
        // Reloads the result from the repository so the checks see what the PUT stored, not the
        // local copy.
        result = (IBuildResult) fetchCurrent(result);
        assertEquals(getTestName() + "updated", result.getLabel()); //$NON-NLS-1$
        assertEquals(tags, result.getTags());
    }

    /**
     * Same round trip as the label test, but starting with no tags and setting them through the
     * PUT.
     */
    public void testUpdateBuildTags() throws Exception {
        String tags = "foo, bar"; //$NON-NLS-1$
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
        JSONObject resultObject = getJsonObject(uri);
        assertEquals("WARNING", resultObject.get("buildStatus")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(getTestName(), resultObject.get("label")); //$NON-NLS-1$
        // Tags that were never set come back as an empty string, not as a missing or null field.
        assertEquals("", resultObject.get("tags")); //$NON-NLS-1$
        resultObject.put("tags", tags); //$NON-NLS-1$
        HttpURLConnection connection = put(uri, resultObject);
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
        assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());
        // Fetches the stored state again, checking that the new tags were saved and the label was
        // left as it was.
        result = (IBuildResult) fetchCurrent(result);
        assertEquals(getTestName(), result.getLabel());
        assertEquals(tags, result.getTags());
    }

}
