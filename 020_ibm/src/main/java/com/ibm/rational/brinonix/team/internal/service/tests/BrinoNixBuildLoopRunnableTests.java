/*
 * Exercises BrinoNixBuildLoopRunnable against a live build service. Each test creates a BrinoNix
 * definition (sometimes with source control), an engine and one or more build requests, then runs
 * a MockBrinoNixBuildLoopRunnable once and inspects what the repository holds afterwards. Manual
 * requests come from requestBuild; scheduled ones come from requestScheduledBuild, which differs
 * only by a "scheduledBuild" property set to "true". Outcomes are read back through getBuildsFor
 * and getProcessedBuildsFor, and the latter keeps only results whose first request is marked
 * processed. Every test follows the same order: setup, requests, construction of the loop, a
 * single run(), then the checks.
 */
package com.ibm.rational.brinonix.team.internal.service.tests;

import com.ibm.rational.brinonix.team.internal.service.BrinoNixBuildLoopRunnable;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * "nls" silences warnings about non-externalized string literals, which this class uses freely for
 * ids, properties and expected labels.
 */
@SuppressWarnings("nls")
public class BrinoNixBuildLoopRunnableTests extends AbstractBrinoNixRunnableTests {
	
	public BrinoNixBuildLoopRunnableTests(String name) {
		super(name);
	}
	
	/**
	 * Answers the base class's needsProcess hook with true for every test here; the component
	 * tests below also call getProcessArea().
	 */
	protected boolean needsProcess() {
		return true;
	}

	/**
	 * A manual build request handled by a BrinoNix engine.
	 */
	public void testRunBuildWithBFEngine() throws Exception {
		// The test name serves as the id for both the definition and the engine, so each test's
		// artifacts carry their own name.
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		// run() reports whether any request was processed. True here, together with exactly one
		// processed result, shows that the single manual request was picked up.
		boolean anyProcessed = buildLoop.run();
		
		assertTrue(anyProcessed);
		
		// The request only holds a handle to its result, so fetchCurrent re-reads the result to
		// see what the loop wrote. IN_PROGRESS is the state expected after one pass, rather than a
		// completed state.
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * Same path as the manual case, but the request carries the scheduledBuild property and the
	 * definition has no source control. The expected outcome is identical to the manual one.
	 */
	public void testRunBuildWithBFEngineScheduledNoSCM() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * A scheduled build with SCM but no workspace is treated as a manual build.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoWorkspace() throws Exception {
		String id = getTestName();
		// The javadoc ties the (false, false) arguments to a definition that has source control
		// but no workspace, which the loop handles like a manual request.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, false, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * A scheduled build with SCM but no flow-targets isn't executed.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		// With (true, false), which the javadoc describes as having no flow targets, the scheduled
		// request must leave behind no build result at all.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		// assertNotFound on the result handle shows that the result item was never stored, which
		// matches the count of zero processed builds.
		assertNotFound(buildRequest.getBuildResult());
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * The corresponding manual build with SCM but no flow-targets is executed.
	 */
	public void testRunBuildWithBFEngineManualWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		// The setup is identical to the previous test except that requestBuild omits the
		// scheduledBuild property, and that alone flips the outcome to one processed build.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * There aren't any changes, so a scheduled build isn't executed.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoChanges() throws Exception {
		String id = getTestName();
		// The (true, true) arguments give the full source-control setup. No change set is created,
		// so the scheduled request is skipped.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		assertNotFound(buildRequest.getBuildResult());
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * Changes exist, so a scheduled build should be executed.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmSomeChanges() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		// This one change set in the shared workspace and component is the only difference from
		// the no-changes test, and it lets the scheduled build proceed.
		createChangeSet(fWorkspace, fComponent, "");
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * Shows how adding a component to the stream causes a scheduled build.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmComponentAdded() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IComponent component = createComponent(getProcessArea(), createTestArtifactId("component"));
		// Adding the new component to the stream alone makes the stream and the workspace differ,
		// and that difference counts as a change for the scheduled request.
		addComponent(fStream, component);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * Shows how a component only in the workspace (removed from the stream's view) causes a scheduled build.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmComponentRemoved() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IComponent component = createComponent(getProcessArea(), createTestArtifactId("component"));
		// This is the mirror of the previous test: the component goes into the workspace only, and
		// the resulting difference again triggers the build.
		addComponent(fWorkspace, component);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * A build request for a non-BrinoNix engine should be completed without performing
	 * the build.
	 */
	public void testRunBuildWithoutBFEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		// A non-BrinoNix engine for the same definition; the loop reports that nothing was
		// processed and still completes the request.
		IBuildEngine buildEngine = createBuildEngine(buildDefinition, getTestName(), false, true);
		
		// The request targets the BrinoNix definition, but the loop below runs as the non-BrinoNix
		// engine created above.
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		boolean anyProcessed = buildLoop.run();
		
		// Both a false return and a completed request are asserted. getBuildsFor returning zero
		// shows that no result was created at all, not merely that none was processed.
		assertFalse(anyProcessed);
		
		assertTrue(buildRequest.isComplete());
		assertEquals(0, getBuildsFor(buildDefinition).length);
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * A build request for some non-BrinoNix engine should be completed without performing
	 * the build.
	 */
	public void testRunBuildWithInvalidEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		// This engine has no definition and is the only potential handler of the request, while
		// the loop runs as a separate BrinoNix engine.
		IBuildEngine buildEngine = createBuildEngine(null, "notBFEngine", false, true);
		// The loop runs as this separate BrinoNix engine, while the request below names only
		// buildEngine as a potential handler.
		IBuildEngine bfBuildEngine = createBFEngine("bfEngine", buildDefinition);
		
		// The two-argument requestBuild places buildEngine in the potential handlers, so the
		// engine running the loop is not among them.
		IBuildRequest buildRequest = requestBuild(buildDefinition, buildEngine);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, bfBuildEngine);
		boolean anyProcessed = buildLoop.run();
		
		assertFalse(anyProcessed);
		
		assertTrue(buildRequest.isComplete());
		assertEquals(0, getBuildsFor(buildDefinition).length);
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * A build request being sent to a de-activated engine should be completed without performing
	 * the build.
	 */
	public void testRunBuildWithBFEngineInactive() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		// De-activate the build engine
		buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
		// The engine is changed through a working copy and saved before the loop is built; the
		// saved copy replaces the variable so the loop receives the inactive version.
		buildEngine.setActive(false);
		buildEngine = (IBuildEngine) save(buildEngine);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		boolean anyProcessed = buildLoop.run();
		
		assertFalse(anyProcessed);
		
		assertTrue(buildRequest.isComplete());
		assertEquals(0, getBuildsFor(buildDefinition).length);
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	public void disabledTestRunBuildWithManyBuildDefs() throws Exception {
		String id = getTestName();

		// t first holds the start time in milliseconds and becomes the elapsed time once it is
		// subtracted from the clock after the loop.
		long t = System.currentTimeMillis();
		ArrayList<IBuildDefinition> buildDefs = new ArrayList<IBuildDefinition>();
		for (int i = 0; i < 2150; ++i) {
			// A trace is written at i = 100, 200, …, 2100, which makes 21 messages; i = 0 is
			// skipped even though 0 % 100 is 0.
			if (i != 0 && i % 100 == 0) {
				trace("created " + i + " definitions");
			}
			buildDefs.add(createBFDefinition(id + i));
		}
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build definitions: " + t);

		// This overload binds one engine to all 2150 definitions, while only the first definition
		// gets a request.
		IBuildEngine buildEngine = createBFEngine(id, buildDefs);
		
		IBuildRequest buildRequest = requestBuild(buildDefs.get(0));

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		// Only definition 0 is checked, because the other 2149 definitions have no requests.
		assertEquals(1, getProcessedBuildsFor(buildDefs.get(0)).length);
	}

	public void disabledTestRunManyBuilds() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		long t = System.currentTimeMillis();
		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		// 2150 requests are made against a single definition, and the count of 2150 asserted below
		// expects every one of them to be processed in a single run().
		for (int i = 0; i < 2150; ++i) {
			if (i != 0 && i % 100 == 0) {
				trace("created " + i + " requests");
			}
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build requests: " + t);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		assertEquals(2150, getProcessedBuildsFor(buildDefinition).length);
	}
	
	public void testRunMultipleConcurrentBuild() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		// Three requests for the same definition are queued before the loop runs, so one pass has
		// to handle several at once.
		for (int i = 0; i < 3; ++i) {
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}
		
		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine);
		buildLoop.run();
		
		for (int i = 0; i < 3; ++i) {
			// Each result is re-read and its state is compared with NOT_STARTED by reference
			// through assertNotSame.
			IBuildResult result = (IBuildResult) fetchCurrent(requests.get(i).getBuildResult());
			// check we have all moved on from NOT_STARTED
			assertNotSame(BuildState.NOT_STARTED, result.getState());
		}
		// All three requests must be marked processed after the single pass.
		assertEquals(3, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * Tests that tag variables like "$B" are expanded in the label of the build result.
	 */
	public void testBuildTagExpansion() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		
		IBuildRequest buildRequest = requestBuild(buildDefinition);
		
		// Mock BrinoNix build has a non-expanded tag
		String tagVariable = "BUILD_$B";
		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(this, buildEngine, tagVariable);
		
		assertEquals(tagVariable, fBFBuild.getBuild().getTag());
		buildLoop.run();
		
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		// After run(), the label shows ExpandedVariableTag where the tag stands, so the literal
		// BUILD_$B must not survive into the result; the rest of the text comes from the mock.
		assertEquals("MOCK BRINONIX PROJECT (ExpandedVariableTag as MOCK USER) for ADMIN", result.getLabel());
	}

	private IBuildResult[] getBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		// The service returns every result of the definition with complete properties. Tests use
		// the length to count builds, including ones whose request was not processed.
		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		return teamBuildService.getBuildResultsForBuildDefinition(buildDefinition, IBuildResult.PROPERTIES_COMPLETE);
	}

	private IBuildResult[] getProcessedBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IBuildResult[] builds = getBuildsFor(buildDefinition);

		// filter on isProcessed
		List<IBuildResult> processedBuilds = new ArrayList<IBuildResult>();
		// Results are kept in the service's order. The array is sized exactly and is empty when
		// nothing was processed.
		for (IBuildResult build : builds) {
			if (getIsProcessed(build)) {
				processedBuilds.add(build);
			}
		}
		return processedBuilds.toArray(new IBuildResult[processedBuilds.size()]);
	}

	private boolean getIsProcessed(IBuildResult buildResult) throws TeamRepositoryException {
		// Only the first request of the result is consulted, so the result must have at least one
		// request or get(0) fails. fetchCurrent refreshes it so the processed flag is current.
		IBuildRequest request = (IBuildRequest) fetchCurrent((IBuildRequestHandle) buildResult.getBuildRequests().get(0));
		return request.isProcessed();
	}
	
	private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildEngine buildEngineHandle) throws TeamRepositoryException {
		// Unlike the one-argument form, this goes through requestBuild2 with explicit params, so
		// the test can choose which engine may handle the request.
		IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
		params.setBuildDefinition(buildDefinitionHandle);
		params.getPotentialHandlers().add(buildEngineHandle);
		
		IItemsResponse response = getTeamBuildRequestService().requestBuild2(params);
		// The first client item of the response is taken as the newly created request.
		return (IBuildRequest) response.getClientItems()[0];
	}
	
	private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		// The default request passes null for both the properties and the third argument; the two
		// flags match those of requestScheduledBuild.
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, null, null, true, false);
		return (IBuildRequest) response.getClientItems()[0];
	}
	
	private IBuildRequest requestScheduledBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		// The only difference from a manual request is this single property, "scheduledBuild" =
		// "true", which the tests above use to tell scheduled and manual requests apart.
		IBuildProperty[] props = new IBuildProperty[] { BuildItemFactory.createBuildProperty("scheduledBuild", "true") };
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, props, null, true, false);
		return (IBuildRequest) response.getClientItems()[0];
	}
	
}
