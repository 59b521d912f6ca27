/*
 * Tests for the build request service: marking in-progress build results incomplete, and handing
 * queued build requests to build engines through getNextRequest. Each test makes its own
 * definition, engine and request through inherited helpers, often named after the test, then calls
 * the service and checks the response. The checks cover the report severity, the item count, the
 * build state, the handler, whether every property was fetched, and the engine's last contact
 * time. Two tests load a process file named after the JUnit method, so that a permission check
 * rejects the call, and then check that nothing changed. Only the first test reads the shared
 * field.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import java.util.concurrent.Callable;

public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {
	/**
	 * Build definition that the no-start-time test sets on its result before saving it; of the
	 * tests shown, only that test reads this field.
	 */
	private IBuildDefinition fBuildDefinition;

	/**
	 * Checks that a result moved to IN_PROGRESS with a start time from the server clock comes back
	 * INCOMPLETE, with a positive time taken and a new state id.
	 */
	public void testMakeBuildIncompleteNoStartTimeLessThanEndTime() throws Exception {
		// make a new build result
		String label = getTestName();
		IBuildResult buildResult = createBuildResultWithLabel(label);
		// The state is set before the save, so the service later sees a build that is running and
		// can be made incomplete.
		setBuildState(buildResult, BuildState.IN_PROGRESS);

		// setup the build result correctly
		buildResult.setBuildDefinition(fBuildDefinition);
		// The start time comes from the server clock, not the client clock, so the later check
		// that time taken is above zero does not depend on skew between the two machines.
		long startTime = getCurrentMillisecondsOnServer();
		buildResult.setBuildStartTime(startTime);
		save(buildResult);

		// fetch the build result in its new state
		buildResult = (IBuildResult) fetchCurrent(buildResult);
		// The copy fetched just before the call carries the saved state id, which the last
		// assertion compares with the id of the returned item.
		IItemsResponse response = getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_REQUIRED);

		// check response and time taken
		assertNotNull(response);
		// A severity of zero is the no-problem case; any other value means the operation report
		// carries a warning or error.
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
		assertNotNull(incompleteBuildResult);
		assertEquals(BuildState.INCOMPLETE,incompleteBuildResult.getState());
		// Strictly greater than zero: an end time equal to the start time would fail here.
		assertTrue(incompleteBuildResult.getBuildTimeTaken() > 0);
		// Different state ids show that the service saved a new state of the result rather than
		// handing back the version that was passed in.
		assertFalse(buildResult.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
	}	

	// test that making a personal build result incomplete works
	public void testMakePersonalBuildIncomplete() throws Exception {
	    
	    // The test name is passed as both identifier arguments of createBuildDefinition and as the
	    // engine name, keeping this test's fixtures apart from those of other tests.
	    String queryParams = getTestName();
        IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 3);
        buildDef = associateProcessArea(buildDef, getProcessArea());
        createBuildEngine(buildDef, queryParams, true, true);
        // The last flag is true here; the engine-filter tests below treat requests made with this
        // flag set as personal builds.
        IItemsResponse response = getRequestService().requestBuild(buildDef,null,null,true,true);
        IBuildRequest request = (IBuildRequest)response.getFirstClientItem();
        // A working copy is taken because the result is changed and saved next, while the fetched
        // item itself is only read.
        IBuildResult result = (IBuildResult)fetchCurrent(request.getBuildResult()).getWorkingCopy();
        setBuildState(result, BuildState.IN_PROGRESS);        
        save(result);
        // The result is fetched again after the save, so the state id given to makeBuildIncomplete
        // is current.
        result = (IBuildResult) fetchCurrent(result);
        // PROPERTIES_COMPLETE is asked for, which is why the returned result must report
        // isComplete() below.
        response = getRequestService().makeBuildIncomplete(result,IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(incompleteBuildResult);
        assertEquals(BuildState.INCOMPLETE,incompleteBuildResult.getState());
        assertFalse(result.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
        assertTrue(incompleteBuildResult.isComplete());
	}
	
	// test that making a personal build result incomplete throws
	// an exception when the user has no process permissions
    public void testMakePersonalBuildIncompleteNoProcessPermissions() throws Exception {
        
        // The setup matches the test above, so the result reaches IN_PROGRESS before the process
        // is changed; the setup calls are not affected by the customized process.
        String queryParams = getTestName();
        IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 3);
        buildDef = associateProcessArea(buildDef, getProcessArea());
        createBuildEngine(buildDef, queryParams, true, true);
        IItemsResponse response = getRequestService().requestBuild(buildDef,null,null,true,true);
        IBuildRequest request = (IBuildRequest)response.getFirstClientItem();
        IBuildResult result = (IBuildResult)fetchCurrent(request.getBuildResult()).getWorkingCopy();
        setBuildState(result, BuildState.IN_PROGRESS);        
        save(result);
        result = (IBuildResult) fetchCurrent(result);
        
        // customize the process to deny abandoning the build
        String processFile = "testdata/process/" + getName() + ".xml";
        String processData = getFileContents(processFile);
        // The process is customized only after the setup saves, so only the makeBuildIncomplete
        // call below meets the denial.
        customizeProcess(getProcessArea(), processData);
        
        try {
            getRequestService().makeBuildIncomplete(result,IBuildResult.PROPERTIES_COMPLETE);
            // Reached only if the service did not reject the call, which fails the test.
            fail();
        } catch (TeamOperationCanceledException e) {
            // The denial must name the "Abandon Build" operation.
            assertIsPermissionDeniedException(e, "Abandon Build");
        }

        // Fetching again proves that the denied call left the stored state at IN_PROGRESS.
        result = (IBuildResult)fetchCurrent(result);
        assertEquals(BuildState.IN_PROGRESS, result.getState());
        
    }


	/**
	 * A null engine handle must be rejected with an IllegalArgumentException that names the
	 * buildEngineHandle parameter.
	 */
	public void testGetNextRequestNullEngine() throws Exception {
		try {
			getRequestService().getNextRequest(null, IBuildRequest.PROPERTIES_REQUIRED);
			fail();
		} catch (IllegalArgumentException e) {
			assertNotNullValidated(e, "buildEngineHandle"); //$NON-NLS-1$
		}
	}

	public void testGetNextRequestNullElementsInProperties() throws Exception {
		try {
			// The null sits at index 1, the index the assertion below expects the error to report.
			String [] properties = new String [] {IBuildRequest.PROPERTY_HANDLER, null };
			// A new in-memory engine item is passed, so the properties array is the only bad
			// argument.
			getRequestService().getNextRequest((IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItem(), properties);
			fail();
		} catch (IllegalArgumentException e) {
			assertNotNullElementsValidated(e, "properties", 1); //$NON-NLS-1$
		}
	}

	public void testGetNextRequestNoReadAccess() throws Exception {
		// The engine is made with no build definition. The Callable lets checkNoReadAccess run the
		// call under its own conditions, with the boolean passed to it as the test shows.
		final IBuildEngine buildEngine = createBuildEngine(null, getTestName(), false, true);
		checkNoReadAccess(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return getRequestService().getNextRequest(buildEngine, null);
			}
		}, true);
	}

	public void testGetNextRequestNoneExist() throws Exception {
		String queryParams = getTestName();
		IBuildEngine engine = createBuildEngine(null, queryParams, true, true);

		// The contact time is captured before the call, so the change can be measured afterwards.
		long lastContact = getBuildService().getLastContactTime(engine).getTime();
		
		IItemsResponse response = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_REQUIRED);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		// When no request is waiting, the call still succeeds and returns an empty item array.
		assertEquals(0, response.getClientItems().length);

		// A strict greater-than test: the service must record contact from the engine even when it
		// hands out nothing.
		assertTrue("Service last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}

	public void testGetNextRequestNoneExistForEngine() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		// A configured engine exists, so the request is queued for a definition that an engine
		// does serve, just not the one that asks.
		createBuildEngine(buildDef, queryParams, true, true);

		// A build engine that isn't configured for any build definition
		IBuildEngine notConfiguredEngine = createBuildEngine(null, "DoesNotSupportAnyBuildDefinitions", true, true); //$NON-NLS-1$

		// Save off once to get the lastContactTime...
		long lastContact = getBuildService().getLastContactTime(notConfiguredEngine).getTime();
		
		// The last flag is false, so this request is of the regular kind.
		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());
		
		IItemsResponse nextResponse = getRequestService().getNextRequest(notConfiguredEngine, IBuildRequest.PROPERTIES_REQUIRED);
		// The engine with no definition gets nothing back, even though a request is waiting for
		// another engine.
		assertNull(nextResponse.getFirstClientItem());
		
		// The last contact should have been updated even though no request was handed out.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(notConfiguredEngine).getTime() > lastContact);
	}

	// Test that an engine filtered for personal builds gets no non-personal build request
	public void testGetNextRequestNoneExistForEnginePersonal() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		// The engine returned by filterForPersonalBuilds replaces the local one, and that copy is
		// the one passed to getNextRequest below.
		engine = filterForPersonalBuilds(engine,true);

		// Save off once to get the lastContactTime...
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		// non-personal build request
		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true,false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());

		// attempt to get the next request
		IItemsResponse nextResponse = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_REQUIRED);
		// The only waiting request has its last flag false, so the engine filtered with true
		// receives nothing.
		assertNull(nextResponse.getFirstClientItem());

		// The last contact should have been updated.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}


	// Test request of normal builds with the configured engine
	public void testGetNextRequestForEnginePropertiesComplete() throws Exception {
		// Base case: one engine, one regular request, and the full property set asked for.
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());

		// Asking for PROPERTIES_COMPLETE is what makes isComplete() true on the returned request.
		IItemsResponse response = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_COMPLETE);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		request = (IBuildRequest) response.getFirstClientItem();
		assertNotNull(request);
		// Handing the request out marks it processed; before the call it was not.
		assertTrue(request.isProcessed());
		assertNotNull(request.getHandler());
		// Engine and handler are compared by UUID value, because they are separate item objects.
		assertEquals(engine.getItemId().getUuidValue(), request.getHandler().getItemId().getUuidValue());
		assertNotNull(request.getHandlingContributor());
		assertTrue(request.isComplete());
		
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertNotNull(result);
		// Claiming a request leaves its result NOT_STARTED; the engine has not begun building yet.
		assertEquals(BuildState.NOT_STARTED, result.getState());

		// Start time not set until processBuildStarted. Default is +eternity
		assertEquals(Long.MAX_VALUE, result.getBuildStartTime());
		
		// The last contact should have been updated.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}

	// Test that an engine filtered for personal builds gets the personal build request
	public void testGetNextRequestForEnginePersonal() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		// The returned engine is not kept; the later calls use the engine from createBuildEngine,
		// and the handler check compares that engine's item id.
		filterForPersonalBuilds(engine,true);
		
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		// make a regular and a personal build request
		IBuildRequest regularBuildRequest = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true,false).getFirstClientItem();
		assertNotNull(regularBuildRequest);
		IBuildRequest personalBuildRequest = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true,true).getFirstClientItem();
		assertNotNull(personalBuildRequest);
		assertFalse(personalBuildRequest.isProcessed());

		// get the next request
		IItemsResponse response = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_COMPLETE);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		assertNotNull(request);
		assertTrue(request.isProcessed());
		assertNotNull(request.getHandler());
		// The handed-out request is the one made with the last flag true, not the earlier regular
		// request.
		assertEquals(personalBuildRequest.getItemId().getUuidValue(), request.getItemId().getUuidValue());
		assertEquals(engine.getItemId().getUuidValue(), request.getHandler().getItemId().getUuidValue());
		assertNotNull(request.getHandlingContributor());
		assertTrue(request.isComplete());
		
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertNotNull(result);
		assertEquals(BuildState.NOT_STARTED, result.getState());

		// Start time not set until processBuildStarted. Default is +eternity
		assertEquals(Long.MAX_VALUE, result.getBuildStartTime());
		
		// The last contact should have been updated.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}

	// Test request of a normal build for an engine configured only for non-personal builds
	public void testGetNextRequestForEngineNonPersonal() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		// Filtered with false, the engine is expected to take only requests made with the last
		// flag false.
		filterForPersonalBuilds(engine,false);
		
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		// The personal request is queued first this time, reversing the order of the previous
		// test.
		IBuildRequest personalBuildRequest = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true,true).getFirstClientItem();
		assertNotNull(personalBuildRequest);
		IBuildRequest nonPersonalBuildRequest = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(nonPersonalBuildRequest);
		assertFalse(nonPersonalBuildRequest.isProcessed());

		IItemsResponse response = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_COMPLETE);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		assertNotNull(request);
		assertTrue(request.isProcessed());
		assertNotNull(request.getHandler());
		// The request made second, with the last flag false, is returned, so the filter rather
		// than queue order decides.
		assertEquals(nonPersonalBuildRequest.getItemId().getUuidValue(), request.getItemId().getUuidValue());
		assertEquals(engine.getItemId().getUuidValue(), request.getHandler().getItemId().getUuidValue());
		assertNotNull(request.getHandlingContributor());
		assertTrue(request.isComplete());
		
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertNotNull(result);
		assertEquals(BuildState.NOT_STARTED, result.getState());

		// Start time not set until processBuildStarted. Default is +eternity
		assertEquals(Long.MAX_VALUE, result.getBuildStartTime());
		
		// The last contact should have been updated.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}

	/**
	 * The process file loaded here denies the build lifecycle operation, so getNextRequest must
	 * fail without claiming the request.
	 */
	public void testGetNextRequestForEngineNoProcessPermissions() throws Exception {

		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());

		// customize the process to prevent building
		String processFile = "testdata/process/" + getName() + ".xml";
		String processData = getFileContents(processFile);
		// The customization comes after the request is queued, so the request exists and only
		// handing it out is blocked.
		customizeProcess(getProcessArea(), processData);
		
		try {
			getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_COMPLETE);
			fail();
		} catch (TeamOperationCanceledException e) {
			// The denial must name the "Control The Build Lifecycle" operation.
			assertIsPermissionDeniedException(e,"Control The Build Lifecycle");
		}
		request = (IBuildRequest) fetchCurrent(request);
		// The request is fetched again to prove that the denied call did not mark it processed.
		assertFalse(request.isProcessed());
		
		// Last unchanged...
		assertEquals("Last contact should not have been updated.", lastContact, getBuildService().getLastContactTime(engine).getTime());
	}

	/**
	 * Asks for only two properties, to check that the request handed out is partial yet still
	 * claimed.
	 */
	public void testGetNextRequestForEnginePropertiesPartial() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		
		long lastContact = getBuildService().getLastContactTime(engine).getTime();

		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());

		// With only PROPERTY_BUILD_ACTION and PROPERTY_BUILD_RESULT asked for, isComplete() must
		// be false while PropertyHelper confirms that both are set.
		String [] properties = new String [] { IBuildRequest.PROPERTY_BUILD_ACTION, IBuildRequest.PROPERTY_BUILD_RESULT };
		IItemsResponse response = getRequestService().getNextRequest(engine, properties);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		request = (IBuildRequest) response.getFirstClientItem();
		assertNotNull(request);
		assertTrue(request.isProcessed());
		assertNotNull(request.getHandler());
		assertEquals(engine.getItemId().getUuidValue(), request.getHandler().getItemId().getUuidValue());
		assertNotNull(request.getHandlingContributor());
		// A partial fetch is reported as incomplete, unlike the PROPERTIES_COMPLETE cases above.
		assertFalse(request.isComplete());
		assertTrue(PropertyHelper.arePropertiesSet(properties, request));
		
		// PROPERTY_BUILD_RESULT was among the requested properties, so the result handle is there
		// to fetch.
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertNotNull(result);
		assertEquals(BuildState.NOT_STARTED, result.getState());

		// Start time not set until processBuildStarted. Default is +eternity
		assertEquals(Long.MAX_VALUE, result.getBuildStartTime());
		
		// The last contact should have been updated.
		assertTrue("Last contact should have been updated.", getBuildService().getLastContactTime(engine).getTime() > lastContact);
	}

	/**
	 * Three engines serve the same definition; the request goes to the engine that asks, whichever
	 * other engines are also active.
	 */
	public void testGetNextRequestForMultipleActiveEngines() throws Exception {
		String queryParams = getTestName();
		IBuildDefinition buildDef = createBuildDefinition(queryParams, queryParams, 2);
		buildDef = associateProcessArea(buildDef, getProcessArea());
		IBuildEngine engine = createBuildEngine(buildDef, queryParams, true, true);
		// Additional Engines
		createBuildEngine(buildDef, queryParams + "_2", true, true); //$NON-NLS-1$
		createBuildEngine(buildDef, queryParams + "_3", true, true); //$NON-NLS-1$

		IBuildRequest request = (IBuildRequest)getRequestService().requestBuild(buildDef, null, null, true, false).getFirstClientItem();
		assertNotNull(request);
		assertFalse(request.isProcessed());

		IItemsResponse response = getRequestService().getNextRequest(engine, IBuildRequest.PROPERTIES_COMPLETE);
		assertNotNull(response);
		assertEquals(0, response.getOperationReport().getSeverity());
		assertEquals(1, response.getClientItems().length);
		request = (IBuildRequest) response.getFirstClientItem();
		assertNotNull(request);
		assertTrue(request.isProcessed());
		assertNotNull(request.getHandler());
		// The handler is the engine that called getNextRequest, not either of the other two.
		assertEquals(engine.getItemId().getUuidValue(), request.getHandler().getItemId().getUuidValue());
		assertNotNull(request.getHandlingContributor());
		
		IBuildResult result = (IBuildResult) fetchCurrent(request.getBuildResult());
		assertNotNull(result);
		assertEquals(BuildState.NOT_STARTED, result.getState());
	}

}
