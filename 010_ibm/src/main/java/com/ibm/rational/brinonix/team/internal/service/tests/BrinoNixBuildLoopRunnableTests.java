/*
 * Tests BrinoNixBuildLoopRunnable against a repository prepared by the base class. Each test
 * creates a build definition and an engine, queues one or more build requests, calls run() once on
 * a MockBrinoNixBuildLoopRunnable, and then reads back what the repository recorded. Three probes
 * judge the outcome: the state of the request's build result, how many of the definition's results
 * have a processed first request, and how many log contributions a result holds. The private
 * request helpers differ in two ways: one restricts the request to a single engine, and one adds
 * the scheduledBuild property, which the SCM cases use to contrast scheduled requests with manual
 * ones.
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
import com.ibm.team.scm.service.tests.setup.SCMHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test cases for one pass of the build loop. The expected outcomes fall into three groups: the
 * request is accepted and left IN_PROGRESS with one processed result, a scheduled request is
 * rejected and leaves no result, or the engine does not take the request and nothing is recorded.
 */
public class BrinoNixBuildLoopRunnableTests extends AbstractBrinoNixRunnableTests {

	public BrinoNixBuildLoopRunnableTests(String name) {
		super(name);
	}

	/**
	 * Returns true to the base-class hook, so the fixture provides the process area. The SCM tests
	 * rely on getProcessArea() when they create components.
	 */
	protected boolean needsProcess() {
		return true;
	}

	/**
	 * Baseline case: a manual request for a definition without SCM is picked up, its result ends
	 * IN_PROGRESS with no log contributions, and it counts as the one processed build.
	 */
	public void testRunBuildWithBFEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * Same expectations as the manual baseline, which shows that the scheduledBuild property alone
	 * does not cause a rejection when the definition has no SCM part.
	 */
	public void testRunBuildWithBFEngineScheduledNoSCM() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * With the flag pair (false, false), the scheduled request is still accepted, unlike the
	 * (true, false) and (true, true) pairs without changes further down.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoWorkspace() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, false, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * The flag pair (true, false) together with a scheduled request is the combination the loop
	 * rejects here. The processed count of 0 confirms that no result exists for the definition.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		assertNotFound(buildRequest.getBuildResult());// when scheduled
														// rejected, nothing is
														// recorded (except for
														// the build request)
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}
	/**
	 * Same definition flags as the scheduled case above, but this is a manual request, so the
	 * build is accepted. Only the scheduledBuild property decides between rejection and acceptance
	 * here.
	 */
	public void testRunBuildWithBFEngineManualWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * With the flag pair (true, true) and no change made to the workspace, the scheduled request
	 * is rejected just as in the no-flow-targets case.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmNoChanges() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		assertNotFound(buildRequest.getBuildResult());// when scheduled
														// rejected, nothing is
														// recorded (except for
														// the build request)
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * Same setup as the no-changes case except for the change set created below. That single
	 * difference turns the scheduled request from rejected into accepted.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmSomeChanges() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		// The change set must exist before the engine is created and the request is queued, so
		// that the loop sees it when it compares the workspace with the stream.
		SCMHelper.createChangeSet(fScmService, fWorkspace, fComponent);// make a
																		// change
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * A component present in the stream but not in the workspace counts as a difference, so this
	 * scheduled request is accepted.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmComponentAdded() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IComponent component = SCMHelper.createComponent(fScmService, getProcessArea());
		// The component is added to fStream only. Adding it to fWorkspace instead is the mirror
		// case tested next.
		SCMHelper.addComponent(fScmService, fStream, component);// add component
																// to stream
																// (but not
																// workspace)
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * The mirror of the component-added case: a component in the workspace but not in the stream
	 * is also a difference, so the scheduled request is accepted.
	 */
	public void testRunBuildWithBFEngineScheduledWithScmComponentRemoved() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);
		IComponent component = SCMHelper.createComponent(fScmService, getProcessArea());
		SCMHelper.addComponent(fScmService, fWorkspace, component);// add
																	// component
																	// to
																	// workspace
																	// (but not
																	// stream)
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithoutBFEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		// This engine comes from the generic createBuildEngine rather than createBFEngine. The
		// loop still completes the request but records no build result for the definition.
		IBuildEngine buildEngine = createBuildEngine(buildDefinition, getTestName(), false, true);// not BFEngine
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		assertTrue(buildRequest.isComplete());
		// Counts every result for the definition, processed or not, so a value of 0 means no
		// result was created at all.
		assertEquals(0, getBuildsFor(buildDefinition).length);// not recorded
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	public void testRunBuildWithInvalidEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		// The engine is built with a null definition and the name "notBFEngine". Only this engine
		// is named as the request's handler below.
		IBuildEngine buildEngine = createBuildEngine(null, "notBFEngine", false, true);// not BFEngine
		IBuildEngine bfBuildEngine = createBFEngine("bfEngine", buildDefinition);// not requested
		// Uses the two-argument helper, so the request's potential handlers contain only the
		// non-BF engine. The loop run below uses bfBuildEngine, which is not among them.
		IBuildRequest buildRequest = requestBuild(buildDefinition, buildEngine);// request for "notBFEngine" only

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(bfBuildEngine);
		buildLoop.run();

		assertTrue(buildRequest.isComplete());
		assertEquals(0, getBuildsFor(buildDefinition).length);// not recorded
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	/**
	 * An engine that is saved as inactive before the loop runs does not record a build, although
	 * the request still ends up complete.
	 */
	public void testRunBuildWithBFEngineInactive() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		// The engine is changed through a working copy and saved. The saved copy, not the
		// original, is handed to the loop so that it sees active == false.
		buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
		buildEngine.setActive(false);
		buildEngine = (IBuildEngine) save(buildEngine);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		assertTrue(buildRequest.isComplete());
		assertEquals(0, getBuildsFor(buildDefinition).length);// not recorded
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	public void disabledTestRunBuildWithManyBuildDefs() throws Exception {
		String id = getTestName();
		// t holds the start time here and is replaced by the elapsed milliseconds after the loop.
		long t = System.currentTimeMillis();
		//create a ton of build definitions
		ArrayList<IBuildDefinition> buildDefs = new ArrayList<IBuildDefinition>();
		// 21 * 100 + 50 = 2150 definitions. A trace line is written at i = 100, 200, …, 2100,
		// which is 21 messages, and the i != 0 check suppresses one at the start.
		for (int i = 0; i < 21 * 100 + 50; i++) {
			if (i != 0 && i % 100 == 0) trace("created " + i + " definitions");
			buildDefs.add(createBFDefinition(id + i)); 
		}
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build definitions: " + t);
		// One engine is created for the whole list of definitions, but only the first definition
		// gets a request, so only its result is checked.
		IBuildEngine buildEngine = createBFEngine(id, buildDefs);
		IBuildRequest buildRequest = requestBuild(buildDefs.get(0));

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefs.get(0)).length);
	}

	/**
	 * Queues 2150 requests on a single definition and expects one loop pass to process all of
	 * them.
	 */
	public void disabledTestRunManyBuilds() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		long t = System.currentTimeMillis();
		//create a ton of build requests
		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		for (int i = 0; i < 21 * 100 + 50; i++) {
			if (i != 0 && i % 100 == 0) trace("created " + i + " requests");
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build requests: " + t);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		// The expected count repeats the loop bound, 2150, so both numbers must be changed
		// together.
		assertEquals(21 * 100 + 50, getProcessedBuildsFor(buildDefinition).length);
	}
	
	/**
	 * Three requests are queued on one definition before a single run() call, and all three must
	 * be picked up in that pass.
	 */
	public void testRunMultipleConcurrentBuild() throws Exception  {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		for (int i = 0; i < 3; i++) {
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}
		
		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();
		
		for (int i = 0; i < 3; i++) {
			IBuildResult result = (IBuildResult) fetchCurrent(requests.get(i).getBuildResult());
			// NOT_STARTED is an enum constant, so this identity check means each result has left
			// the NOT_STARTED state.
			assertNotSame(BuildState.NOT_STARTED, result.getState());
		}
		assertEquals(3, getProcessedBuildsFor(buildDefinition).length);		
	}
	/**
	 * The mock is given a tag containing a variable, and the test checks that the build label
	 * records the expanded form.
	 */
	public void testBuildTagExpansion()throws Exception{
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);
		IBuildRequest buildRequest = requestBuild(buildDefinition);
		String tagVariable = "BUILD_$B";
		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine, tagVariable);
		// Checked before run(): at this point the build's tag is still the unexpanded "BUILD_$B".
		// fBFBuild is a base-class field that this mock constructor must have populated.
		assertEquals(tagVariable,fBFBuild.getBuild().getTag());
		
		buildLoop.run();
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		// The expected label is the fixed text the mock produces, with "ExpandedVariableTag" in
		// place of the raw tag.
		assertEquals("MOCK BRINONIX PROJECT (ExpandedVariableTag as MOCK USER) for ADMIN", result.getLabel());
	}
	
	/**
	 * Fetches every build result for the definition with complete properties, whatever the state
	 * of its request.
	 */
	private IBuildResult[] getBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		return teamBuildService.getBuildResultsForBuildDefinition(buildDefinition, IBuildResult.PROPERTIES_COMPLETE);
	}

	/**
	 * Filters getBuildsFor down to the results whose request is marked processed. Rejected or
	 * unhandled requests therefore yield an empty array rather than an error.
	 */
	private IBuildResult[] getProcessedBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IBuildResult[] builds = getBuildsFor(buildDefinition);
		List<IBuildResult> processedBuilds = new ArrayList<IBuildResult>();
		for (IBuildResult build : builds) {
			if (getIsProcessed(build))
				processedBuilds.add(build);
		}
		return (IBuildResult[]) processedBuilds.toArray(new IBuildResult[processedBuilds.size()]);
	}

	private boolean getIsProcessed(IBuildResult buildResult) throws TeamRepositoryException {
		// Looks only at the first build request of the result and fetches its current state, since
		// the handle on the result may refer to an older copy. A result with no requests would
		// fail here.
		IBuildRequest request = (IBuildRequest) fetchCurrent((IBuildRequestHandle) buildResult.getBuildRequests().get(0));
		return request.isProcessed();
	}

	/**
	 * Restricts the request to a single engine by adding it as the only potential handler. The
	 * request is returned as the first client item of the response.
	 */
	private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildEngine buildEngineHandle) throws TeamRepositoryException {
		IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
		params.setBuildDefinition(buildDefinitionHandle);
		params.getPotentialHandlers().add(buildEngineHandle);
		IItemsResponse response = getTeamBuildRequestService().requestBuild2(params);
		return (IBuildRequest) response.getClientItems()[0];
	}

	/**
	 * Queues a plain manual request with no build properties. The returned request is the first
	 * client item of the response.
	 */
	private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, null, null, true, false);
		return (IBuildRequest) response.getClientItems()[0];
	}

	/**
	 * Identical to the plain request except that it adds the build property scheduledBuild=true.
	 * In the SCM tests, this property is what allows the loop to reject the request.
	 */
	private IBuildRequest requestScheduledBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IBuildProperty[] props = new IBuildProperty[] { BuildItemFactory.createBuildProperty("scheduledBuild", "true") };
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, props, null, true, false);
		return (IBuildRequest) response.getClientItems()[0];
	}

}
