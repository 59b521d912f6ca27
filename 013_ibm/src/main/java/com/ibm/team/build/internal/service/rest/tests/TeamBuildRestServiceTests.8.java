/*
 * Integration tests that drive the build REST endpoints over HTTP and check the outcome through
 * the build services and repository queries. Each test builds its data with the factory, the
 * request service or direct saves, calls a URI made by getUri plus item UUIDs, and asserts on the
 * status code, the JSON body or the Location header. The tests cover updating build results,
 * starting and completing activities, reading and changing build state, listing the build queue by
 * project area or engine, and creating build requests. The definition and engine fields are shared
 * by all the tests and must refer to saved items before any test runs.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import java.net.HttpURLConnection;

public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

	/**
	 * Definition that most tests attach their build results and requests to, and the only one the
	 * engine-queue tests use.
	 */
	private IBuildDefinition fDefinition;

	/**
	 * Engine passed to requestAndStartBuild and used as the engineUUID filter in the engine-queue
	 * tests.
	 */
	private IBuildEngine fEngine;

	/**
	 * Second definition, used to add one in-progress result to the project-area queue.
	 */
	private IBuildDefinition fDefinition2;

	/**
	 * Third definition, used to add one not-started result to the project-area queue.
	 */
	private IBuildDefinition fDefinition3;

	public void testUpdateBuildDeleteAllowed() throws Exception {
		String tags = "foo, bar"; //$NON-NLS-1$
		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result.setTags(tags);
		// Keep the saved copy: the item id used in the URI only exists after saving.
		result = (IBuildResult) save(result);

		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject resultObject = getJsonObject(uri);
		assertEquals("WARNING", resultObject.get("buildStatus")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(getTestName(), resultObject.get("label")); //$NON-NLS-1$
		assertEquals(tags, resultObject.get("tags")); //$NON-NLS-1$
		// A freshly saved result is deletable by default, so flipping the flag in the same JSON
		// object lets the PUT be checked for a real change.
		assertEquals(Boolean.TRUE, resultObject.get("deleteAllowed")); //$NON-NLS-1$
		resultObject.put("deleteAllowed", Boolean.FALSE); //$NON-NLS-1$
		// The whole fetched object is sent back with one field changed, so the other fields should
		// stay unchanged.
		HttpURLConnection connection = put(uri, resultObject);
		// 204 No Content means the update succeeded and no body is returned.
		assertEquals(204, connection.getResponseCode());

		// verify that there is still exactly one build result
		assertEquals(1, this.getAllItemsOfType(IBuildResult.ITEM_TYPE).size());

		// Re-read from the repository so the asserts check the stored state and not the local copy
		// saved before the PUT.
		result = (IBuildResult) fetchCurrent(result);
		assertEquals(getTestName(), result.getLabel());
		assertEquals(tags, result.getTags());
		assertFalse(result.isDeleteAllowed());
	}

	public void testStartActivity() throws Exception {

		//service call to create request and build result
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		IBuildResultHandle result = request.getBuildResult();
		// A started build begins with no activities, so the count after the POST shows exactly
		// what the POST added.
		assertEquals(0, getBuildService().getBuildActivities(result).length);

		JSONObject activity = new JSONObject();
		activity.put("buildResultItemId", request.getBuildResult().getItemId().getUuidValue()); //$NON-NLS-1$
		activity.put("label", "testing"); //$NON-NLS-1$ //$NON-NLS-2$
		// The activity is created through the REST body; its completion is not checked here, only
		// that it exists.
		activity.put("autoComplete", true); //$NON-NLS-1$

		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "activities"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		HttpURLConnection connection = post(uri, activity);
		// Creation answers 201 Created, and the service must then report exactly one activity.
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertEquals(1, getBuildService().getBuildActivities(result).length);

		String location = connection.getHeaderField("Location"); //$NON-NLS-1$
		String[] segments = location.split("/"); //$NON-NLS-1$
		// The Location header must split on "/" into exactly 11 pieces, with piece 9 being
		// "activity" and piece 10 the new activity's unique id; a change in the depth of the base
		// URI or the resource path breaks these indexes.
		assertEquals(11, segments.length);
		assertEquals("activity", segments[9]); //$NON-NLS-1$
		assertEquals(getBuildService().getBuildActivities(result)[0].getUniqueId(), segments[10]);
	}

	public void testStartChildActivity() throws Exception {

		//service call to create request and build result
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		IBuildResultHandle result = request.getBuildResult();
		// Starts from zero activities so the later counts of 1 and 2 come only from the two POSTs.
		assertEquals(0, getBuildService().getBuildActivities(result).length);

		JSONObject activity = new JSONObject();
		activity.put("buildResultItemId", request.getBuildResult().getItemId().getUuidValue()); //$NON-NLS-1$
		activity.put("label", "testing"); //$NON-NLS-1$ //$NON-NLS-2$
		activity.put("autoComplete", true); //$NON-NLS-1$

		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "activities"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		HttpURLConnection connection = post(uri, activity);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertEquals(1, getBuildService().getBuildActivities(result).length);

		// Create a child activity
		IBuildActivity parentActivity = getBuildService().getBuildActivities(result)[0];
		activity = new JSONObject();
		activity.put("buildResultItemId", request.getBuildResult().getItemId().getUuidValue()); //$NON-NLS-1$
		activity.put("label", "packaging"); //$NON-NLS-1$ //$NON-NLS-2$
		activity.put("autoComplete", true); //$NON-NLS-1$
		// Setting parentId to the first activity's id makes the new activity its child rather than
		// a second top-level one.
		activity.put("parentId", parentActivity.getUniqueId()); //$NON-NLS-1$
		connection = post(uri, activity);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());

		IBuildActivity[] activities = getBuildService().getBuildActivities(result);
		assertEquals(2, activities.length);
		// Neither activity is complete yet even though both were posted with autoComplete set.
		assertFalse(getBuildService().getBuildActivities(result)[0].isComplete());
		assertFalse(getBuildService().getBuildActivities(result)[1].isComplete());
		// The service does not promise an order for the returned activities, so the check first
		// finds which index holds the parent and then expects the other one to be its only child.
		if (activities[0].getUniqueId().equals(parentActivity.getUniqueId())) {
			assertEquals(1, activities[0].getChildActivityIds().size());
			assertEquals(activities[1].getUniqueId(), ((IBuildActivityId) activities[0].getChildActivityIds().get(0)).getId());
		} else {
			assertEquals(1, activities[1].getChildActivityIds().size());
			assertEquals(activities[0].getUniqueId(), ((IBuildActivityId) activities[1].getChildActivityIds().get(0)).getId());
		}

		// Complete the parent activity
		getBuildService().completeBuildActivity(result, parentActivity.getUniqueId());
		assertEquals(2, getBuildService().getBuildActivities(result).length);
		assertTrue(getBuildService().getBuildActivities(result)[0].isComplete());
		assertTrue(getBuildService().getBuildActivities(result)[1].isComplete());
	}

	public void testCompleteActivity() throws Exception {

		//service call to create request and build result
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		IBuildResultHandle result = request.getBuildResult();
		assertEquals(0, getBuildService().getBuildActivities(result).length);

		// The activity is started through the Java service, not REST, so this test covers only the
		// REST completion path.
		IObjectsResponse objectsResponse = getBuildService().startBuildActivity(result, "testing", null, false); //$NON-NLS-1$
		// The first client object of the response is the id of the activity just started, whose
		// getId value forms the last URI segment.
		IBuildActivityId activityId = (IBuildActivityId) objectsResponse.getClientObjects()[0];
		assertEquals(1, getBuildService().getBuildActivities(result).length);
		assertFalse(getBuildService().getBuildActivities(result)[0].isComplete());

		// The single-activity resource is "activity" followed by the id, unlike the plural
		// "activities" collection used for creation.
		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "activity" + "/" + activityId.getId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$
		JSONObject activityDTO = getJsonObject(uri);
		assertEquals(Boolean.FALSE, activityDTO.get("complete")); //$NON-NLS-1$
		// The GET returned a Boolean, but the update sends the string "true"; the endpoint is
		// expected to accept that form.
		activityDTO.put("complete", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		HttpURLConnection connection = put(uri, activityDTO);
		// A successful update answers 204, after which the one activity must be complete.
		assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());

		assertEquals(1, getBuildService().getBuildActivities(result).length);
		assertTrue(getBuildService().getBuildActivities(result)[0].isComplete());
	}

	public void testCompleteBuildNotNecessary() throws Exception {

		//service call to create request and build result
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		// Requests a build without starting it, which creates exactly one build result in the
		// NOT_STARTED state.
		IItemsResponse response = service.requestBuild(fDefinition, null, null, false, false);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		assertEquals(1, getAllItemsOfType(IBuildResult.ITEM_TYPE).size());

		String buildResultUUID = request.getBuildResult().getItemId().getUuidValue();
		// The buildstate sub-resource returns a JSON object whose "buildState" field holds the
		// enum name.
		String uri = getUri("build/result") + "/" + buildResultUUID + "/" + "buildstate";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		JSONObject buildState = getJsonObject(uri);
		assertEquals(BuildState.NOT_STARTED.name(), buildState.get("buildState")); //$NON-NLS-1$

		// Zero in-progress results before and after the PUT shows the build goes straight from not
		// started to completed.
		assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);
		buildState.put("buildState", BuildState.COMPLETED.name()); //$NON-NLS-1$
		// buildNotNecessary is sent as a string next to the new COMPLETED state; together they
		// make the service remove the result instead of keeping it.
		buildState.put("buildNotNecessary", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		HttpURLConnection connection = put(uri, buildState);
		assertEquals(HttpURLConnection.HTTP_NO_CONTENT, connection.getResponseCode());
		assertEquals(0, getBuildResults(BuildState.IN_PROGRESS, IBuildResult.PROPERTIES_COMPLETE).length);

		// verify that buildNotNecessary flag deleted the build result
		assertEquals(0, this.getAllItemsOfType(IBuildResult.ITEM_TYPE).size());

	}

	public void testGetBuildState() throws Exception {

		IBuildResult result = BuildItemFactory.createBuildResult();
		result.setLabel(getTestName());
		result.setBuildDefinition(fDefinition);
		result.setStatus(BuildStatus.WARNING);
		// The state is set on the result before saving, so no request or engine is needed to get
		// an IN_PROGRESS result.
		setBuildState(result, BuildState.IN_PROGRESS);
		result = (IBuildResult) save(result);

		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() //$NON-NLS-1$ //$NON-NLS-2$
				+ "/" + "buildstate"; //$NON-NLS-1$//$NON-NLS-2$
		JSONObject buildState = getJsonObject(uri);
		// The state comes back as the enum name, the same form the PUT in the previous test sends.
		assertEquals(BuildState.IN_PROGRESS.name(), buildState.get("buildState")); //$NON-NLS-1$
	}
	
	public void testGetBuildQueue() throws Exception {
		// With no query argument the queue endpoint has no project area or engine to filter on.
		String uri = getUri("build/queue");  //$NON-NLS-1$
		System.out.println("GET " + uri); //$NON-NLS-1$
		HttpURLConnection connection = getCollection(uri);
		// The bare queue URI answers 501 Not Implemented, and the error body names
		// UnsupportedOperationException.
		assertEquals(HttpURLConnection.HTTP_NOT_IMPLEMENTED, connection.getResponseCode());
		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("UnsupportedOperationException")); //$NON-NLS-1$
	}
	
	public void testGetBuildQueueForProjectAreaUUID() throws Exception {
		// Six results in all states: only the NOT_STARTED and IN_PROGRESS ones (three of them)
		// should appear in the queue.
		IBuildResult inProgressBuildResult1 = createBuildResultWithState(BuildState.IN_PROGRESS, fDefinition);
		createBuildResultWithState(BuildState.COMPLETED, fDefinition);
		createBuildResultWithState(BuildState.CANCELED, fDefinition);
		createBuildResultWithState(BuildState.INCOMPLETE, fDefinition);
		IBuildResult notStartedBuildResult = createBuildResultWithState(BuildState.NOT_STARTED, fDefinition3);
		IBuildResult inProgressBuildResult2 = createBuildResultWithState(BuildState.IN_PROGRESS, fDefinition2);
		// Verify that the build results were created
		assertEquals(6, fetchAllItemsOfType(IBuildResult.ITEM_TYPE).length);
		String uri = getUri("build/queue"); //$NON-NLS-1$
		uri = uri + "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray buildQueue = getJsonArray(uri);
		// The asserted positions expect not-started results before in-progress ones, newest first
		// within each group: index 0 is the definition-3 result, 1 the second in-progress result,
		// 2 the first.
		assertEquals(3, buildQueue.size());
		JSONObject resultObject1 = (JSONObject) buildQueue.get(2);
		String buildResultUuid1 = inProgressBuildResult1.getItemId().getUuidValue();
		assertTrue(((String) resultObject1.get("uri")).contains(buildResultUuid1)); //$NON-NLS-1$
		JSONObject resultObject2 = (JSONObject) buildQueue.get(1);
		String buildResultUuid2 = inProgressBuildResult2.getItemId().getUuidValue();
		assertTrue(((String) resultObject2.get("uri")).contains(buildResultUuid2)); //$NON-NLS-1$
		JSONObject resultObject3 = (JSONObject) buildQueue.get(0);
		String buildResultUuid3 = notStartedBuildResult.getItemId().getUuidValue();
		assertTrue(((String) resultObject3.get("uri")).contains(buildResultUuid3)); //$NON-NLS-1$
	}
	
	public void testGetBuildQueueForProjectAreaUUIDWithLargeQueue() throws Exception {
		// 300 rounds of 5 states make 1500 results, of which 600 are queued (300 in progress, 300
		// not started).
		for (int i = 0; i < 300; i++) {
			createBuildResultWithState(BuildState.IN_PROGRESS, fDefinition);
			createBuildResultWithState(BuildState.COMPLETED, fDefinition);
			createBuildResultWithState(BuildState.CANCELED, fDefinition);
			createBuildResultWithState(BuildState.INCOMPLETE, fDefinition);
			createBuildResultWithState(BuildState.NOT_STARTED, fDefinition);
		}
		// Six more results give 1506 in all; three of them are queued, so the queue should hold
		// 600 + 3 = 603 entries.
		IBuildResult inProgressBuildResult1 = createBuildResultWithState(BuildState.IN_PROGRESS, fDefinition);
		createBuildResultWithState(BuildState.COMPLETED, fDefinition);
		createBuildResultWithState(BuildState.CANCELED, fDefinition);
		createBuildResultWithState(BuildState.INCOMPLETE, fDefinition);
		IBuildResult notStartedBuildResult = createBuildResultWithState(BuildState.NOT_STARTED, fDefinition3);
		IBuildResult inProgressBuildResult2 = createBuildResultWithState(BuildState.IN_PROGRESS, fDefinition2);
		// Verify that the build results were created
		assertEquals(1506, fetchAllItemsOfType(IBuildResult.ITEM_TYPE).length);
		String uri = getUri("build/queue"); //$NON-NLS-1$
		uri = uri + "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray buildQueue = getJsonArray(uri);
		// Worked from the ordering rule above: 301 not-started results fill indexes 0 to 300 with
		// the newest, from definition 3, at 0; the in-progress results follow, newest first, so
		// the definition-2 result is at 301 and the first one created after the loop is at 302.
		assertEquals(603, buildQueue.size());
		JSONObject resultObject1 = (JSONObject) buildQueue.get(302);
		String buildResultUuid1 = inProgressBuildResult1.getItemId().getUuidValue();
		assertTrue(((String) resultObject1.get("uri")).contains(buildResultUuid1)); //$NON-NLS-1$
		JSONObject resultObject2 = (JSONObject) buildQueue.get(301);
		String buildResultUuid2 = inProgressBuildResult2.getItemId().getUuidValue();
		assertTrue(((String) resultObject2.get("uri")).contains(buildResultUuid2)); //$NON-NLS-1$
		JSONObject resultObject3 = (JSONObject) buildQueue.get(0);
		String buildResultUuid3 = notStartedBuildResult.getItemId().getUuidValue();
		assertTrue(((String) resultObject3.get("uri")).contains(buildResultUuid3)); //$NON-NLS-1$
	}
	
	/**
	 * With no build results saved, a known project area gives an empty array rather than an error.
	 */
	public void testGetBuildQueueForProjectAreaUUIDNoneFound() throws Exception {
		String uri = getUri("build/queue"); //$NON-NLS-1$
		uri = uri + "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray jsonArray = getJsonArray(uri);
		assertEquals(0, jsonArray.size());
	}
	
	public void testGetBuildQueueForProjectAreaUUIDNotFound() throws Exception {
		String uri = getUri("build/queue"); //$NON-NLS-1$
		// A freshly generated UUID matches no project area, so the endpoint must report it as not
		// found.
		uri = uri + "?projectAreaUUID=" + UUID.generate().getUuidValue(); //$NON-NLS-1$
		HttpURLConnection connection = getCollection(uri);
		// The 404 error body must carry both message codes checked below.
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("CRJAZ0024I")); //$NON-NLS-1$
		assertTrue(error, error.contains("CRJAZ0215E")); //$NON-NLS-1$
	}
	
	public void testGetBuildQueueForEngineUUID() throws Exception {
		// A second active engine that also supports the definition, so one started build can go to
		// an engine other than fEngine.
		IBuildEngine engine = createBuildEngine(getTestName() + "_temp", getProcessArea()); //$NON-NLS-1$
		engine.setActive(true);
		engine.getSupportedBuildDefinitions().add(fDefinition);
		engine = save(engine);

		// service call to create request and build result
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		IItemsResponse response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request1 = (IBuildRequest) response.getFirstClientItem();
		response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request2 = (IBuildRequest) response.getFirstClientItem();
		// This build runs on the temporary engine, so it must not appear in fEngine's queue: four
		// of the five builds belong to fEngine.
		service.requestAndStartBuild(fDefinition, engine);
		response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request3 = (IBuildRequest) response.getFirstClientItem();
		response = service.requestAndStartBuild(fDefinition, fEngine);
		IBuildRequest request4 = (IBuildRequest) response.getFirstClientItem();

		String uri = getUri("build/queue"); //$NON-NLS-1$
		uri = uri + "?engineUUID=" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray buildQueue = getJsonArray(uri);
		assertEquals(4, buildQueue.size());
		
		// Completing request 2 and making request 3 incomplete takes both out of the queue,
		// leaving 4 - 2 = 2 entries.
		service.makeBuildComplete(request2.getBuildResult(), false, IBuildResult.PROPERTIES_COMPLETE);
		
		service.makeBuildIncomplete(request3.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
		buildQueue = getJsonArray(uri);
		assertEquals(2, buildQueue.size());
		
		// Newest first: request 4 is at index 0 and request 1 at index 1.
		JSONObject resultObject1 = (JSONObject) buildQueue.get(1);
		String uuid1 = request1.getBuildResult().getItemId().getUuidValue();
		assertTrue(((String) resultObject1.get("uri")).contains(uuid1)); //$NON-NLS-1$
		JSONObject resultObject2 = (JSONObject) buildQueue.get(0);
		String uuid2 = request4.getBuildResult().getItemId().getUuidValue();
		assertTrue(((String) resultObject2.get("uri")).contains(uuid2)); //$NON-NLS-1$
	}
	
	public void testGetBuildQueueForEngineUUIDLargeQueue() throws Exception {
		// service call to create requests and build results
		ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
		// 600 started builds on one engine check that the engine queue returns every entry, here
		// 600.
		for (int i = 0; i < 600; i++) {
			service.requestAndStartBuild(fDefinition, fEngine);
		}
		
		// ?engineUUID=
		String uri = getUri("build/queue"); //$NON-NLS-1$
		uri = uri + "?engineUUID=" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray buildQueue = getJsonArray(uri);
		assertEquals(600, buildQueue.size());
	}
	
	public void testGetBuildQueueForEngineUUIDNoneFound() throws Exception {
		String uri = getUri("build/queue"); //$NON-NLS-1$
		// No builds have been requested, so fEngine's queue is empty and the call still succeeds.
		uri = uri + "?engineUUID=" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray buildQueue = getJsonArray(uri);
		assertEquals(0, buildQueue.size());
	}

	public void testCreateRequest() throws Exception {
		// Starting from zero requests lets the later count of one confirm the POST made exactly
		// one request.
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
		String uri = getUri("build/requests"); //$NON-NLS-1$

		JSONObject requestJSON = new JSONObject();
		// The definition is named by its id string in the JSON body.
		requestJSON.put("definition", fDefinition.getId()); //$NON-NLS-1$

		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		// The Location of the new resource points under build/request.
		assertTrue(connection.getHeaderField("Location").contains("build/request")); //$NON-NLS-1$ //$NON-NLS-2$

		IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
		assertEquals(1, allRequests.length);
		IBuildRequest request = (IBuildRequest) allRequests[0];
		assertEquals(fDefinition.getId(), request.getBuildDefinitionInstance().getBuildDefinitionId());
		// The result linked to the request is fetched to check that a REST-created request is not
		// a personal build.
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertFalse(result.isPersonalBuild());
	}

	public void testCreateRequestByQueryArg() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
		String uri = getUri("build/requests"); //$NON-NLS-1$
		// Here the definition id travels as a query argument and the POST has a null body, yet the
		// outcome must match the JSON-body form.
		uri += "?definition=" + fDefinition.getId();

		HttpURLConnection connection = post(uri, null);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("build/request")); //$NON-NLS-1$ //$NON-NLS-2$

		IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
		assertEquals(1, allRequests.length);
		IBuildRequest request = (IBuildRequest) allRequests[0];
		assertEquals(fDefinition.getId(), request.getBuildDefinitionInstance().getBuildDefinitionId());
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertFalse(result.isPersonalBuild());
	}

	public void testCreateRequestByUUID() throws Exception {
		assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
		String uri = getUri("build/requests"); //$NON-NLS-1$

		JSONObject requestJSON = new JSONObject();
		// Here the definition is named by its item UUID under "definitionUUID" instead of by its
		// id; the stored request must still refer to the same definition id.
		requestJSON.put("definitionUUID", fDefinition.getItemId().getUuidValue()); //$NON-NLS-1$

		HttpURLConnection connection = post(uri, requestJSON);
		assertEquals(HttpURLConnection.HTTP_CREATED, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Location").contains("build/request")); //$NON-NLS-1$ //$NON-NLS-2$

		IItem[] allRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
		assertEquals(1, allRequests.length);
		IBuildRequest request = (IBuildRequest) allRequests[0];
		assertEquals(fDefinition.getId(), request.getBuildDefinitionInstance().getBuildDefinitionId());
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertFalse(result.isPersonalBuild());
	}

}
