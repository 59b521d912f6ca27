/*
 * Exercises the build REST service over HTTP: each test saves build results, definitions or
 * engines, builds a URI from getUri plus query parameters, fetches JSON through getJsonArray or
 * getJsonObject, and asserts on the records returned. Definition-status tests find entries with
 * two private helpers that scan the array by the nested buildDefinition id, while engine-record
 * tests use getEngineItem, which matches the nested buildEngine itemId. The tests share the
 * fixture fields and expect fDefinition, fDefinition2 and fDefinition3 to carry the ids
 * "integration", "integration2" and "integration3". The two tests that create a team area delete
 * it as their last step.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import java.net.HttpURLConnection;
import java.util.Iterator;

@SuppressWarnings( { "restriction", "nls", "unchecked", "rawtypes" } )
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

	// Looked up in responses by the id "integration2"; the assertions compare its getId() with the
	// record found under that name.
	private IBuildDefinition fDefinition2;

	// Looked up by the id "integration3"; only queries by project area or by this definition's
	// uuid are expected to return it.
	private IBuildDefinition fDefinition3;

	// Looked up by the id "integration"; every definition-status test saves a completed result
	// against it.
	private IBuildDefinition fDefinition;

	// Together with fEngine2, the engines that testGetBuildEngines and testGetBuildEngineRecords
	// expect as the only two in their responses.
	private IBuildEngine fEngine;
	private IBuildEngine fEngine2;

	

	// Two teamAreaUUID parameters are sent, so the response must combine definitions from the new
	// team area and from getProcessArea(); each definition gets one completed result with a
	// distinct status so the per-definition lastCompletedBuildStatus can be told apart.
	public void testGetBuildDefinitionsWithStatusForMultipleTeamArea() throws Exception {
		ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam")); //$NON-NLS-1$
		
		IBuildDefinition definition = createBuildDefinition("new", teamArea);
		definition.setDescription("I am a new definition");
		definition = save(definition);
		
		IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", definition); //$NON-NLS-1$
		setBuildState(fResult1, BuildState.COMPLETED);
		fResult1.setStatus(BuildStatus.OK);
		fResult1 = save(fResult1);
		
		// fDefinition is not in the new team area; the assertions rely on the second teamAreaUUID,
		// getProcessArea(), to bring in "integration" and "integration2".
		IBuildResult fResult2 = createBuildResultWithLabel(getTestName() + "2", fDefinition); //$NON-NLS-1$
		setBuildState(fResult2, BuildState.COMPLETED);
		fResult2.setStatus(BuildStatus.WARNING);
		fResult2 = save(fResult2);
		
		IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition2); //$NON-NLS-1$
		setBuildState(fResult3, BuildState.COMPLETED);
		fResult3.setStatus(BuildStatus.ERROR);
		fResult3 = save(fResult3);
		
		String uri = getUri("build/definitionstatusrecords"); //$NON-NLS-1$
		uri += "?teamAreaUUID=" + teamArea.getItemId().getUuidValue(); //$NON-NLS-1$
		uri += "&teamAreaUUID=" + getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
		// The expected count depends on the mode: 4 records when useStandaloneProject() is true, 3
		// otherwise.
		JSONArray jsonArray = getJsonArray(uri);
		
		if (useStandaloneProject()) {
			assertEquals(4, jsonArray.size());
		} else {
			assertEquals(3, jsonArray.size());
		}
		
		// Each check pairs two scans of the same array: one returns the nested definition object
		// for the id and description checks, the other the status string from the enclosing
		// record.
		JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray,"new");
		String lastStatus = getNamedDefinitionStatus(jsonArray,"new");
		assertNotNull(jsonObject);
		assertEquals(definition.getId(), jsonObject.get("id"));
		assertEquals(definition.getDescription(), jsonObject.get("description"));
		assertEquals("OK", lastStatus);
		
		jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration");
		assertNotNull(jsonObject);
		assertEquals(fDefinition.getId(), jsonObject.get("id"));
		assertEquals("WARNING", lastStatus);

		jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration2");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration2");
		assertNotNull(jsonObject);
		assertEquals(fDefinition2.getId(), jsonObject.get("id"));
		assertEquals("ERROR", lastStatus);

		// The second argument is true; deletion comes after the assertions, so the team area stays
		// if an assertion fails first.
		getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
		
	}
	
	// Combines one projectAreaUUID with one teamAreaUUID; unlike the team-area test, the count
	// here is 3 in both modes. The statuses are rotated (ERROR, WARNING, OK) relative to the other
	// tests so a stale result cannot pass.
	public void testGetBuildDefinitionsWithStatusForProjectAndTeamArea() throws Exception {
		
		IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", fDefinition); //$NON-NLS-1$
		setBuildState(fResult1, BuildState.COMPLETED);
		fResult1.setStatus(BuildStatus.ERROR);
		fResult1 = save(fResult1);
		
		IBuildResult fResult2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2); //$NON-NLS-1$
		setBuildState(fResult2, BuildState.COMPLETED);
		fResult2.setStatus(BuildStatus.WARNING);
		fResult2 = save(fResult2);
		
		IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition3); //$NON-NLS-1$
		setBuildState(fResult3, BuildState.COMPLETED);
		fResult3.setStatus(BuildStatus.OK);
		fResult3 = save(fResult3);
		
		String uri = getUri("build/definitionstatusrecords"); //$NON-NLS-1$
		uri += "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
		uri += "&teamAreaUUID=" + getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
		JSONArray jsonArray = getJsonArray(uri);
		
		assertEquals(3, jsonArray.size());
		
		JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration");
		String lastStatus = getNamedDefinitionStatus(jsonArray,"integration");
		assertNotNull(jsonObject);
		assertEquals(fDefinition.getId(), jsonObject.get("id"));
		assertEquals("ERROR", lastStatus);
		
		jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration2");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration2");
		assertNotNull(jsonObject);
		assertEquals(fDefinition2.getId(), jsonObject.get("id"));
		assertEquals("WARNING", lastStatus);
		
		jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration3");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration3");
		assertNotNull(jsonObject);
		assertEquals(fDefinition3.getId(), jsonObject.get("id"));
		assertEquals("OK", lastStatus);
	}
	
	// Filters by definition uuid rather than by area: one uuid must yield exactly one record, and
	// repeating the uuid parameter yields one record per uuid. fDefinition3 gets an OK result but
	// is never requested, so it must not appear.
	public void testGetBuildDefinitionStatusByUUID() throws Exception {
		
		IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", fDefinition); //$NON-NLS-1$
		setBuildState(fResult1, BuildState.COMPLETED);
		fResult1.setStatus(BuildStatus.ERROR);
		fResult1 = save(fResult1);
		
		IBuildResult fResult2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2); //$NON-NLS-1$
		setBuildState(fResult2, BuildState.COMPLETED);
		fResult2.setStatus(BuildStatus.WARNING);
		fResult2 = save(fResult2);
		
		IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition3); //$NON-NLS-1$
		setBuildState(fResult3, BuildState.COMPLETED);
		fResult3.setStatus(BuildStatus.OK);
		fResult3 = save(fResult3);
		
		String uri = getUri("build/definitionstatusrecords"); //$NON-NLS-1$
		uri += "?uuid=" + fDefinition.getItemId().getUuidValue(); 
		JSONArray jsonArray = getJsonArray(uri);
		
		assertEquals(1, jsonArray.size());
		
		JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration");
		String lastStatus = getNamedDefinitionStatus(jsonArray,"integration");
		assertNotNull(jsonObject);
		assertNotNull(lastStatus);
		assertEquals(fDefinition.getId(), jsonObject.get("id"));
		assertEquals("ERROR", lastStatus);
		
		uri = getUri("build/definitionstatusrecords"); //$NON-NLS-1$
		// The same parameter name "uuid" appears twice; the server has to read all values, giving
		// a size of 2 here.
		uri += "?uuid=" + fDefinition.getItemId().getUuidValue() + "&" + "uuid" + "=" + fDefinition2.getItemId().getUuidValue(); 
		jsonArray = getJsonArray(uri);
		
		assertEquals(2, jsonArray.size());
		
		jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration");
		assertNotNull(jsonObject);
		assertNotNull(lastStatus);
		assertEquals(fDefinition.getId(), jsonObject.get("id"));
		assertEquals("ERROR", lastStatus);
		
		jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration2");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration2");
		assertNotNull(lastStatus);
		assertNotNull(jsonObject);
		assertEquals(fDefinition2.getId(), jsonObject.get("id"));
		assertEquals("WARNING", lastStatus);
	}
	
	
	// Mixes a projectAreaUUID with a uuid and asks for the REDUCED profile; fDefinition is named
	// by uuid and also lies in the project area, and the counts expected are 5 in standalone mode
	// and 3 otherwise.
	public void testGetBuildDefinitionsWithStatusForProjectAreaAndByUUID() throws Exception {
		
		IProjectArea projectArea = getProjectArea();
		IBuildDefinition definition = createBuildDefinition("new", projectArea);
		// A description is set and saved here, yet the REDUCED profile is expected to leave it
		// out: the "new" record below must have an id but a null description.
		definition.setDescription("I am a new engine");
		definition = save(definition);
		
		IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", definition); //$NON-NLS-1$
		setBuildState(fResult1, BuildState.COMPLETED);
		fResult1.setStatus(BuildStatus.OK);
		fResult1 = save(fResult1);
		
		
		IBuildResult fResult2 = createBuildResultWithLabel(getTestName() + "2", fDefinition); //$NON-NLS-1$
		setBuildState(fResult2, BuildState.COMPLETED);
		fResult2.setStatus(BuildStatus.ERROR);
		fResult2 = save(fResult2);
		
		IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition3); //$NON-NLS-1$
		setBuildState(fResult3, BuildState.COMPLETED);
		fResult3.setStatus(BuildStatus.WARNING);
		fResult3 = save(fResult3);
		
		String uri = getUri("build/definitionstatusrecords"); //$NON-NLS-1$
		uri += "?projectAreaUUID=" + projectArea.getItemId().getUuidValue() + "&" + "uuid" + "=" + fDefinition.getItemId().getUuidValue() + "&" 
			     + "profile" + "=" + "REDUCED"; 
		
		
		JSONArray jsonArray = getJsonArray(uri);
		
		if (useStandaloneProject()) {
			assertEquals(5, jsonArray.size());
		} else {
			assertEquals(3, jsonArray.size());
		}
		
		JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration3");
		String lastStatus = getNamedDefinitionStatus(jsonArray,"integration3");
		assertNotNull(jsonObject);
		assertEquals(fDefinition3.getId(), jsonObject.get("id"));
		assertEquals("WARNING", lastStatus);
		
	    jsonObject = getNamedDefinitionJSONObject(jsonArray,"new");
		lastStatus = getNamedDefinitionStatus(jsonArray,"new");
		assertNotNull(jsonObject);
		assertEquals(definition.getId(), jsonObject.get("id"));
		assertNull(jsonObject.get("description"));
		assertEquals("OK", lastStatus);
		
		 jsonObject = getNamedDefinitionJSONObject(jsonArray,"integration");
		lastStatus = getNamedDefinitionStatus(jsonArray,"integration");
		assertNotNull(jsonObject);
		assertEquals(fDefinition.getId(), jsonObject.get("id"));
		assertEquals("ERROR", lastStatus);
	}

	// Linear scan over status records; each record holds its definition under "buildDefinition",
	// and the match is on that object's "id" via toString(). Returns the nested definition object,
	// not the record, or null when no id matches. A record without "buildDefinition" or "id"
	// raises NullPointerException.
	private JSONObject getNamedDefinitionJSONObject(JSONArray jsonArray, String name) {
			
		for (int i=0; i< jsonArray.size(); i++) {
			 JSONObject jsonObject = (JSONObject)jsonArray.get(i);
			 JSONObject jsonObject1 = (JSONObject)jsonObject.get("buildDefinition");
			 if (name.equals(jsonObject1.get("id").toString()))
			   return jsonObject1;
		}
		return null;
	}
	
	// Same scan as getNamedDefinitionStatus's sibling, but returns the record's
	// "lastCompletedBuildStatus", which sits beside "buildDefinition" rather than inside it. For a
	// record {buildDefinition:{id:"integration"}, lastCompletedBuildStatus:"ERROR"} and name
	// "integration" the result is "ERROR".
	private String getNamedDefinitionStatus(JSONArray jsonArray, String name) {
		
		for (int i=0; i< jsonArray.size(); i++) {
			 JSONObject jsonObject = (JSONObject)jsonArray.get(i);
			 JSONObject jsonObject1 = (JSONObject)jsonObject.get("buildDefinition");
			 // The status is read before the id check, so every record scanned up to the match
			 // must carry this field or toString() throws NullPointerException.
			 String lastStatus = (String)jsonObject.get("lastCompletedBuildStatus").toString();
			 if (name.equals(jsonObject1.get("id").toString()))
				 return lastStatus;
		}
		return null;
	}
		
	// Expects exactly two engines in the collection, each located by item uuid through the
	// inherited getItem and checked by id.
	public void testGetBuildEngines() throws Exception {
		String uri = getUri("build/engines"); //$NON-NLS-1$
		JSONArray jsonArray = getJsonArray(uri);
		assertEquals(2, jsonArray.size());
		JSONObject jsonObject = getItem(jsonArray, fEngine.getItemId().getUuidValue());
		assertNotNull(jsonObject);
		assertEquals(fEngine.getId(), jsonObject.get("id"));
		jsonObject = getItem(jsonArray, fEngine2.getItemId().getUuidValue());
		assertNotNull(jsonObject);
		assertEquals(fEngine2.getId(), jsonObject.get("id"));
	}

	public void testGetBuildEngine() throws Exception {
		// The engine's item uuid is appended as a path segment rather than a query parameter.
		String uri = getUri("build/engine") + "/" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject jsonObject = getJsonObject(uri);
		assertEquals(fEngine.getId(), jsonObject.get("id"));
	}

	public void testGetBuildEngineRecords() throws Exception {
		// The query string goes inside the getUri argument; the response is an object that wraps
		// the array under "engineStatusRecords".
		String uri = getUri("build/enginestatusrecords/?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue()); //$NON-NLS-1$
		JSONObject jsonObject = getJsonObject(uri);
		JSONArray records = (JSONArray) jsonObject.get("engineStatusRecords"); //$NON-NLS-1$
		assertEquals(2, records.size());
		JSONObject engintItem = getEngineItem(records, fEngine.getItemId().getUuidValue());
		assertNotNull(engintItem);
		assertEquals(fEngine.getId(), engintItem.get("id"));
		engintItem = getEngineItem(records, fEngine2.getItemId().getUuidValue());
		assertNotNull(engintItem);
		assertEquals(fEngine2.getId(), engintItem.get("id"));
	}

	
	// The userId filter must keep only engines in process areas the user belongs to: ADMIN is made
	// a member of the new team area, so its engine is the single record, while the engine created
	// directly in the project area is expected to be absent.
	public void testGetBuildEngineRecordsForUser() throws Exception {
		
		IProjectArea projectArea = getProjectArea();
		IBuildEngine engine = createBuildEngine("new", projectArea);
		engine = save(engine);
		
		IProcessServerService processService = getService(IProcessServerService.class);
		ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam")); //$NON-NLS-1$
		IBuildEngine teamChildEngine = createBuildEngine("childTeamInProjectArea", teamArea);;
		teamChildEngine = save(teamChildEngine);
		
		// Membership is changed on a working copy and saved through the process service before the
		// query, so the server sees ADMIN as a team member.
		teamArea = (ITeamArea) teamArea.getWorkingCopy();
		teamArea.addMember(getUser("ADMIN"));
		processService.saveProcessItem(teamArea);
		
		// Here only the projectAreaUUID is built inside getUri; "&userId=ADMIN" is appended to its
		// result.
		String uri = getUri("build/enginestatusrecords/?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue())+ "&" + "userId" + "=" + "ADMIN";
		JSONObject jsonObject = getJsonObject(uri);
		JSONArray records = (JSONArray) jsonObject.get("engineStatusRecords"); //$NON-NLS-1$
		assertEquals(1, records.size());
		JSONObject engintItem = getEngineItem(records, engine.getItemId().getUuidValue());	
		assertNull(engintItem);
		engintItem = getEngineItem(records, teamChildEngine.getItemId().getUuidValue());
		assertNotNull(engintItem);
		assertEquals(teamChildEngine.getId(), engintItem.get("id"));
		getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
	}

	public void testGetBuildEngineRecord() throws Exception {
		String uri = getUri("build/enginestatusrecord") + "/" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject jsonObject = getJsonObject(uri);
		// A single record also nests the engine under "buildEngine", the same shape getEngineItem
		// reads from each array entry.
		JSONObject engineObject = (JSONObject) jsonObject.get("buildEngine"); //$NON-NLS-1$
		assertEquals(fEngine.getId(), engineObject.get("id")); //$NON-NLS-1$
	}

	// Walks the records and compares each nested "buildEngine" object's "itemId" with the expected
	// uuid, skipping records whose itemId is null; returns the nested engine object or null when
	// none matches.
	private JSONObject getEngineItem(JSONArray jsonArray, String expectedItemId) {
		Iterator i = jsonArray.iterator();
		while (i.hasNext()) {
			Object item = i.next();
			JSONObject jsonObject = (JSONObject) item;
			JSONObject engineObject = (JSONObject) jsonObject.get("buildEngine");
			String itemId = (String) engineObject.get("itemId");
			if (itemId != null && expectedItemId.equals(itemId)) {
				return engineObject;
			}
		}
		return null;
	}

	// An unknown resource path answers 404 with a "Resource not found:" message.
	public void testGetNotFound() throws Exception {
		// "build/requests" is used as a path the service does not serve, fetched through
		// getCollection rather than get.
		String uri = getUri("build/requests"); //$NON-NLS-1$
		@SuppressWarnings("restriction")
		HttpURLConnection connection = getCollection(uri);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
		// The error body is passed as the assertion message so a mismatch shows the actual text.
		String error = getResponseErrorContents(connection);
		assertTrue(error, error.contains("Resource not found:"));
	}


	// The result gets a WARNING status but no build state; the resource must report the status
	// name as "buildStatus" and the test name as "label".
	public void testGetBuildResult() throws Exception {
		IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = save(result);
		
		String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject jsonObject = getJsonObject(uri);
		assertEquals("WARNING", jsonObject.get("buildStatus"));
		assertEquals(getTestName(), jsonObject.get("label"));
	}

	public void testGetBuildResultNotFound() throws Exception {
		// A freshly generated UUID matches no saved result, so the service must answer 404 rather
		// than an empty object.
		String uri = getUri("build/result") + "/" + UUID.generate().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		HttpURLConnection connection = get(uri);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
	}

	public void testGetBuildResultRecord() throws Exception {
		IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
		result.setStatus(BuildStatus.WARNING);
		result = save(result);
		
		String uri = getUri("build/resultrecord") + "/" + result.getItemId().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		JSONObject jsonObject = getJsonObject(uri);
		// verifyResultRecord checks the record against both the saved result and the definition it
		// was created for.
		verifyResultRecord(jsonObject, result, fDefinition);
	}

	public void testGetBuildResultRecordNotFound() throws Exception {
		// Same 404 rule as for build/result, applied to the record resource.
		String uri = getUri("build/resultrecord") + "/" + UUID.generate().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
		HttpURLConnection connection = get(uri);
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
	}

	
	
}
