/*
 * Tests the team build request service through a remote-service test base class that supplies
 * helpers for creating build definitions, engines and results, saving them and fetching their
 * current state. Each test builds its own definition and engine named after the test, calls one
 * service method (requestAndStartBuild, getInProgressBuildsForEngine, getBuildResultForBuildState
 * or getActiveBuildDefinitions) and then checks the returned items and side effects, such as the
 * engine's last contact time or how many build requests are stored. Argument tests expect an
 * IllegalArgumentException and check which parameter or element index the service reports.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IItemHandle;
import java.util.concurrent.Callable;

import org.eclipse.osgi.util.NLS;

public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Build definition that the first test attaches to the build result before each of its saves.
     */
    private IBuildDefinition fBuildDefinition;


    /**
     * Tests that
     * {@link ITeamBuildRequestService#getBuildResultForBuildState(IBuildResult, String, String[])}
     * behaves correctly in the specific case of having large number of item states and build
     * states.
     *
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateManyItemStatesMultipleBuildStates() throws Exception {
        // The label doubles as a prefix: the loop saves labels label0 to label19, and the
        // assertions below compare against these exact strings.
        String label = getTestName();
        IBuildResult newResult = createBuildResultWithLabel(label);
        // The same result item is saved 20 times, each save taken from the last saved copy, so the
        // repository holds 20 states of one item: i 0 to 4 are IN_PROGRESS, 5 to 12 NOT_STARTED
        // and 13 to 19 INCOMPLETE.
        for (int i = 0; i < 20; i++) {
            // A working copy of the last saved result is needed because a saved copy cannot be
            // edited directly, and editing this copy keeps every save on the one item.
            newResult = (IBuildResult) newResult.getWorkingCopy();
            if (i < 5) {
                setBuildState(newResult, BuildState.IN_PROGRESS);
            } else if (i < 13) {
                setBuildState(newResult, BuildState.NOT_STARTED);
            } else {
                setBuildState(newResult, BuildState.INCOMPLETE);
            }
            newResult.setBuildDefinition(fBuildDefinition);
            newResult.setLabel(label + i);
            newResult = saveAndUpdate(newResult);
            // Spaces the saves apart in time, so each of the 20 states gets a different save time.
            Thread.sleep(25);
        }

        //Check for not started.
        IBuildResult buildResult = getRequestService().getBuildResultForBuildState(newResult,
                BuildState.NOT_STARTED.name(),
                new String[] {
                IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_STATE
        });

        // Expects the earliest state saved with NOT_STARTED: i is 5 when the state first changes
        // from IN_PROGRESS, so the label is label5 rather than the later label12.
        assertNotNull(buildResult);
        assertEquals(label + 5, buildResult.getLabel());
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        // Only label and build state were asked for, so the returned result is partial and
        // isComplete is false.
        assertFalse(buildResult.isComplete());

        //Check for incomplete.
        buildResult = getRequestService().getBuildResultForBuildState(newResult, BuildState.INCOMPLETE.name(),
                new String[] {
                IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_STATE
        });

        assertNotNull(buildResult);
        // INCOMPLETE first appears at i equal to 13, so the earliest matching state carries
        // label13.
        assertEquals(label + 13, buildResult.getLabel());
        assertEquals(BuildState.INCOMPLETE, buildResult.getState());
        assertFalse(buildResult.isComplete());

        //Check for in progress.
        buildResult = getRequestService().getBuildResultForBuildState(newResult, BuildState.IN_PROGRESS.name(),
                new String[] {
                IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_STATE
        });

        assertNotNull(buildResult);
        // IN_PROGRESS is set from the very first save, so the match is label0 even though the
        // current state is INCOMPLETE.
        assertEquals(label + 0, buildResult.getLabel());
        assertEquals(BuildState.IN_PROGRESS, buildResult.getState());
        assertFalse(buildResult.isComplete());

        //Check for in progress on complete properties.
        buildResult = getRequestService().getBuildResultForBuildState(newResult, BuildState.IN_PROGRESS.name(), null);
        assertNotNull(buildResult);
        assertTrue(buildResult.isComplete());

        //Check for non existant state.
        buildResult = getRequestService().getBuildResultForBuildState(newResult, BuildState.COMPLETED.name(),
                IBuildResult.PROPERTIES_COMPLETE);

        // No save ever set COMPLETED, so the lookup finds no matching state and returns null.
        assertNull(buildResult);
    }

    public void testRequestAndStartBuildNullBuildDefinition() throws Exception {
        // The engine is created first so that only the definition argument is null, and the
        // validation message must name buildDefinitionHandle.
        try {
            String id = getTestName();
            IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
            IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

            getRequestService().requestAndStartBuild(null, buildEngine);
            // Reached only if the service accepts the null argument; the catch block below checks
            // which parameter name the exception reports.
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildDefinitionHandle");
        }
    }

    public void testRequestAndStartBuildNullBuildEngine() throws Exception {
        try {
            String id = getTestName();
            IBuildDefinition buildDefinition = createBuildDefinition(id, id, 3);
            // A valid definition with a null engine must be rejected with a message that names
            // buildEngineHandle.
            getRequestService().requestAndStartBuild(buildDefinition, null);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildEngineHandle");
        }
    }

    public void testRequestAndStartBuildNotSupportingDefinition() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        // The engine is created with no definition, so it does not support this definition and the
        // request must be refused.
        IBuildEngine buildEngine = createBuildEngine(null, id, true, true);

        // Read before the call so the check at the end can show that a refused request leaves the
        // engine's contact time unchanged.
        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

        try {
            getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
            fail();
        } catch (TeamBuildException exception) {
            // The expected text is message TeamBuildRequestService.0 bound to the definition id
            // and the engine id, which is the test name plus ".id".
            assertEquals(NLS.bind(Messages.getClientString("TeamBuildRequestService.0"), new Object[] { id,
                    id + ".id" /* no nls */}), exception.getLocalizedMessage()); //$NON-NLS-1$
        }

        // check the last contact time hasn't changed
        assertEquals(lastContact, getBuildService().getLastContactTime(buildEngine).getTime());
    }

    public void testRequestAndStartBuildServiceNotActive() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        // Differs from the passing case only in its final false flag; the service must refuse with
        // the same message as for an engine that does not support the definition.
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, false);

        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();
        try {
            getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
            fail();
        } catch (TeamBuildException exception) {
            assertEquals(NLS.bind(Messages.getClientString("TeamBuildRequestService.0"), new Object[] { id,
                    id + ".id" /* no nls */}), exception.getLocalizedMessage()); //$NON-NLS-1$
        }

        // check the last contact time hasn't changed
        assertEquals(lastContact, getBuildService().getLastContactTime(buildEngine).getTime());
    }

    public void testRequestAndStartBuild() throws Exception {
        String id = getTestName();

        // Server time is taken before anything is created, so the request's creation time must be
        // strictly later.
        long now = getCurrentMillisecondsOnServer();
        // The extra true argument gives a definition whose ignoreWarnings flag is set, which the
        // result checks below rely on.
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3, true),
                getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);
        long lastContact = getBuildService().getLastContactTime(buildEngine).getTime();

        try {
            // Waits before the request so that the engine's updated last contact time is strictly
            // greater than the value read just above.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // NOP
        }

        IItemsResponse response = getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        // A severity of 0 means the operation report recorded no problems, and exactly one client
        // item, the build request, is returned.
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        // Because the build was also started, the request is already marked processed and its
        // handler is the given engine.
        assertTrue(buildRequest.isProcessed());
        assertNotNull(buildRequest.getCreated());
        assertTrue(now < buildRequest.getCreated().getTime());
        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", buildRequest.getBuildAction().getAction()); //$NON-NLS-1$
        IBuildEngineHandle handler = buildRequest.getHandler();
        assertEquals(buildEngine.getItemId().getUuidValue(), handler.getItemId().getUuidValue());

        IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();

        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        assertEquals(buildDefinition.isIgnoreWarnings(), buildDefinitionInstance.isIgnoreWarnings());

        // The definition instance must carry every property of the definition; each one is looked
        // up by verifyBuildProperty rather than compared by position.
        assertEquals(buildDefinition.getProperties().size(),
                buildDefinitionInstance.getProperties().size());
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }

        assertNotNull(buildRequest.getInitiatingContributor());
        assertNotNull(buildRequest.getHandlingContributor());

        assertNotNull(buildRequest.getBuildResult());
        // The request's result handle is fetched with all properties so that state, status,
        // definition and ignoreWarnings can be checked.
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(buildResult);
        // A started build is IN_PROGRESS with OK status, unlike a plain request, which leaves the
        // build waiting.
        assertEquals(BuildState.IN_PROGRESS, buildResult.getState());
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        assertEquals(buildDefinition.isIgnoreWarnings(), buildResult.isIgnoreWarnings());
        assertTrue(buildResult.isIgnoreWarnings());

        IBuildRequest fetchedRequest = (IBuildRequest) fetchCurrent(buildRequest);
        assertNotNull(fetchedRequest);
        // The result links back to its request: the first entry in its build request list has the
        // same item id as the request.
        IBuildRequestHandle resultRequestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        assertEquals(fetchedRequest.getItemId().getUuidValue(), resultRequestHandle.getItemId().getUuidValue());

        // check that the last contact has been updated
        assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(buildEngine).getTime() > lastContact);
    }

    public void testRequestAndStartBuildNoProcessPermissions() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

        // The process customization is loaded from testdata/process/ plus the JUnit method name
        // plus ".xml", and it removes permission for the Request Build operation.
        String processPath = "testdata/process/" + getName() + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
        customizeProcess(getProcessArea(), getFileContents(processPath));

        try {
            getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
            fail();
        } catch (TeamOperationCanceledException e) {
            // The denial must come as a canceled operation that names the Request Build operation.
            assertIsPermissionDeniedException(e, "Request Build"); //$NON-NLS-1$
        }

        // Checks that the denied operation stored no build request item at all.
        assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
    }

    public void testGetInProgressBuildsForEngineNullBuildEngine() throws Exception {
        try {
            // A null engine handle is rejected before any query, and the message names
            // buildEngineHandle.
            getRequestService().getInProgressBuildsForEngine(null, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildEngineHandle");
        }
    }

    public void testGetInProgressBuildsForEngineNoRequestsInQueue() throws Exception {
        String id = getTestName();
        // The definition has no process area and nothing has been requested, so the engine has an
        // empty queue; the service returns an empty array rather than null.
        IBuildEngine buildEngine = createBuildEngine(createBuildDefinition(id, id, 3), id, true, true);

        IBuildResult[] result = getRequestService().getInProgressBuildsForEngine(buildEngine,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(result);
        assertEquals(0, result.length);
    }

    public void testGetInProgressBuildsForEngineNoInProgressRequestsInQueue() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

        // requestBuild only queues the build, so the request starts out unprocessed.
        IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition, null, null,
                true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        // The request is marked processed by hand, but its result is set to INCOMPLETE, so the
        // engine must still report no in-progress builds.
        buildRequest = (IBuildRequest) buildRequest.getWorkingCopy();
        buildRequest.setProcessed(true);
        buildRequest = save(buildRequest);

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        buildResult = (IBuildResult) buildResult.getWorkingCopy();
        setBuildState(buildResult, BuildState.INCOMPLETE);
        save(buildResult);

        IBuildResult[] results = getRequestService().getInProgressBuildsForEngine(buildEngine,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(results);
        assertEquals(0, results.length);
    }

    public void testGetInProgressBuildsForEngineNoProcessedRequestsInQueue() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

        IBuildRequest buildRequest = (IBuildRequest) getRequestService().requestBuild(buildDefinition, null, null,
                true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        // Here the opposite holds: the result is set to IN_PROGRESS while the request stays
        // unprocessed, and again nothing is reported, so both conditions are needed.
        assertFalse(buildRequest.isProcessed());

        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        buildResult = (IBuildResult) buildResult.getWorkingCopy();
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);

        IBuildResult[] results = getRequestService().getInProgressBuildsForEngine(buildEngine,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(results);
        assertEquals(0, results.length);
    }

    public void testGetInProgressBuildsForEngineSingleTypeSingleEnginePropertiesComplete() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

        int numRequests = 5;
        // Each call both requests and starts a build on this engine, giving five in-progress
        // results.
        for (int i = 0; i < numRequests; i++) {
            getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
        }

        IBuildResult[] results = getRequestService().getInProgressBuildsForEngine(buildEngine,
                IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(results);
        assertEquals(numRequests, results.length);
        for (int i = 0; i < results.length; i++) {
            // Results were asked for with PROPERTIES_COMPLETE, so each must be complete, and its
            // first request must be handled by this engine.
            assertTrue(results[i].isComplete());

            IBuildRequest buildRequest = (IBuildRequest) fetchCurrent((IItemHandle) results[i].getBuildRequests()
                    .get(0));
            assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
        }
    }

    public void testGetInProgressBuildsForEngineSingleTypeSingleEnginePropertiesPartial() throws Exception {
        String id = getTestName();
        IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3), getProcessArea());
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, id, true, true);

        int numRequests = 5;
        for (int i = 0; i < numRequests; i++) {
            getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
        }

        // Only the build requests property is asked for, so each result is partial yet must have
        // that property set.
        String properties[] = { IBuildResult.PROPERTY_BUILD_REQUESTS };
        IBuildResult[] results = getRequestService().getInProgressBuildsForEngine(buildEngine, properties);
        assertNotNull(results);
        assertEquals(numRequests, results.length);
        for (int i = 0; i < results.length; i++) {
            assertFalse(results[i].isComplete());
            assertTrue(PropertyHelper.arePropertiesSet(properties, results[i]));

            IBuildRequest buildRequest = (IBuildRequest) fetchCurrent((IItemHandle) results[i].getBuildRequests()
                    .get(0));
            assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
        }
    }

    public void testGetInProgressBuildsFormEngineMultipleTypeMultipleEngine() throws Exception {
        // Five definitions each get their own engine with five started builds, 25 in all.
        int numTypes = 5;
        int numRequests = 5;
        // Keeps only the last engine created, so the query below must return just its five builds
        // and none of the other engines' 20.
        IBuildEngine buildEngine = null;
        for (int x = 0; x < numTypes; x++) {
            String id = getTestName() + x;
            IBuildDefinition buildDefinition = associateProcessArea(createBuildDefinition(id, id, 3),
                    getProcessArea());
            buildEngine = createBuildEngine(buildDefinition, id, true, true);

            for (int i = 0; i < numRequests; i++) {
                getRequestService().requestAndStartBuild(buildDefinition, buildEngine);
            }
        }

        IBuildResult[] results = getRequestService().getInProgressBuildsForEngine(buildEngine,
                IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(results);
        assertEquals(numRequests, results.length);
        for (int i = 0; i < results.length; i++) {
            // Each result is fetched again so its request list can be read, and each request's
            // handler must be the last engine.
            IBuildResult buildResult = (IBuildResult) fetchCurrent(results[i]);
            IBuildRequest buildRequest = (IBuildRequest) fetchCurrent((IItemHandle) buildResult.getBuildRequests()
                    .get(0));
            assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
        }
    }

    public void testGetActiveBuildDefinitionsNullElementsInProperties() throws Exception {
        try {
            // The null sits at index 1, so the validation error must name properties and point at
            // that index.
            String[] properties = new String[] { IBuildDefinition.PROPERTY_DESCRIPTION, null };
            getRequestService().getActiveBuildDefinitions(properties);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "properties", 1);
        }
    }

    public void testGetActiveBuildDefinitionsNoReadAccess() throws Exception {
        // Runs the call under the base class check for a user without read access; the second
        // argument, true, is passed as given.
        checkNoReadAccess(new Callable<Object>() {
            public Object call() throws Exception {
                return getRequestService().getActiveBuildDefinitions(null);
            }
        }, true);
    }

    public void testGetActiveBuildDefinitionsNoEngines() throws Exception {
        // The repository is cleared first so that the count of one definition below holds.
        eliminateAllRelevantItemsFromRepository();

        String id = getTestName();
        // A definition with no engine is not active, so the active list is empty.
        createBuildDefinition(id, id, 0);
        assertEquals(1, getBuildService().getBuildDefinitions().length);

        IBuildDefinition[] activeBuildDefinitions = getRequestService().getActiveBuildDefinitions(
                IBuildDefinition.PROPERTIES_REQUIRED);
        assertNotNull(activeBuildDefinitions);
        assertEquals(0, activeBuildDefinitions.length);
    }

    public void testGetActiveBuildDefinitionsNoTypes() throws Exception {
        // Makes the call without creating anything and expects an empty array rather than null.
        IBuildDefinition[] activeBuildDefinitions = getRequestService().getActiveBuildDefinitions(
                IBuildDefinition.PROPERTIES_REQUIRED);
        assertNotNull(activeBuildDefinitions);
        assertEquals(0, activeBuildDefinitions.length);
    }

    public void testGetActiveBuildDefinitionsNoActiveTypes() throws Exception {
        eliminateAllRelevantItemsFromRepository();

        String id = getTestName();
        IBuildDefinition buildDefinition = createBuildDefinition(id, id, 0);
        assertEquals(1, getBuildService().getBuildDefinitions().length);

        // The engine supports the definition but is created with its final flag false; with only
        // that engine, the definition does not count as active.
        createBuildEngine(buildDefinition, id, true, false);
        assertEquals(1, getBuildService().getBuildEngines().length);

        IBuildDefinition[] activeBuildDefinitions = getRequestService().getActiveBuildDefinitions(
                IBuildDefinition.PROPERTIES_REQUIRED);
        assertNotNull(activeBuildDefinitions);
        assertEquals(0, activeBuildDefinitions.length);
    }
}
