/*
 * Exercises the build loop runnable against a repository. Each case creates a build definition and
 * an engine, files one or more build requests, runs the loop once, and then reads back the result
 * state, the processed flag of its requests and the log contributions. Cases vary the request kind
 * (plain, or carrying the scheduledBuild property), the SCM setup of the definition, the engine
 * kind and the engine's active flag. The private helpers at the bottom list the results for a
 * definition and keep those whose first request is marked processed, so each count assertion
 * depends on both the result query and a fetch of one request per result.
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
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.service.tests.setup.SCMHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
public class BrinoNixBuildLoopRunnableTests extends AbstractBrinoNixRunnableTests {
	
	public BrinoNixBuildLoopRunnableTests(String name) {
		super(name);
	}

	/**
	 * Hook overridden for the inherited setup; every case in this class answers true.
	 */
	protected boolean needsProcess() {
		return true;
	}

	/**
	 * Baseline case: a plain request on a BF engine bound to the definition is taken once, leaves
	 * the result IN_PROGRESS and adds no log contributions.
	 */
	public void testRunBuildWithBFEngine() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		// run() is called directly on the test thread, so every assertion below sees what that
		// single pass left behind.
		buildLoop.run();

		// Re-fetch the result through its handle, because the request object was read before the
		// loop ran.
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineScheduledNoSCM() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		// The same as the baseline, but with the scheduledBuild property; with no SCM on the
		// definition, the scheduled request is still processed.
		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineScheduledWithScmNoWorkspace() throws Exception {
		String id = getTestName();
		// The two flags here differ from the later SCM cases, and the test name ties this pairing
		// to having no workspace; the scheduled request is still processed.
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

	public void testRunBuildWithBFEngineScheduledWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		// This flag pairing is named for missing flow targets; unlike the case before, the
		// scheduled request is dropped.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		// with missing targets in scheduled cycles, the build loop just skips this definition and sees nothing - no build logged
		assertNotFound(buildRequest.getBuildResult());

		// Zero holds because no result exists at all, so there is nothing for the processed filter
		// to keep.
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	public void testRunBuildWithBFEngineManualWithScmNoFlowTargets() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, false);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		// Same definition setup as the case before, but with a plain request, so the skip seen for
		// the scheduled request does not occur.
		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
		// with missing flow targets in non-scheduled cycles, the build is still processed
		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineScheduledWithScmNoChanges() throws Exception {
		String id = getTestName();
		// The (true, true) setup is shared by the remaining SCM cases; with no change made after
		// setup, the scheduled request is skipped.
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		// with no new changes in scheduled cycles, the build loop just skips this definition and sees nothing - no build logged
		assertNotFound(buildRequest.getBuildResult());

		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
	}

	public void testRunBuildWithBFEngineScheduledWithScmSomeChanges() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);

		// make some SCM changes
		SCMHelper.createChangeSet(fScmService, fWorkspace, fComponent);

		// The change set is created before the engine and the request, so the scheduled request
		// finds something new and is processed.
		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineScheduledWithScmComponentAdded() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);

		// add a component to the stream
		IComponent component = SCMHelper.createComponent(fScmService, getProcessArea());
		// The component goes into the stream only, so the stream and the workspace now differ, and
		// the scheduled request is processed.
		SCMHelper.addComponent(fScmService, fStream, component);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestScheduledBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineScheduledWithScmComponentRemoved() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinitionWithSCM(id, true, true);

		// add a component to the build workspace only
		IComponent component = SCMHelper.createComponent(fScmService, getProcessArea());
		// Here only the workspace gains the component, the reverse of the case before; that
		// difference also leads to processing.
		SCMHelper.addComponent(fScmService, fWorkspace, component);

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

		// create NON-BF build engine bound to the definition
		IBuildEngine buildEngine = createBuildEngine(buildDefinition, getTestName(), false, true);

		IBuildRequest buildRequest = requestBuild(buildDefinition);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		// the BF build loop does not pick up this build; its state remains NOT_STARTED
		assertEquals(BuildState.NOT_STARTED, result.getState());
		// getBuildsFor counts every result, so 1 here against 0 processed below shows that the
		// request exists but was left untouched.
		assertEquals(1, getBuildsFor(buildDefinition).length);

		// the build exists but its request is not processed
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	public void testRunBuildWithBFEngineInactive() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestBuild(buildDefinition);

		// make engine inactive
		buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
		buildEngine.setActive(false);
		// Keep the value that save returns and pass it to the runnable, so the loop gets the
		// engine with active set to false rather than the earlier copy.
		buildEngine = (IBuildEngine) save(buildEngine);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		// An inactive engine takes no request: the result stays NOT_STARTED and nothing is
		// processed.
		assertEquals(BuildState.NOT_STARTED, result.getState());
		assertEquals(0, getProcessedBuildsFor(buildDefinition).length);
		assertEquals(0, getLogContributions(result).length);
	}

	/**
	 * The name lacks the test prefix the other cases use. It times the creation of 2150
	 * definitions bound to one engine and checks only that the first one is processed.
	 */
	public void disabledTestRunBuildWithManyBuildDefs() throws Exception {
		String id = getTestName();

		// create many definitions
		long t = System.currentTimeMillis();
		ArrayList<IBuildDefinition> buildDefs = new ArrayList<IBuildDefinition>();
		for (int i = 0; i < 2150; i++) {
			// Trace once every 100 definitions after the first: i = 100, 200, ..., 2100 gives 21
			// messages over 2150 iterations.
			if (i != 0 && i % 100 == 0)
				trace("created " + i + " definitions");
			buildDefs.add(createBFDefinition(id + i));
		}
		// t now holds the elapsed milliseconds: the start time subtracted from the current time.
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build definitions: " + t);

		IBuildEngine buildEngine = createBFEngine(id, buildDefs);

		// request build of the first definition
		IBuildRequest buildRequest = requestBuild(buildDefs.get(0));

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		assertEquals(BuildState.IN_PROGRESS, result.getState());
		assertEquals(1, getProcessedBuildsFor(buildDefs.get(0)).length);
	}

	/**
	 * The same naming pattern as above: 2150 requests on one definition, all of which a single run
	 * must process.
	 */
	public void disabledTestRunManyBuilds() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		// create many builds
		long t = System.currentTimeMillis();
		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		for (int i = 0; i < 2150; i++) {
			if (i != 0 && i % 100 == 0)
				trace("created " + i + " requests");
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}
		t = System.currentTimeMillis() - t;
		trace("time to create 2150 build requests: " + t);

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		// Every one of the 2150 requests filed above must be marked processed after one pass.
		assertEquals(2150, getProcessedBuildsFor(buildDefinition).length);
	}

	public void testRunMultipleConcurrentBuild() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		ArrayList<IBuildRequest> requests = new ArrayList<IBuildRequest>();
		// Three requests are queued before the loop runs, so one pass has to take more than one
		// request for the same definition.
		for (int i = 0; i < 3; i++) {
			IBuildRequest buildRequest = requestBuild(buildDefinition);
			requests.add(buildRequest);
		}

		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine);
		buildLoop.run();

		for (int i = 0; i < 3; i++) {
			IBuildResult result = (IBuildResult) fetchCurrent(requests.get(i).getBuildResult());
			// assertNotSame compares references, and enum constants are single instances, so this
			// fails only when the state is NOT_STARTED; IN_PROGRESS is not required.
			assertNotSame(BuildState.NOT_STARTED, result.getState());
		}
		assertEquals(3, getProcessedBuildsFor(buildDefinition).length);
	}

	public void testBuildTagExpansion() throws Exception {
		String id = getTestName();
		IBuildDefinition buildDefinition = createBFDefinition(id);

		IBuildEngine buildEngine = createBFEngine(id, buildDefinition);

		IBuildRequest buildRequest = requestBuild(buildDefinition);

		// The $B stays literal in the tag given to the runnable; the assertion before run confirms
		// it is still unexpanded.
		String tagVariable = "BUILD_$B";
		BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(buildEngine, tagVariable); // set tag variable

		// ensure that the build tag is unexpanded before the run
		assertEquals(tagVariable, fBFBuild.getBuild().getTag());

		buildLoop.run();

		// The label is compared to one fixed string, so any change in how the tag or the label is
		// built shows up here.
		IBuildResult result = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());

		// label expected from the mock Build Forge setup
		assertEquals("MOCK BRINONIX PROJECT (ExpandedVariableTag as MOCK USER) for ADMIN", result.getLabel());
	}

	/**
	 * Lists all results of the definition with complete properties, processed or not.
	 */
	private IBuildResult[] getBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		return teamBuildService.getBuildResultsForBuildDefinition(buildDefinition, IBuildResult.PROPERTIES_COMPLETE);
	}

	/**
	 * Keeps only results whose first request is marked processed; for three processed requests the
	 * array has length 3, and a definition with no results gives an empty array.
	 */
	private IBuildResult[] getProcessedBuildsFor(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IBuildResult[] builds = getBuildsFor(buildDefinition);
		List<IBuildResult> processedBuilds = new ArrayList<IBuildResult>();
		for (IBuildResult build : builds)
			if (getIsProcessed(build))
				processedBuilds.add(build);
		return processedBuilds.toArray(new IBuildResult[processedBuilds.size()]);
	}

	private boolean getIsProcessed(IBuildResult buildResult) throws TeamRepositoryException {
		// Only the first request linked to the result is checked, and it is fetched again so its
		// processed flag reflects the loop's update.
		IBuildRequest request = (IBuildRequest) fetchCurrent((IBuildRequestHandle) buildResult.getBuildRequests().get(0));
		return request.isProcessed();
	}

	private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, null, null, true, false);
		// The first client item of the response is the new request; the tests later follow its
		// build result handle.
		return (IBuildRequest) response.getClientItems()[0];
	}

	private IBuildRequest requestScheduledBuild(IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException {
		// Setting scheduledBuild to true is the only difference from requestBuild, and it is what
		// lets the loop skip a definition when it finds nothing new.
		IBuildProperty[] props = new IBuildProperty[] { BuildItemFactory.createBuildProperty("scheduledBuild", "true") }; //$NON-NLS-1$ //$NON-NLS-2$
		IItemsResponse response = getTeamBuildRequestService().requestBuild(buildDefinition, props, null, true, false);
		return (IBuildRequest) response.getClientItems()[0];
	}
}
