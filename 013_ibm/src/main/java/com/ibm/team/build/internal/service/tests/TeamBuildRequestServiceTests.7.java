package com.ibm.team.build.internal.service.tests;

import org.eclipse.core.runtime.IStatus;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;

/**
 * Test the TeamBuildRequestService.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * This definition is set on build results before they are saved in the
     * getBuildResultForBuildState tests.
     */
    private IBuildDefinition fBuildDefinition;

    /**
     * Test calling the getNextRequest method with more than two build engines.  At least one build
     * engine is not active although enabled.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestForMultipleEnginesNotAllActive() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, METHOD_NAME, true, false);
        createBuildEngine(buildDefinition, METHOD_NAME+"_2", true, false);

        // Only the third engine differs in the last flag, and only this one polls. The two engines
        // created before it must not stop it from getting the request.
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, METHOD_NAME+"_3", true, true);

        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild(
                buildDefinition, null, null, true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        // A newly requested build is unprocessed until some engine claims it.
        assertFalse(buildRequest.isProcessed());
        
        IItemsResponse buildRequestResponse = getRequestService().getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        // An OK severity together with exactly one item means the request was handed to this
        // engine.
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);
        
        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        // Claiming through getNextRequest is what marks the request processed. It was unprocessed
        // right after requestBuild.
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        // The handler must be the engine that polled, compared by UUID value.
        assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
        assertNotNull(buildRequest.getHandlingContributor());

        // The request holds only a handle to its result, so the current state is fetched.
        // NOT_STARTED shows the result was created when the request was claimed, but no build has
        // run yet.
        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * Test calling the getNextRequest method with a build engine that is
     * created after the request was made.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestEngineNotSupportedAtTimeOfRequest() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        createBuildEngine(buildDefinition, METHOD_NAME, true, true);

        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild(
                buildDefinition, null, null, true, false).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        
        // This engine is created only after the request exists, so matching a handler has to
        // happen when getNextRequest runs, not when the build is requested. The engine created
        // above is never polled.
        IBuildEngine buildEngine = createBuildEngine(buildDefinition, METHOD_NAME+"_2", true, true);
        
        IItemsResponse buildRequestResponse = getRequestService().getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);
        
        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        assertEquals(buildEngine.getItemId().getUuidValue(), buildRequest.getHandler().getItemId().getUuidValue());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * Test calling the getNextRequest method with a build engine defined as a potential handler for a
     * build request.  The engine is not associated to any build definitions that support the
     * request build definition.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestEngineNotSupportedPotentialHandler() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        // A null definition means this engine supports no build definition. Only its listing as a
        // potential handler lets it claim the request.
        IBuildEngine buildEngine = createBuildEngine(null, METHOD_NAME, true, true);

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        params.getPotentialHandlers().add(buildEngine);
        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild2(params).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        // The stored request must keep exactly the one engine named in the params as a potential
        // handler.
        assertEquals(1, buildRequest.getPotentialHandlers().size());
        assertEquals(buildEngine.getItemId(), ((IBuildEngineHandle)buildRequest.getPotentialHandlers().get(0)).getItemId());
        
        IItemsResponse buildRequestResponse = getRequestService().getNextRequest(buildEngine, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);
        
        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        assertEquals(buildEngine.getItemId(), buildRequest.getHandler().getItemId());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * Test calling the getNextRequestByBuildDefinition method with a build engine defined as a potential handler for a
     * build request.  The engine is not associated to any build definitions that support the
     * request build definition.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestByBuildDefinitionEngineNotSupportedPotentialHandler() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        IBuildEngine buildEngine = createBuildEngine(null, METHOD_NAME, true, true);

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        // The engine is linked only through the params, since it supports no definition.
        params.getPotentialHandlers().add(buildEngine);
        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild2(params).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        assertEquals(1, buildRequest.getPotentialHandlers().size());
        assertEquals(buildEngine.getItemId(), ((IBuildEngineHandle)buildRequest.getPotentialHandlers().get(0)).getItemId());
        
        // This variant takes the definition id string together with the engine.
        IItemsResponse buildRequestResponse = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(), buildEngine, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);
        
        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        assertEquals(buildEngine.getItemId(), buildRequest.getHandler().getItemId());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * Test calling the getNextRequest method on multiple build engines that support
     * the build definition. Only the engine named as potential handler should be able
     * to pick up the build request.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestForSpecificEngineWhenMultipleSupportingEngines() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        IBuildEngine buildEngine1 = createBuildEngine(buildDefinition, METHOD_NAME, true, true);
        IBuildEngine buildEngine2 = createBuildEngine(buildDefinition, METHOD_NAME + ".2", true, true);

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        params.getPotentialHandlers().add(buildEngine1);
        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild2(params).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        assertEquals(1, buildRequest.getPotentialHandlers().size());
        assertEquals(buildEngine1.getItemId(), ((IBuildEngineHandle)buildRequest.getPotentialHandlers().get(0)).getItemId());
        
        // Engine 2 also supports the definition but is not a named potential handler, so it must
        // get an empty response. It polls first, while the request is still unclaimed; if engine 1
        // polled first, the empty result would prove nothing.
        IItemsResponse buildRequestResponse = getRequestService().getNextRequest(buildEngine2, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        // Only the item count is checked here, not the severity.
        assertEquals(0, buildRequestResponse.getClientItems().length);

        buildRequestResponse = getRequestService().getNextRequest(buildEngine1, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);

        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        assertEquals(buildEngine1.getItemId(), buildRequest.getHandler().getItemId());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * Test calling the getNextRequestByBuildDefinition method on multiple build engines that
     * support the build definition. Only the engine named as potential handler should be able
     * to pick up the build request.
     * <p>
     * Validates:<br>
     * 1. Next request returned<br>
     * 2. Build result is ready to be picked up by build engine
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestByBuildDefinitionForSpecificEngineWhenMultipleSupportingEngines() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 2);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        IBuildEngine buildEngine1 = createBuildEngine(buildDefinition, METHOD_NAME, true, true);
        IBuildEngine buildEngine2 = createBuildEngine(buildDefinition, METHOD_NAME + ".2", true, true);

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        params.getPotentialHandlers().add(buildEngine1);
        IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild2(params).getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());
        assertEquals(1, buildRequest.getPotentialHandlers().size());
        // The request names only engine 1 even though engine 2 supports the definition too.
        assertEquals(buildEngine1.getItemId(), ((IBuildEngineHandle)buildRequest.getPotentialHandlers().get(0)).getItemId());
        
        // Same check as in the getNextRequest test, but by definition id: engine 2 must get
        // nothing while engine 1 is the only potential handler.
        IItemsResponse buildRequestResponse = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(), buildEngine2, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(0, buildRequestResponse.getClientItems().length);

        buildRequestResponse = getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(), buildEngine1, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);

        buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertTrue(buildRequest.isProcessed());

        assertNotNull(buildRequest.getHandler());
        assertEquals(buildEngine1.getItemId(), buildRequest.getHandler().getItemId());
        assertNotNull(buildRequest.getHandlingContributor());

        IBuildResult buildResult = (IBuildResult)fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
    }

    /**
     * This test requests a specific number of builds, then
     * verifies that when getNextRequest is called, the earliest
     * requests are returned first.
     * <p>
     * Validates:<br>
     * 1. Next request is the earliest one in the list
     * </p>
     * @throws Exception
     */
    public void testGetNextRequestIsEarliestInQueue() throws Exception {
        final String METHOD_NAME = getTestName();

        IBuildDefinition buildDefinition = createBuildDefinition(METHOD_NAME, METHOD_NAME, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        IBuildEngine buildEngine = createBuildEngine(buildDefinition, METHOD_NAME, true, true);

        // Ten requests, 200 ms apart, add about 2 seconds of sleeping to this test.
        final int numRequests = 10;
        for (int i = 0; i < numRequests; ++i) {
            IBuildRequest buildRequest = (IBuildRequest)getRequestService().requestBuild(
                    buildDefinition, null, null, true, false).getFirstClientItem();
            assertNotNull(buildRequest);
            assertFalse(buildRequest.isProcessed());
            // The creation times are printed so that an ordering failure can be traced from the
            // log.
            System.out.println("TeamBuildRequestService.testGetNextRequestIsEarliestInQueue: request " + i
                    + " creation time: " + buildRequest.getCreated());
            // Space out the requests so that their created times differ.
            Thread.sleep(200);
        }
        
        // Only the creation time is compared, so only that property is fetched for each claimed
        // request.
        String[] properties = new String[] {IBuildRequest.PROPERTY_CREATED};
        IItemsResponse buildRequestResponse = getRequestService().getNextRequest(buildEngine, properties);
        assertNotNull(buildRequestResponse);
        assertEquals(IStatus.OK, buildRequestResponse.getOperationReport().getSeverity());
        assertEquals(1, buildRequestResponse.getClientItems().length);
        // The first request is taken through getNextRequest and becomes the baseline for the loop
        // below.
        IBuildRequest buildRequest = (IBuildRequest)buildRequestResponse.getFirstClientItem();
        assertNotNull(buildRequest);

        IBuildRequest nextBuildRequest = null;
        // Each call claims one request, so the loop drains the queue and ends when no client item
        // comes back. The first request came from getNextRequest and the rest from
        // getNextRequestByBuildDefinition, so both calls are expected to draw from the same
        // oldest-first queue.
        while ((nextBuildRequest = (IBuildRequest)getRequestService().getNextRequestByBuildDefinition(buildDefinition.getId(), buildEngine, properties).getFirstClientItem()) != null) {
            assertTrue("Expecting previous buildRequest creation time " + buildRequest.getCreated()
                    + " to be less than nextRequest creation time "
                    + nextBuildRequest.getCreated(), buildRequest.getCreated().getTime() < nextBuildRequest.getCreated().getTime());
            buildRequest = nextBuildRequest;
        }
    }
    
    /**
     * Tests calling the getBuildResultForBuildState method with a null build
     * result handle.
     * <p>
     * Validates:<br>
     * 1. The incoming method parameter is validated to be non-null
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateNullBuildResult() throws Exception {
        try {
            // The handle is null while the state and properties are valid, so the null handle is
            // the only reason to fail. assertNotNullValidated expects the message to name the
            // parameter buildResultHandle.
            getRequestService().getBuildResultForBuildState(null, BuildState.CANCELED.name(),
                    IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (IllegalArgumentException ex) {
            assertNotNullValidated(ex, "buildResultHandle"); //$NON-NLS-1$
        }
    }

    /**
     * Tests calling the getBuildResultForBuildState method with a null build
     * state string.
     * <p>
     * Validates:<br>
     * 1. The incoming method parameter is validated to be non-null
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateNullBuildState() throws Exception {
        try {
            String label = getTestName();
            IBuildResult newBuildResult = createBuildResultWithLabel(label);

            // The state is null while the other arguments are valid. The message must name
            // buildState.
            getRequestService().getBuildResultForBuildState(newBuildResult, null,
                    IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (IllegalArgumentException ex) {
            assertNotNullValidated(ex, "buildState"); //$NON-NLS-1$
        }
    }
    
    /**
     * Tests calling the getBuildResultForBuildState method with a bad build
     * state string.
     * <p>
     * Validates:<br>
     * 1. The incoming method parameter buildState is validated for a valid
     * enum name
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateInvalidBuildState() throws Exception {
        try {
            String label = getTestName();
            IBuildResult newBuildResult = createBuildResultWithLabel(label);

            // The test name is used as a state string that is not a BuildState name. The service
            // must reject it and echo the bad value in the message.
            getRequestService().getBuildResultForBuildState(newBuildResult, getTestName(),
                    IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (IllegalArgumentException ex) {
            // The message must contain the rejected state string.
            assertTrue(ex.getLocalizedMessage().contains(getTestName()));
        }
    }
    
    /**
     * Tests calling the getBuildResultForBuildState method with a null
     * slot in the properties parameter.
     * <p>
     * Validates:<br>
     * 1. The incoming method parameter properties is validated to not
     * contain null elements
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStatePropertiesNullSlot() throws Exception {
        try {
            String label = getTestName();
            IBuildResult newBuildResult = createBuildResultWithLabel(label);

            getRequestService().getBuildResultForBuildState(newBuildResult, BuildState.CANCELED.name(),
                    new String[] {label, null});
            fail();
        } catch (IllegalArgumentException ex) {
            // Index 1 is the null slot. The label at index 0 only fills a non-null slot, so the
            // reported index must be 1.
            assertNotNullElementsValidated(ex, "properties", 1); //$NON-NLS-1$
        }
    }

    /**
     * Tests calling the getBuildResultForBuildState method where there is only
     * one build result saved whose build state matches the input buildState
     * parameter. This is retrieved by specifying PROPERTIES_COMPLETE as the
     * properties parameter.
     * <p>
     * Validates:<br>
     * 1. All the properties are set on the returned result.
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateOnlyOneItemStatePropertiesComplete() throws Exception {
        String label = getTestName();
        IBuildResult newBuildResult = createBuildResultWithLabel(label);

        // The result is saved in INCOMPLETE state, so the INCOMPLETE lookup finds it and the
        // COMPLETED lookup below returns null.
        newBuildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(newBuildResult, BuildState.INCOMPLETE);
        save(newBuildResult);

        IBuildResult returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.INCOMPLETE.name(), IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(returnedBuildResult);
        assertEquals(label, returnedBuildResult.getLabel());
        assertEquals(BuildState.INCOMPLETE, returnedBuildResult.getState());
        // PROPERTIES_COMPLETE yields a fully populated item.
        assertTrue(returnedBuildResult.isComplete());

        returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.COMPLETED.name(), IBuildResult.PROPERTIES_COMPLETE);
        assertNull(returnedBuildResult);
    }

    /**
     * Tests calling the getBuildResultForBuildState method where there is only
     * one build result saved whose build state matches the input buildState
     * parameter. This is retrieved by specifying a subset of the properties
     * parameter.
     * <p>
     * Validates:<br>
     * 1. Only the requested properties are set on the returned result.
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateOnlyOneItemStatePropertiesPartial() throws Exception {
        String label = getTestName();
        IBuildResult newBuildResult = createBuildResultWithLabel(label);

        newBuildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(newBuildResult, BuildState.INCOMPLETE);
        save(newBuildResult);

        String[] properties = {IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_LABEL };
        // Only state and label are requested, so the returned item is partial.
        IBuildResult returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.INCOMPLETE.name(), properties);
        assertNotNull(returnedBuildResult);
        assertEquals(label, returnedBuildResult.getLabel());
        assertEquals(BuildState.INCOMPLETE, returnedBuildResult.getState());
        // A partial fetch is not a complete item even though the properties it was asked for are
        // set.
        assertFalse(returnedBuildResult.isComplete());

        // Every requested property must be set on the partial item.
        assertTrue(PropertyHelper.arePropertiesSet(properties, returnedBuildResult));

        returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.COMPLETED.name(), IBuildResult.PROPERTIES_COMPLETE);
        assertNull(returnedBuildResult);
    }

    /**
     * Tests calling the getBuildResultForBuildState method where there are many
     * build results saved whose build states matches the input buildState
     * parameter. The first result is retrieved by specifying a subset of the
     * properties parameter. The second is retrieved by passing null as the
     * properties parameter.
     * <p>
     * Validates:<br>
     * 1. Only the first saved build result was returned with only the requested
     * properties set.<br>
     * 2. A build result was returned with all properties set.<br>
     * </p>
     * 
     * @throws Exception
     */
    public void testGetBuildResultForBuildStateManyItemStatesSameBuildState() throws Exception {
        String label = getTestName();
        IBuildResult newBuildResult = createBuildResultWithLabel(label);

        // Twenty saves, 25 ms apart, take at least 500 ms.
        final int numBuildResults = 20;
        for (int ii=0; ii < numBuildResults; ++ii) {
            // The same working copy is relabeled with label + ii and saved on every pass.
            // newBuildResult is replaced by the updated working copy, so the next save applies to
            // the latest state.
            newBuildResult.setLabel(label + ii);
            newBuildResult.setBuildDefinition(fBuildDefinition);
            setBuildState(newBuildResult, BuildState.INCOMPLETE);
            newBuildResult = (IBuildResult)saveAndUpdate(newBuildResult).getWorkingCopy();

            // Wait a bit so we have different creation times
            Thread.sleep(25);
        }

        IBuildResult returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.INCOMPLETE.name(), new String[]{IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_STATE});
        assertNotNull(returnedBuildResult);
        // Twenty results were saved, and the handle passed in carries label + 19. The lookup must
        // still return the first saved one, label + 0, not the one passed in.
        assertEquals(label + 0, returnedBuildResult.getLabel());
        assertEquals(BuildState.INCOMPLETE, returnedBuildResult.getState());
        assertFalse(returnedBuildResult.isComplete());

        returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.INCOMPLETE.name(), null);
        assertNotNull(returnedBuildResult);
        assertTrue(returnedBuildResult.isComplete());

        returnedBuildResult = getRequestService().getBuildResultForBuildState(newBuildResult,
                BuildState.COMPLETED.name(), IBuildResult.PROPERTIES_COMPLETE);
        assertNull(returnedBuildResult);
    }

}
