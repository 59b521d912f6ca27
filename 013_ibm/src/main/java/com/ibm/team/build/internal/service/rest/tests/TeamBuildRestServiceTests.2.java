/*
 * Exercises the build REST endpoints for result records, build definitions and definition status
 * records, checking the JSON each one returns. Each test saves build definitions or results
 * through the base test case, builds a query URI by appending parameters to the path from getUri,
 * and fetches the response as a JSON array with getJsonArray. It then asserts the array size and
 * finds entries by item UUID or by definition name. Tests that create a team area delete it at the
 * end, so the definition counts in other tests see only the field definitions and what those tests
 * create.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Tests of the build REST service: fetching build result records and build definitions,
 * filtered by definition, team area, project area and status, and checking the returned JSON.
 */
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Shared definitions that the tests read as already saved, with distinct ids and item UUIDs.
     * The status test finds them under the names integration, integration2 and integration3, and
     * the area tests expect this one and fDefinition2 under getProcessArea().
     */
    private IBuildDefinition fDefinition;
    private IBuildDefinition fDefinition2;
    /**
     * Expected directly under the project area: the project-area queries find it without any
     * child-team flag, and it stays out of the getProcessArea() team-area query.
     */
    private IBuildDefinition fDefinition3;
    
    /**
     * Saves one result for each of two definitions, then filters by the second definition's id.
     * Only result2 may come back, which shows the filter excludes the WARNING result of
     * fDefinition.
     */
    public void testGetBuildResultRecordsForDefinitionId() throws Exception{
        
        
        IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
        result.setStatus(BuildStatus.WARNING);
        // The item returned by save is kept, and its UUID and fields are later matched against the
        // response.
        result = save(result);
        
        IBuildResult result2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2);
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);
        
        String uri = getUri("build/resultrecords");
        // The definition parameter takes the definition's id string, not its item UUID; the next
        // test covers the UUID form.
        uri += "?definition=" + fDefinition2.getId();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(1, jsonArray.size());
        verifyResultRecordInArray(jsonArray, result2, fDefinition2);
        
    }
    
    /**
     * Same setup as the id test, but the filter uses the item UUID, so both parameter forms must
     * select only result2.
     */
    public void testGetBuildResultRecordsForDefinitionUUID() throws Exception{
        
        
        IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        
        IBuildResult result2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2);
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);
        
        String uri = getUri("build/resultrecords");
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(1, jsonArray.size());
        verifyResultRecordInArray(jsonArray, result2, fDefinition2);
        
    }
    
    /**
     * Combines a UUID filter for fDefinition2 with an id filter for fDefinition. The expected size
     * of 2 shows the two filters are joined as a union, not an intersection.
     */
    public void testGetBuildResultRecordsForMultipleDefinitions() throws Exception{
        IBuildResult result = createBuildResultWithLabel(getTestName(), fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        
        IBuildResult result2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2);
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);
        
        String uri = getUri("build/resultrecords");
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue();
        uri += "&definition=" + fDefinition.getId();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        verifyResultRecordInArray(jsonArray, result, fDefinition);
        verifyResultRecordInArray(jsonArray, result2, fDefinition2);
    }
    
    /**
     * No result is saved in this test, so a valid definition UUID with no results must yield an
     * empty array rather than an error.
     */
    public void testGetBuildResultRecordsForDefinitionUUIDNoneFound() throws Exception{
        String uri = getUri("build/resultrecords");
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(0, jsonArray.size());
    }
    
    /**
     * Finds the record whose result UUID matches and checks it against the given result and
     * definition. A missing record reaches verifyResultRecord as null and fails its first
     * assertion.
     */
    private void verifyResultRecordInArray(JSONArray jsonArray, IBuildResult result, IBuildDefinition definition) {
        JSONObject jsonObject = getResultRecord(jsonArray, result.getItemId().getUuidValue());
        verifyResultRecord(jsonObject, result, definition);
    }
    
    /**
     * A result record nests two objects: buildResult, holding buildStatus and label, and
     * buildDefinition, holding id.
     */
    private void verifyResultRecord(JSONObject jsonObject, IBuildResult result, IBuildDefinition definition) {
        assertNotNull(jsonObject);
        
        JSONObject resultObject = (JSONObject)jsonObject.get("buildResult");
        assertNotNull(resultObject);
        // The status is compared as its enum toString form, for example the string WARNING for
        // BuildStatus.WARNING.
        assertEquals(result.getStatus().toString(), resultObject.get("buildStatus"));
        assertEquals(result.getLabel(), resultObject.get("label"));
        
        JSONObject definitionObject = (JSONObject)jsonObject.get("buildDefinition");
        assertNotNull(definitionObject);
        assertEquals(definition.getId(), definitionObject.get("id"));
    }

    /**
     * With no filter, the endpoint must return exactly the three field definitions, each found by
     * item UUID with a matching id.
     */
    public void testGetBuildDefinitions() throws Exception {
        
        String uri = getUri("build/definitions");
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(3, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, fDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, fDefinition2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition2.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, fDefinition3.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        
    }
    
    /**
     * A new team area holds one new definition. Filtering by that team area's UUID must return
     * only it, since the field definitions live in other areas.
     */
    public void testGetBuildDefinitionsForTeamArea() throws Exception {
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        IBuildDefinition definition = createBuildDefinition("new", teamArea);
        definition = save(definition);
        
        String uri = getUri("build/definitions");
        uri += "?teamAreaUUID=" + teamArea.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(1, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
        
        // Removes the team area created above so later tests that count definitions are not
        // affected.
        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
    }
    
    /**
     * The child team area is created under the new team area. With includeChildTeamAreas=true the
     * parent filter must return 2 definitions: the parent's and the child's.
     */
    public void testGetBuildDefinitionsForTeamAreaIncludeChildTeamAreas() throws Exception {
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        IBuildDefinition definition = createBuildDefinition("new", teamArea);
        definition = save(definition);
        
        ITeamArea childTeamArea = getChildTeamArea(getProjectArea(), teamArea, createTestArtifactId("childteam"));
        IBuildDefinition cDefinition = createBuildDefinition("child", childTeamArea);
        cDefinition = save(cDefinition);
        
        String uri = getUri("build/definitions");
        // Produces ?teamAreaUUID=<uuid>&includeChildTeamAreas=true, with the flag passed as the
        // literal string true.
        uri += "?teamAreaUUID=" + teamArea.getItemId().getUuidValue()+"&" + "includeChildTeamAreas" + "=true";
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, cDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(cDefinition.getId(), jsonObject.get("id"));
        
        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
    }
    
    /**
     * Adds a definition directly to the project area and filters by the project area UUID. Without
     * the child-team flag, only definitions attached to the project area itself are expected.
     */
    public void testGetBuildDefinitionsForProjectArea() throws Exception {
        IProjectArea projectArea = getProjectArea();
        IBuildDefinition definition = createBuildDefinition("new", projectArea);
        definition = save(definition);
        
        String uri = getUri("build/definitions");
        uri += "?projectAreaUUID=" + projectArea.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        // The expected count depends on useStandaloneProject(): 4 in that mode, otherwise 2,
        // namely fDefinition3 and the definition created here.
        assertEquals( useStandaloneProject()? 4 : 2, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, fDefinition3.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
    }

    /**
     * Creates one project-level definition and one in a new team area, then adds ADMIN as a member
     * of that team area. Filtering by project area plus userId=ADMIN must return only the team
     * area's definition.
     */
    public void testGetBuildDefinitionsForContributor() throws Exception {
        IProjectArea projectArea = getProjectArea();
        IBuildDefinition definition = createBuildDefinition("new", projectArea);
        definition = save(definition);
        
        IProcessServerService processService = getService(IProcessServerService.class);
        
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        
        IBuildDefinition teamChildDefinition = createBuildDefinition("childTeamInProjectArea", teamArea);
        
        teamChildDefinition = save(teamChildDefinition);

        // Members are added on a working copy, which is then saved through the process service.
        // The membership must be saved before the query, or the team definition would not count as
        // ADMIN's.
        teamArea = (ITeamArea)teamArea.getWorkingCopy();
        teamArea.addMember(getUser("ADMIN"));
        processService.saveProcessItem(teamArea);
        
        String uri = getUri("build/definitions");
        uri += "?projectAreaUUID=" + projectArea.getItemId().getUuidValue();
        uri += "&"+ "userId" + "=" + "ADMIN";
        
        JSONArray jsonArray = getJsonArray(uri);
        // Only teamChildDefinition is expected. Project-level definitions such as fDefinition3 and
        // the new one must be absent even though the project area UUID is given.
        assertEquals(1, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, fDefinition3.getItemId().getUuidValue());
        assertNull(jsonObject);
        
        jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNull(jsonObject);
        
        jsonObject = getItem(jsonArray, teamChildDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(teamChildDefinition.getId(), jsonObject.get("id"));

        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
    }
    
    /**
     * Looks up the contributor handle by user id, then fetches the full item with the COMPLETE
     * profile and casts it to IContributor, the form passed to addMember.
     */
    private IContributor getUser(String userId) throws TeamRepositoryException{
        IRepositoryItemService repositoryItemService = getRepositoryItemService();
        IContributorService contributorService = getService(IContributorService.class);
        
        IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);   
           
        return (IContributor)repositoryItemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
    }
    
    /**
     * Like the project-area test, but with includeChildTeamAreas=true and a new team area holding
     * its own definition. The five expected entries include fDefinition3, the new project-level
     * definition and the new team's definition.
     */
    public void testGetBuildDefinitionsForProjectAreaIncludeChildTeamAreas() throws Exception {
        IProjectArea projectArea = getProjectArea();
        IBuildDefinition definition = createBuildDefinition("new", projectArea);
        definition = save(definition);
        
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        
        IBuildDefinition teamChildDefinition = createBuildDefinition("childTeamInProjectArea", teamArea);
        
        teamChildDefinition = save(teamChildDefinition);
        
        String uri = getUri("build/definitions");
        uri += "?projectAreaUUID=" + projectArea.getItemId().getUuidValue();
        uri += "&"+"includeChildTeamAreas"+"=true";
        
        JSONArray jsonArray = getJsonArray(uri);
        // Unlike the plain project-area test, this count does not vary with
        // useStandaloneProject().
        assertEquals(5, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, fDefinition3.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, teamChildDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(teamChildDefinition.getId(), jsonObject.get("id"));
        
        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
        
    }
    
    /**
     * Repeats teamAreaUUID for the new team area and for getProcessArea(), so results from both
     * areas come back together. That union holds the new definition plus fDefinition and
     * fDefinition2.
     */
    public void testGetBuildDefinitionsForMultipleTeamArea() throws Exception {
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        IBuildDefinition definition = createBuildDefinition("new", teamArea);
        definition = save(definition);
        
        String uri = getUri("build/definitions");
        uri += "?teamAreaUUID=" + teamArea.getItemId().getUuidValue();
        uri += "&teamAreaUUID=" + getProcessArea().getItemId().getUuidValue();

        JSONArray jsonArray = getJsonArray(uri);
        // Outside standalone mode this is 3: the definition created here plus the two field
        // definitions under getProcessArea().
        assertEquals(useStandaloneProject()? 4 : 3, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, definition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
        

        jsonObject = getItem(jsonArray, fDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, fDefinition2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition2.getId(), jsonObject.get("id"));
        
        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
    }
    
    /**
     * Mixes a project-area filter with a team-area filter and expects their union of 3.
     * fDefinition3 comes from the project area, and fDefinition and fDefinition2 come from
     * getProcessArea().
     */
    public void testGetBuildDefinitionsForProjectAndTeamArea() throws Exception {
        String uri = getUri("build/definitions");
        uri += "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue();
        uri += "&teamAreaUUID=" + getProcessArea().getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(3, jsonArray.size());
        
        JSONObject jsonObject = getItem(jsonArray, fDefinition.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, fDefinition2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition2.getId(), jsonObject.get("id"));
        
        jsonObject = getItem(jsonArray, fDefinition3.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        
    }
    
    /**
     * Saves one completed result per field definition, each with a different status, then reads
     * definitionstatusrecords. Each definition's last completed status must match its own result.
     */
    public void testGetBuildDefinitionsWithStatus() throws Exception {
        IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", fDefinition);
        // The state is set to COMPLETED before saving because the endpoint reports the status
        // under lastCompletedBuildStatus.
        setBuildState(fResult1, BuildState.COMPLETED);
        fResult1.setStatus(BuildStatus.ERROR);
        fResult1 = save(fResult1);
        
        IBuildResult fResult2 = createBuildResultWithLabel(getTestName() + "2", fDefinition2);
        setBuildState(fResult2, BuildState.COMPLETED);
        fResult2.setStatus(BuildStatus.WARNING);
        fResult2 = save(fResult2);
        
        IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition3);
        setBuildState(fResult3, BuildState.COMPLETED);
        fResult3.setStatus(BuildStatus.OK);
        fResult3 = save(fResult3);
        
        String uri = getUri("build/definitionstatusrecords");
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(3, jsonArray.size());
        
        // Definitions are found by name here; the returned object carries the definition's id,
        // which is then compared with fDefinition.
        JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration");
        String lastStatus = getNamedDefinitionStatus(jsonArray, "integration");
        
        assertNotNull(jsonObject);
        assertNotNull(lastStatus);
        assertEquals(fDefinition.getId(), jsonObject.get("id"));
        assertEquals("ERROR", lastStatus);
        
        jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration2");
        lastStatus = getNamedDefinitionStatus(jsonArray, "integration2");
        
        assertNotNull(lastStatus);
        assertNotNull(jsonObject);
        assertEquals(fDefinition2.getId(), jsonObject.get("id"));
        assertEquals("WARNING", lastStatus);
        
        jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration3");
        lastStatus = getNamedDefinitionStatus(jsonArray, "integration3");
        
        assertNotNull(lastStatus);
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        assertEquals("OK", lastStatus);
        
    }
    
    /**
     * A single completed ERROR result is saved for a definition in a new team area. Filtering
     * status records by that team area must yield exactly one record.
     */
    public void testGetBuildDefinitionsWithStatusForTeamArea() throws Exception {
        ITeamArea teamArea = getTeamArea(getProjectArea(), createTestArtifactId("newteam"));
        IBuildDefinition definition = createBuildDefinition("new", teamArea);
        definition = save(definition);
        
        IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", definition);
        setBuildState(fResult1, BuildState.COMPLETED);
        fResult1.setStatus(BuildStatus.ERROR);
        fResult1 = save(fResult1);
        
        String uri = getUri("build/definitionstatusrecords");
        uri += "?teamAreaUUID=" + teamArea.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(1, jsonArray.size());
        // The lone record is read directly at index 0. Its buildDefinition child holds the id, and
        // its lastCompletedBuildStatus is compared as a string.
        JSONObject jsonObject = (JSONObject)jsonArray.get(0);
        assertNotNull(jsonObject);
        
        JSONObject jsonObject1 = (JSONObject)jsonObject.get("buildDefinition");
        String lastStatus = jsonObject.get("lastCompletedBuildStatus").toString();
        assertEquals(definition.getId(), jsonObject1.get("id"));
        assertEquals("ERROR", lastStatus);
       
        getService(IProcessServerService.class).deleteProcessItem(teamArea, true);
    }
    
    /**
     * Saves an OK result for a new project-level definition and a WARNING result for fDefinition3.
     * Each must appear by name with its own status in the project-area status records.
     */
    public void testGetBuildDefinitionsWithStatusForProjectArea() throws Exception {
        IProjectArea projectArea = getProjectArea();
        IBuildDefinition definition = createBuildDefinition("new", projectArea);
        definition = save(definition);
        
        IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", definition);
        setBuildState(fResult1, BuildState.COMPLETED);
        fResult1.setStatus(BuildStatus.OK);
        fResult1 = save(fResult1);
        
        IBuildResult fResult3 = createBuildResultWithLabel(getTestName() + "3", fDefinition3);
        setBuildState(fResult3, BuildState.COMPLETED);
        fResult3.setStatus(BuildStatus.WARNING);
        fResult3 = save(fResult3);
        
        String uri = getUri("build/definitionstatusrecords");
        uri += "?projectAreaUUID=" + projectArea.getItemId().getUuidValue();
        
        JSONArray jsonArray = getJsonArray(uri);
        // The count follows the same standalone rule as the plain project-area definition query: 4
        // in standalone mode, otherwise 2.
        assertEquals(useStandaloneProject()? 4 : 2, jsonArray.size());
        JSONObject jsonObject = getNamedDefinitionJSONObject(jsonArray, "integration3");
        String lastStatus = getNamedDefinitionStatus(jsonArray, "integration3");
        
        assertNotNull(jsonObject);
        assertEquals(fDefinition3.getId(), jsonObject.get("id"));
        assertEquals("WARNING", lastStatus);
        
        // The definition created above is looked up by the name "new", the value passed to
        // createBuildDefinition.
        jsonObject = getNamedDefinitionJSONObject(jsonArray, "new");
        lastStatus = getNamedDefinitionStatus(jsonArray, "new");
        
        assertNotNull(jsonObject);
        assertEquals(definition.getId(), jsonObject.get("id"));
        assertEquals("OK", lastStatus);
        
    }
}
