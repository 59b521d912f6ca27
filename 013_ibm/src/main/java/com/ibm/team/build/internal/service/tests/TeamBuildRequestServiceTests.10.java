/*
 * Tests the build request service of a remote build server: queuing requests, handing them to an
 * engine in creation order, claiming and starting them, completing results and saving engines.
 * Most tests follow one chain: create a definition tied to the shared process area, create an
 * engine for it, queue a request with requestBuild, take it with getNextRequest or claimRequest,
 * then start it and check the returned IItemsResponse, the result's state and the engine's last
 * contact time. Permission tests load a process specification from testdata/process before the
 * guarded call, then assert that the request or result did not change. Private helpers resolve a
 * result's definition and check the text of a TeamBuildStateException.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivity;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import java.util.Iterator;
import java.util.List;

/**
 * Repository access, item creation, fetchCurrent and the shared process area all come from the
 * base class, since none of them is declared here.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Tests that getNextRequestByBuildDefinition returns requests in order of creation time
     */
    public void testGetNextRequestByBuildDefinitionIsEarliest() throws Exception {
        // The test name serves as both definition id and engine id, so items from different tests
        // get distinct ids.
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 3),
                getProcessArea());
        // An engine must exist for the definition before getNextRequestByBuildDefinition has
        // anyone to hand requests to.
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        // Ten queued requests give nine pairwise ordering checks in the loop below.
        int numRequests = 10;

        for (int i = 0; i < numRequests; i++) {
            // A freshly queued request is unprocessed until an engine takes it, which the next
            // assertion checks.
            IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                    .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                    .getFirstClientItem();
            assertNotNull(buildRequest);
            assertFalse(buildRequest.isProcessed());
            System.out.println("TeamBuildRequestService.testGetNextRequestByBuildDefinitionIsEarliest: request "
                    + i + " creation time: " + buildRequest.getCreated());
            // we sleep here to ensure that subsequent creation times differ
            Thread.sleep(200);
        }

        // Only the creation time is asked for, because that is all the ordering check reads.
        String[] properties = new String[] { IBuildRequest.PROPERTY_CREATED };

        // get first build request
        IBuildRequest buildRequest = (IBuildRequest) getRequestService().getNextRequestByBuildDefinition(
                buildDefinition.getId(), buildEngine, properties).getFirstClientItem();

        // Ten requests were queued, so the first call must return one.
        assertNotNull(buildRequest);
        // Each call to getNextRequestByBuildDefinition hands out one more request. The loop ends
        // when getFirstClientItem returns null, which happens once all ten have been taken.
        IBuildRequest nextRequest = null;

        // check that each subsequent build request is later than the previous
        while ((nextRequest = (IBuildRequest) getRequestService().getNextRequestByBuildDefinition(
                buildDefinition.getId(), buildEngine, properties).getFirstClientItem()) != null) {

            // The comparison is strict, so two requests with equal creation times would fail. This
            // is why each request is followed by a 200 ms sleep.
            assertTrue(
                    "Expecting previous buildRequest creation time " + buildRequest.getCreated() + " to be less than nextRequest creation time " + nextRequest.getCreated(),
                    buildRequest.getCreated().getTime() < nextRequest.getCreated().getTime());

            // Each request is compared only with the one handed out just before it. Ten requests
            // give checks 1<2, 2<3 and so on up to 9<10.
            buildRequest = nextRequest;
        }
    }

    /*
     * startBuild
     */
    
    /**
     * Tests for null buildRequestHandle
     */
    public void testStartBuildNullBuildRequest() throws Exception {
        try {
            // A null handle must be rejected by argument checking. The assertion requires the
            // exception to name the parameter "buildRequestHandle".
            getRequestService().startBuild(null, IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildRequestHandle");
        }
    }

    /**
     * Tests for null element in properties
     */
    public void testStartBuildNullElementsInProperties() throws Exception {
        try {
            // The null sits at index 1, and the assertion below expects the error to report that
            // index. The handle from createItem refers to no stored request, so the test expects
            // the properties check to fail before any lookup.
            String[] properties = new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION, null };
            getRequestService().startBuild(
                    (IBuildRequestHandle) IBuildRequest.ITEM_TYPE.createItem(),
                    properties);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "properties", 1);
        }
    }

    /**
     * Tests for call to startBuild on a build request that is not processed
     */
    public void testStartBuildRequestNotProcessed() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        // The engine exists but never takes the request, so the request stays unprocessed when
        // startBuild is called.
        createBuildEngine(buildDefinition, idType, true, true);
        
        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();

        try {
            // Starting a request that no engine has taken must throw TeamBuildStateException
            // rather than start a build.
            getRequestService().startBuild(buildRequest, new String[] { IBuildResult.PROPERTY_BUILD_TIME_TAKEN });
            fail();
        } catch (TeamBuildStateException exception) {
            // The result is reloaded so that its id, label and definition can be matched against
            // the exception message.
            IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
            validateTeamBuildStateException(exception, buildResult, Messages.getClientString("TeamBuildService.1")); //$NON-NLS-1$
            // Besides containing the localized action text, the message must end with this literal
            // English suffix.
            assertTrue(exception.getMessage().endsWith("has not been processed.")); //$NON-NLS-1$
        }
    }
    
    /**
     * Tests for call to startBuild on a build result that has not already been started
     */
    public void testStartBuildNotAlreadyStarted() throws Exception {
        // Server time is used because the build start time checked later is stamped by the server.
        // Taking it before any setup means a correct start time is strictly greater.
        long now = getCurrentMillisecondsOnServer();

        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        // This is the baseline for the last contact time, which a successful startBuild must move
        // forward.
        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();

        // getNextRequest hands the request to this engine, making it processed, which startBuild
        // needs. Compare testStartBuildRequestNotProcessed, where this step is skipped.
        buildRequest = (IBuildRequest) getRequestService()
                .getNextRequest(buildEngine, IBuildRequest.PROPERTIES_REQUIRED).getFirstClientItem();
        assertNotNull(buildRequest);

        // Asking for PROPERTIES_COMPLETE is why the returned result reports isComplete true. The
        // partial-properties test expects false instead.
        IItemsResponse response = getRequestService().startBuild(buildRequest, IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(response);
        // Severity 0 means the operation report holds no problems. The single client item is the
        // started build result.
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult buildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(buildResult);
        assertTrue(buildResult.isComplete());
        assertEquals(BuildState.IN_PROGRESS, buildResult.getState());
        assertTrue(now < buildResult.getBuildStartTime());
        // The check is strict: the start must bump the engine's contact time above the baseline.
        assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
    }

    /**
     * Claim request: Tests when access is denied due to the permissions on the definition's process
     */
    public void testClaimRequestForEngineNoProcessPermissions() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());

        // getName (the test method name), not getTestName, picks the file, so each permission test
        // loads its own specification.
        String processPath = "testdata/process/" + getName() + ".xml"; //$NON-NLS-1$//$NON-NLS-2$ 
        // The process is customized only after requestBuild, so queuing the request still
        // succeeds. Only the claim is subject to the restricted permissions.
        customizeProcess(getProcessArea(), getFileContents(processPath));

        try {
            getRequestService().claimRequest(buildRequest, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
            fail();
        } catch (TeamOperationCanceledException exception) {
            // The denial must name the "Control The Build Lifecycle" permission.
            assertIsPermissionDeniedException(exception, "Control The Build Lifecycle");  //$NON-NLS-1$
        }

        // the request should still not be processed
        buildRequest = (IBuildRequest) fetchCurrent(buildRequest);
        // A denied claim must leave no trace. The request stays unprocessed, and the contact time
        // must equal the baseline exactly, not merely stay close.
        assertFalse(buildRequest.isProcessed());
        assertEquals("Last contact should not have been updated.", lastContact, getBuildService().getLastContactTime(buildEngine).getTime());
    }
    /**
     * Claim request: Tests for null buildEngineHandle
     */
    public void testClaimRequestNullEngine() throws Exception {
        // Setup runs inside the try block. The parameter name check in the catch is what ties the
        // caught exception to the claimRequest call.
        try {
            String idType = getTestName();
            IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                    getProcessArea());
            createBuildEngine(buildDefinition, idType, true, true);
            IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                    .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                    .getFirstClientItem();
            // The request is valid and only the engine handle is null, so the failure must name
            // "buildEngineHandle".
            getRequestService().claimRequest(buildRequest, null, IBuildRequest.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildEngineHandle");
        }
    }
    /**
     * Claim request: Tests for null buildRequestHandle
     */
    public void testClaimRequestNullRequest() throws Exception {
        try {
            String idType = getTestName();
            IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                    getProcessArea());
            IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
            // Here the engine is valid and the request handle is null, the mirror case of the
            // previous test.
            getRequestService().claimRequest(null, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildRequestHandle");
        }
    }
    /**
     * Claim request: Tests that build is claimed when not yet claimed
     */
    public void testClaimBuildNotYetClaimed() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();
        // Claiming an unclaimed request succeeds with severity 0 and returns exactly one client
        // item.
        IItemsResponse response = getRequestService().claimRequest(buildRequest, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
    }
    /**
     * Claim request: Tests that build is not claimed when already claimed
     */
    public void testClaimBuildAlreadyClaimed() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();
        IItemsResponse response = getRequestService().claimRequest(buildRequest, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        
        // A second claim of the same request does not throw. It returns an empty client item
        // array, so a caller detects a lost claim by a length of 0.
        response = getRequestService().claimRequest(buildRequest, buildEngine, IBuildRequest.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getClientItems().length);
    }
    /**
     * Start a build again: Tests when the build results was already started
     */
    public void testStartBuildAlreadyStarted() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);

        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();
        // The request must be taken by the engine before either startBuild call, or the first call
        // would fail as not processed.
        buildRequest = (IBuildRequest) getRequestService()
                .getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE).getFirstClientItem();
        assertNotNull(buildRequest);

        // The first start is expected to succeed, and its response is not inspected.
        getRequestService().startBuild(buildRequest, IBuildResult.PROPERTIES_COMPLETE);

        try {
            // Starting an already started result must throw TeamBuildStateException. Its message
            // is then checked for the action text, result id, label and definition id.
            getRequestService().startBuild(buildRequest, IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (TeamBuildStateException exception) {
            IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
            validateTeamBuildStateException(exception, buildResult, Messages.getClientString("TeamBuildService.1")); //$NON-NLS-1$
        }
    }

    /**
     * Tests for call to startBuild with only partial build result properties
     */
    public void testStartBuildWithPartialProperties() throws Exception {
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();
        
        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();

        buildRequest = (IBuildRequest) getRequestService()
                .getNextRequest(buildEngine, IBuildRequest.PROPERTIES_REQUIRED).getFirstClientItem();
        assertNotNull(buildRequest);

        // Only PROPERTY_BUILD_DEFINITION is requested, so the returned result is partial.
        // isComplete is false, yet the definition reference is filled in.
        IItemsResponse response = getRequestService().startBuild(buildRequest, new String[] {IBuildResult.PROPERTY_BUILD_DEFINITION});
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult buildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(buildResult);
        assertFalse(buildResult.isComplete());
        // The reference is resolved through the helper, which fetches the stored definition, and
        // its id is compared with the one created here.
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        // Even with a partial property set, starting the build must advance the engine's last
        // contact time.
        assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
    }

    /**
     * Tests for call to startBuild without process permissions
     */
    public void testStartBuildNoProcessPermissions() throws Exception {
        // set up the context
        String idType = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(idType, idType, 2),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, idType, true, true);
        IBuildRequest buildRequest = (IBuildRequest) getRequestService()
                .requestBuild(buildDefinition, null /* request label */, null /* build strategy id */, true, false)
                .getFirstClientItem();

        buildRequest = (IBuildRequest) getRequestService()
                .getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE).getFirstClientItem();
        assertNotNull(buildRequest);

        // now customize the process so that the user doesn't have permissions to do a start build
        String processPath = "testdata/process/" + getName() + ".xml"; //$NON-NLS-1$//$NON-NLS-2$ 
        // Permissions are removed after getNextRequest has succeeded, so only the startBuild call
        // is denied.
        customizeProcess(getProcessArea(), getFileContents(processPath));

        try {
            getRequestService().startBuild(buildRequest, new String[] {IBuildResult.PROPERTY_BUILD_DEFINITION});
            fail();
        } catch (TeamOperationCanceledException exception) {
            assertIsPermissionDeniedException(exception, "Control The Build Lifecycle");  //$NON-NLS-1$
        }
        
        // The result is reloaded from the server. After the denied start it must still be
        // NOT_STARTED.
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }
    
    /*
     * makeBuildComplete
     */
   
    public void testMakeBuildCompleteUpdateBuildDefinitionExistingAverageData() throws Exception {
        // An average-data item is saved and attached to the definition before any build completes.
        // makeBuildComplete then has an existing record to update, as the test name says.
        IBuildAverageData averageData = BuildItemFactory
                .createBuildAverageData();
        averageData = save(averageData);

        String labelStart = getTestName();
        // The definition id is the test name plus a suffix. The bare test name is used as the
        // label start for both results.
        String idType = labelStart + ".buildDefinition"; //$NON-NLS-1$
        IBuildDefinition buildDefinition = createBuildDefinition(idType);
        buildDefinition.setBuildAverageData(averageData);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        IBuildResult completedBuildResult = createBuildResultWithLabel(labelStart);
        // The result is forced to IN_PROGRESS, given status OK, and gets a start time one second
        // before the server's current time. It is then saved before completion so the service sees
        // these values.
        setBuildState(completedBuildResult, BuildState.IN_PROGRESS);
      completedBuildResult.setBuildDefinition(buildDefinition);
        completedBuildResult.setStatus(BuildStatus.OK);
        completedBuildResult
                .setBuildStartTime(getCurrentMillisecondsOnServer() - 1000);
        save(completedBuildResult);

        // Add in a started activity
        getBuildService().startBuildActivity(completedBuildResult, "id", null, true);  //$NON-NLS-1$

        // makeBuildComplete returns the updated result, and its build time taken is the value the
        // average is checked against.
        completedBuildResult = (IBuildResult) getRequestService()
                .makeBuildComplete(completedBuildResult, false, IBuildResult.PROPERTIES_VIEW_ITEM).getFirstClientItem();

        // The definition and its average data are reloaded because the service updates them on the
        // server, which leaves the local copies stale.
        buildDefinition = (IBuildDefinition) fetchCurrent(
                buildDefinition, IBuildDefinition.PROPERTIES_COMPLETE);
        IBuildAverageData buildAverageData = (IBuildAverageData) fetchCurrent(buildDefinition.getBuildAverageData());

        // After one completed build, the average time equals that build's own time taken, and the
        // activity count is expected to be 2.
        assertEquals(completedBuildResult.getBuildTimeTaken(), buildAverageData
                .getAverageBuildTimeTaken());
        assertEquals(2, buildAverageData.getAverageActivityCount());

        IBuildResult completedBuildResult2 = createBuildResultWithLabel(labelStart);
        setBuildState(completedBuildResult2, BuildState.IN_PROGRESS);
      // The second result is bound to the reloaded definition, so both builds feed the same
      // average-data item.
      completedBuildResult2.setBuildDefinition(buildDefinition);
        completedBuildResult2.setStatus(BuildStatus.OK);
        completedBuildResult2
                .setBuildStartTime(getCurrentMillisecondsOnServer() - 1000);
        save(completedBuildResult2);

        // Add in three started activities
        getBuildService().startBuildActivity(completedBuildResult2, "id", null, true);  //$NON-NLS-1$
        getBuildService().startBuildActivity(completedBuildResult2, "id2", null, true); //$NON-NLS-1$
        getBuildService().startBuildActivity(completedBuildResult2, "id3", null, true); //$NON-NLS-1$

        completedBuildResult2 = (IBuildResult) getRequestService()
                .makeBuildComplete(completedBuildResult2, false, IBuildResult.PROPERTIES_VIEW_ITEM).getFirstClientItem();

        buildDefinition = (IBuildDefinition) fetchCurrent(
                buildDefinition, IBuildDefinition.PROPERTIES_COMPLETE);
        buildAverageData = (IBuildAverageData) fetchCurrent(buildDefinition.getBuildAverageData());

        // The expected average is the sum of both time-taken values divided by 2. For example,
        // 1000 and 1200 give 1100.
        assertEquals(
                (completedBuildResult.getBuildTimeTaken() + completedBuildResult2
                        .getBuildTimeTaken()) / 2, buildAverageData
                        .getAverageBuildTimeTaken());
        // After the second build, the expected average activity count is 3.
        assertEquals(3, buildAverageData.getAverageActivityCount());

    }
    
    /*
     * save
     */
    
    /**
     * Tests adding a basic build engine.
     */
    public void testSave() throws Exception {
        // All engines are deleted first, so the save starts from a repository holding no engine
        // items.
        deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);
        setupProcessArea();
        IBuildEngine buildEngine = createBuildEngine(getTestName(), getProcessArea());
        // The engine is saved through the request service. The first client item of the response
        // is the stored copy.
        IItemsResponse response = getRequestService().save(buildEngine);
        
        IBuildEngine savedBuildEngine = (IBuildEngine) response.getFirstClientItem();
        assertNotNull(savedBuildEngine);     
        assertEquals(getTestName(), savedBuildEngine.getId());
        
        IBuildEngine fetchedBuildEngine = (IBuildEngine) fetchCurrent(buildEngine);
        assertNotNull(fetchedBuildEngine);
        // Matching state ids show that fetchCurrent returns the same stored state the save
        // produced.
        assertEquals(savedBuildEngine.getStateId().getUuidValue(), fetchedBuildEngine.getStateId().getUuidValue());
    }

    /**
     * Scans the list for the first property whose name equals the expected one. Only that first
     * match is compared on description and value before returning, so later duplicates are
     * ignored. If no name matches, the test fails.
     */
    @SuppressWarnings("unchecked")
    private void verifyBuildProperty(List buildProperties, IBuildProperty buildProperty)
    {
        for (Iterator iter = buildProperties.iterator(); iter.hasNext();)
        {
            IBuildProperty tempProperty = (IBuildProperty) iter.next();
            if (buildProperty.getName().equals(tempProperty.getName()))
            {
                assertEquals(buildProperty.getDescription(), tempProperty.getDescription());
                assertEquals(buildProperty.getValue(), tempProperty.getValue());
                return;
            }
        }

        fail("No build definition instance property for " + buildProperty.getName());
    }


    /**
     * Removes all relevant build items from the repository
     */
    private void eliminateAllRelevantItemsFromRepository() throws TeamRepositoryException {
        // Each call removes every item of one build-related type, whatever test created it.
        deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
        deleteAllItemsOfType(IBuildResult.ITEM_TYPE);
        deleteAllItemsOfType(IBuildRequest.ITEM_TYPE);
        deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);
        deleteAllItemsOfType(IBuildEngineActivity.ITEM_TYPE);
        deleteAllItemsOfType(IBuildActivities.ITEM_TYPE);
        deleteAllItemsOfType(IBuildResultContributions.ITEM_TYPE);
    }

    /**
     * Each check uses contains, so the message passes as long as the action text, result uuid,
     * label and definition id appear somewhere in it. The buildResult should be freshly fetched so
     * its label and definition are current.
     */
    private void validateTeamBuildStateException(TeamBuildStateException e, IBuildResult buildResult, String action) throws TeamRepositoryException {
        assertTrue(e.getLocalizedMessage().contains(action));
        assertTrue(e.getLocalizedMessage().contains(buildResult.getItemId().getUuidValue()));
        assertTrue(e.getLocalizedMessage().contains(buildResult.getLabel()));
        assertTrue(e.getLocalizedMessage().contains(getBuildDefinition(buildResult).getId()));
    }

    /**
     * @param buildResult
     * @return the build definition for the given build result
     * @throws TeamRepositoryException
     */
    private IBuildDefinition getBuildDefinition(IBuildResult buildResult)
        throws TeamRepositoryException {
        // Resolves the result's definition handle to the stored definition. The non-null assertion
        // lets callers call getId on the return value directly.
        IBuildDefinition definition = (IBuildDefinition) fetchCurrent(buildResult.getBuildDefinition());
        assertNotNull(definition);
        return definition;
    }
    
    /**
     * Set property so that engine accepts only requests for personal builds, or no personal builds
     * @param buildEngine
     * @throws TeamRepositoryException
     */
    private IBuildEngine filterForPersonalBuilds(IBuildEngine buildEngine, boolean personal) throws TeamRepositoryException {
        // The engine is switched to a working copy before its property list is changed. A
        // requestFilter property is then added with the value "personalBuild=true" or
        // "personalBuild=false".
        buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
        buildEngine.getProperties().add(createBuildProperty("requestFilter", "personalBuild=" + personal, null)); //$NON-NLS-1$ //$NON-NLS-2$
        // The working copy itself is returned after saving, not the item in the save response.
        save(buildEngine);
        return buildEngine;
    }

    private String getSecret(IItemHandle itemHandle, String key) throws TeamRepositoryException {
        // Looks up the internal build service and passes on the item handle and key unchanged,
        // returning its answer.
        return  getService(IInternalTeamBuildService.class).getSecret(itemHandle, key);
    }
    
}
