/*
 * Exercises the build REST service over HTTP against a running repository. setUp wipes leftover
 * build items, then creates three definitions, two engines, a three-folder tree and one unsaved
 * build result, all held in fields for the current test. Each test saves its own results, builds a
 * query URI under build/results, build/resultrecords or an item path, and checks either the
 * returned JSON array (size, status, label, state) or the HTTP error code and message text.
 * tearDown deletes the same item types again, so every test starts from an empty set of build
 * items.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.tests.helper.URLHelper;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IWorkspaceHandle;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("nls")
public class TeamBuildRestServiceTests extends
        AbstractBuildRemoteServiceTestCase {

    private static final String SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * String.replace removes every occurrence of the literal team/ from the helper's URL, not only
     * a trailing one.
     */
    private static final String REPOSITORY_ADDRESS = URLHelper.getURL().replace(
            "team/", ""); //$NON-NLS-1$//$NON-NLS-2$

    private static final String URI_PREFIX = "resource/virtual"; //$NON-NLS-1$

    private static final String CONTENT_PREFIX = "service/com.ibm.team.repository.common.internal.IContentRestService/content"; //$NON-NLS-1$

    private static final String ITEM_PREFIX = "resource/itemOid"; //$NON-NLS-1$

    private static final String ITEM_COLLECTION_PREFIX = "resource/itemCol"; //$NON-NLS-1$

    private static final String HTTP_GET = "GET"; //$NON-NLS-1$

    private static final String HTTP_PUT = "PUT"; //$NON-NLS-1$

    private static final String HTTP_POST = "POST"; //$NON-NLS-1$

    private static final String HTTP_DELETE = "DELETE"; //$NON-NLS-1$

    /**
     * Saved in the process area and listed as supported by fEngine, so engine and team-area
     * queries find its results.
     */
    private IBuildDefinition fDefinition;

    /**
     * Saved in the process area but supported by no engine created in setUp; only results tied to
     * it by a test exist.
     */
    private IBuildDefinition fDefinition2;

    /**
     * Saved in the project area rather than the process area, supported by fEngine2 and filed
     * under fFolder3, so project-area queries reach its results.
     */
    private IBuildDefinition fDefinition3;

    private IBuildEngine fEngine;

    private IBuildEngine fEngine2;

    private IBuildFolder fFolder;

    private IBuildFolder fFolder2;

    private IBuildFolder fFolder3;

    /**
     * Created in setUp with the test name as label on fDefinition but not saved there; only the
     * include-child-team-areas test saves it, so other queries never count it.
     */
    private IBuildResult fResult;

    /**
     * Handed to deleteAllWorkspaces in tearDown; the initial capacity of two has no effect on
     * behaviour.
     */
    private List<IWorkspaceHandle> fAllWorkspaces;

    public TeamBuildRestServiceTests(String name) {
        super(name);
    }

    @Override
    protected boolean needsProcess() {
        return true;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Deleting every build item type first matters because tests assert exact result counts
        // such as 2 or 3, and stray items from an earlier run would inflate them.
        deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);
        deleteAllItemsOfType(IBuildFolder.ITEM_TYPE);
        deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
        deleteAllItemsOfType(IBuildRequest.ITEM_TYPE);
        deleteAllItemsOfType(IBuildResult.ITEM_TYPE);
        deleteAllItemsOfType(IBuildActivities.ITEM_TYPE);

        IProjectArea projectArea = getProjectArea();
        IProcessArea processArea = getProcessArea();
        fDefinition = createBuildDefinition("integration", processArea); //$NON-NLS-1$
        // Reassigning to the value save returns keeps the field on the saved item, whose item id
        // and id later go into query strings.
        fDefinition = save(fDefinition);
        fDefinition2 = createBuildDefinition("integration2", processArea); //$NON-NLS-1$
        fDefinition2 = save(fDefinition2);
        // Placing this definition in the project area is what splits the team-area tests
        // (fDefinition, fDefinition2) from the project-area tests (fDefinition3).
        fDefinition3 = createBuildDefinition("integration3", projectArea); //$NON-NLS-1$
        fDefinition3 = save(fDefinition3);

        fEngine = createBuildEngine(getTestName(), processArea);
        // Only fEngine gets an explicit id; fEngine2 keeps whatever createBuildEngine assigns.
        fEngine.setId(getTestName());
        fEngine.setActive(true);
        // Listing fDefinition as supported lets testGetBuildResultsForEngineUUID call
        // requestAndStartBuild with this pair.
        fEngine.getSupportedBuildDefinitions().add(fDefinition);
        fEngine = save(fEngine);

        fEngine2 = createBuildEngine(getTestName() + "2", projectArea); //$NON-NLS-1$
        fEngine2.setActive(true);
        fEngine2.getSupportedBuildDefinitions().add(fDefinition3);
        fEngine2 = save(fEngine2);

        // A null parent makes fFolder the root; fFolder2 and fFolder3 are its children, and only
        // fFolder3 holds a definition entry.
        fFolder = createAndSaveBuildFolder(getTestName(), null, projectArea);
        fFolder2 = createAndSaveBuildFolder(getTestName() + "2", fFolder, projectArea); //$NON-NLS-1$
        fFolder3 = createAndSaveBuildFolder(getTestName() + "3", fFolder, //$NON-NLS-1$
                projectArea);
        createAndSaveBuildFolderEntry(fFolder3, fDefinition3);
        // The result is left unsaved, so the counts asserted in most tests include only the
        // results those tests save.
        fResult = createBuildResultWithLabel(getTestName(), fDefinition);

        fAllWorkspaces = new ArrayList<IWorkspaceHandle>(2);
    }

    @Override
    protected void tearDown() throws Exception {
        deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);
        deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
        deleteAllItemsOfType(IBuildFolder.ITEM_TYPE);
        deleteAllItemsOfType(IBuildRequest.ITEM_TYPE);
        deleteAllItemsOfType(IBuildResult.ITEM_TYPE);
        deleteAllWorkspaces(fAllWorkspaces);
        super.tearDown();
    }

    /**
     * The result is never saved; only its generated item id goes into the item URI. The service is
     * expected to answer HTTP 501 with a message containing both phrases.
     */
    public void testDeleteUnsupported() throws Exception {
        IBuildResult result = BuildItemFactory.createBuildResult();
        String uri = getItemUri(IBuildResult.ITEM_TYPE, result.getItemId()
                .getUuidValue());
        HttpURLConnection connection = delete(uri);
        // 501 is the Not Implemented status code.
        assertEquals(501, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(error, error.contains("Deleting items")); //$NON-NLS-1$
        assertTrue(error, error.contains("not supported")); //$NON-NLS-1$
    }

    /**
     * The result and its log contribution are real, so the 404 below comes from the contribution
     * lookup and not from a missing result.
     */
    public void testGetBuildResultContributionMissing() throws Exception {

        // first create a fake build result and add an initial contribution
        BuildResultContribution contribution1 = (BuildResultContribution) BuildItemFactory
                .createBuildResultContribution();
        // The contribution is typed as a log contribution and carries build.log as its file name
        // property before it is added.
        contribution1
                .setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(
                IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log"); //$NON-NLS-1$
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        ITeamBuildService service = getService(ITeamBuildService.class);
        // The list is turned into an array because addBuildResultContributions takes an array;
        // PROPERTIES_COMPLETE asks for the full result back.
        service.addBuildResultContributions(result, contributions
                .toArray(new IBuildResultContribution[contributions.size()]),
                IBuildResult.PROPERTIES_COMPLETE);

        // The path is build/result/<result id>/contribution/<new uuid>; a freshly generated uuid
        // matches no contribution on the result.
        String uri = getUri("build/result") + SEPARATOR + result.getItemId().getUuidValue()
                + SEPARATOR + "contribution" + SEPARATOR + UUID.generate().getUuidValue(); //$NON-NLS-1$//$NON-NLS-2$
        HttpURLConnection connection = get(uri);
        // 404 is expected, and the message must contain both contribution and the not-found text.
        assertEquals(404, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(error, error.contains("contribution")); //$NON-NLS-1$
        assertTrue(error, error.contains("Resource not found:")); //$NON-NLS-1$
    }

    /**
     * Calling build/results with no query parameters at all must fail with 501 and a message
     * asking for at least one filter.
     */
    public void testGetBuildResults() throws Exception {
        // no parameters should return an error
        String uri = getUri("build/results"); //$NON-NLS-1$
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = getCollection(uri);
        assertEquals(501, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(
                error,
                error.contains("Missing required parameter. Must specify at least one of")); //$NON-NLS-1$
    }

    /**
     * Both results use fDefinition, which lives in the process area, so filtering by that area's
     * uuid should return exactly these two.
     */
    public void testGetBuildResultsForTeamArea() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?teamAreaUUID=" + getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        // The count is exactly 2 because fResult from setUp was never saved.
        assertEquals(2, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, result.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        // The status comes back as the enum name string, here WARNING, and ERROR for the second
        // result.
        assertEquals("WARNING", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName(), jsonObject.get("label")); //$NON-NLS-1$
        jsonObject = getItem(jsonArray, result2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Ten OK results labelled with the test name plus 0 through 9 are saved in loop order, so
     * results[9] is the newest.
     */
    public void testGetBuildResultsForTeamAreaMax() throws Exception {
        IBuildResult[] results = new IBuildResult[10];
        for (int i = 0; i < results.length; i++) {
            IBuildResult result = createBuildResultWithLabel(getTestName() + i,
                    fDefinition);
            result.setStatus(BuildStatus.OK);
            result = save(result);
            results[i] = result;
        }

        final int max = 5;
        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?teamAreaUUID=" + getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
        // max caps the array size; with ten matching results and max 5, exactly five come back.
        uri += "&" + "max" + "=" + max; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(max, jsonArray.size());
        // the latest results are expected first
        for (int i = 0; i < max; i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            assertNotNull(jsonObject);
            // The response is expected newest first, so entry i matches results[length - i - 1]: i
            // = 0 gives results[9], i = 4 gives results[5], and results[0] through results[4] are
            // left out.
            assertEquals(results[results.length - i - 1].getItemId()
                    .getUuidValue(), jsonObject.get("itemId")); //$NON-NLS-1$
            assertEquals(results[results.length - i - 1].getLabel(),
                    jsonObject.get("label")); //$NON-NLS-1$
        }
    }

    /**
     * fDefinition3 belongs to the project area, so a projectAreaUUID filter should return its two
     * results.
     */
    public void testGetBuildResultsForProjectArea() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition3);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition3); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, result.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("WARNING", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName(), jsonObject.get("label")); //$NON-NLS-1$
        jsonObject = getItem(jsonArray, result2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
    }

    public void testGetBuildResultsForProjectAreaIncludeChildTeamAreas()
            throws Exception {
        // Saving fResult here adds a result on fDefinition in the process area, which the
        // project-area query should return only because child team areas are included.
        fResult = save(fResult);

        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition3);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition3); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
        // With includeChildTeamAreas=true the test expects the process-area result along with the
        // two project-area results, three in all.
        uri += "&" + "includeChildTeamAreas" + "=true"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(3, jsonArray.size());
        // fResult and result share the label getTestName(), so the lookup by item id is what tells
        // them apart.
        JSONObject jsonObject = getItem(jsonArray, fResult.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        assertEquals(getTestName(), jsonObject.get("label")); //$NON-NLS-1$
        jsonObject = getItem(jsonArray, result.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("WARNING", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName(), jsonObject.get("label")); //$NON-NLS-1$
        jsonObject = getItem(jsonArray, result2.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * One result is saved on each of fDefinition and fDefinition2, so a filter naming one
     * definition should return one result.
     */
    public void testGetBuildResultsForDefinitionId() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition2); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        // The definition parameter takes the definition's id string from getId, not its item uuid.
        uri += "?definition=" + fDefinition2.getId(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        // Only result2 is on fDefinition2, so the size is 1.
        assertEquals(1, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, result2.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * The same split as the id test, but the filter is the definition's item uuid.
     */
    public void testGetBuildResultsForDefinitionUUID() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition2); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(1, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, result2.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * One definition is given by uuid and the other by id; the test expects both filters to
     * combine, returning two results.
     */
    public void testGetBuildResultsForMultipleDefinitions() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition2); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue(); //$NON-NLS-1$
        uri += "&definition=" + fDefinition.getId(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, result2.getItemId()
                .getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("ERROR", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName() + "2", jsonObject.get("label")); //$NON-NLS-1$//$NON-NLS-2$
        jsonObject = getItem(jsonArray, result.getItemId().getUuidValue());
        assertNotNull(jsonObject);
        assertEquals("WARNING", jsonObject.get("buildStatus")); //$NON-NLS-1$//$NON-NLS-2$
        assertEquals(getTestName(), jsonObject.get("label")); //$NON-NLS-1$
    }

    /**
     * requestAndStartBuild returns the created request as the first client item; its build
     * result's uuid is kept to find the entry in the response.
     */
    public void testGetBuildResultsForEngineUUID() throws Exception {
        // first create a request, start it and verify engine UUID filters as expected
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IItemsResponse response = service.requestAndStartBuild(fDefinition,
                fEngine);
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
        String resultUUID = request.getBuildResult().getItemId()
                .getUuidValue();
        // Completing the build before the query is what makes the entry's buildState COMPLETED.
        service.makeBuildComplete(request.getBuildResult(), false,
                IBuildResult.PROPERTIES_COMPLETE);

        // A second active engine, also supporting fDefinition, gets a build started but not
        // completed, so the engineUUID filter has a result it must leave out.
        IBuildEngine engine = createBuildEngine(getTestName() + "_temp", //$NON-NLS-1$
                getProcessArea());
        engine.setActive(true);
        engine.setId(getTestName() + "_temp"); //$NON-NLS-1$
        engine.getSupportedBuildDefinitions().add(fDefinition);
        engine = save(engine);
        service.requestAndStartBuild(fDefinition, engine);

        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?engineUUID=" + fEngine.getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        // Only the build run on fEngine matches, so one entry is expected even though two builds
        // exist on fDefinition.
        assertEquals(1, jsonArray.size());
        JSONObject jsonObject = getItem(jsonArray, resultUUID);
        assertNotNull(jsonObject);
        assertEquals("COMPLETED", jsonObject.get("buildState")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * No results are saved in this test, so a valid definitionUUID filter yields an empty array
     * rather than an error.
     */
    public void testGetBuildResultsForDefinitionUUIDNoneFound()
            throws Exception {
        String uri = getUri("build/results"); //$NON-NLS-1$
        uri += "?definitionUUID=" + fDefinition2.getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(0, jsonArray.size());
    }

    /**
     * The resultrecords collection has the same rule as results: with no filter parameter it
     * answers 501 with the same message.
     */
    public void testGetBuildResultRecords() throws Exception {
        // no parameters should return an error
        String uri = getUri("build/resultrecords"); //$NON-NLS-1$
        System.out.println("GET " + uri); //$NON-NLS-1$
        HttpURLConnection connection = getCollection(uri);
        assertEquals(501, connection.getResponseCode());
        String error = getResponseErrorContents(connection);
        assertTrue(
                error,
                error.contains("Missing required parameter. Must specify at least one of")); //$NON-NLS-1$
    }

    /**
     * Two results on fDefinition in the process area; each record is checked against its result
     * and definition by verifyResultRecordInArray.
     */
    public void testGetBuildResultRecordsForTeamArea() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/resultrecords"); //$NON-NLS-1$
        uri += "?teamAreaUUID=" + getProcessArea().getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        verifyResultRecordInArray(jsonArray, result, fDefinition);
        verifyResultRecordInArray(jsonArray, result2, fDefinition);
    }

    /**
     * The project-area variant uses fDefinition3, so both records should name that definition.
     */
    public void testGetBuildResultRecordsForProjectArea() throws Exception {
        IBuildResult result = createBuildResultWithLabel(getTestName(),
                fDefinition3);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        IBuildResult result2 = createBuildResultWithLabel(
                getTestName() + "2", fDefinition3); //$NON-NLS-1$
        result2.setStatus(BuildStatus.ERROR);
        result2 = save(result2);

        String uri = getUri("build/resultrecords"); //$NON-NLS-1$
        uri += "?projectAreaUUID=" + getProjectArea().getItemId().getUuidValue(); //$NON-NLS-1$
        JSONArray jsonArray = getJsonArray(uri);
        assertEquals(2, jsonArray.size());
        verifyResultRecordInArray(jsonArray, result, fDefinition3);
        verifyResultRecordInArray(jsonArray, result2, fDefinition3);
    }

}
