/*
 * Exercises the RTC service class against a live build repository, with one test per RTC
 * operation. Most tests follow the same path: create a definition and a matching engine through
 * base-class helpers, request a build through the request service, and then either run the mock
 * build loop synchronously or claim and start the request by hand. The test then calls a single
 * RTC method and checks its effect by reading back through the team build, internal build or
 * content services. Items are re-fetched with fetchCurrent or fetchItem before assertions, so the
 * checks see repository state rather than the local copies held before the call.
 */
package com.ibm.rational.brinonix.team.internal.service.tests;

import com.brinonix.services.client.dbo.User;
import com.ibm.rational.brinonix.team.internal.service.BrinoNixBuildLoopRunnable;
import com.ibm.rational.brinonix.team.internal.service.BrinoNixConnection;
import com.ibm.rational.brinonix.team.internal.service.BrinoNixDataManager;
import com.ibm.rational.brinonix.team.internal.service.RTC;
import com.ibm.rational.connector.brinonix.common.builddefinition.BrinoNixConfigurationData;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.PasswordHelper;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.mockito.Mockito;

/**
 * Tests for RTC run against a repository. fRTC, fBFBuild and the service fields are inherited from
 * AbstractBrinoNixRunnableTests. Each test builds its own definition and engines, named after
 * the test.
 */
public class RTCTests extends AbstractBrinoNixRunnableTests {

    /**
     * Hands the test name to the base class; every test later reads it back through getTestName()
     * as the id for the items it creates.
     */
    public RTCTests(String name){
        super(name);
    }

    /**
     * Only delegates to the base class, so any setup specific to these tests would have to follow
     * the super call.
     */
    @Override
    public void setUp() throws Exception {
    	super.setUp();
    }

    /**
     * The unchecked warning comes from casting the raw list returned by
     * getAllBrinoNixEngineHandles to a typed list.
     */
    @SuppressWarnings("unchecked")
    public void testGetAllBrinoNixEngineHandles() throws Exception {
    	// Three engines share one definition, so the count checks how many engines are returned,
    	// not how many definitions there are.
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine("engine1", buildDefinition);
    	this.createBFEngine("engine2", buildDefinition);
    	this.createBFEngine("engine3", buildDefinition);
    	// The false flag is passed through unchanged, and the expected size of exactly 3 holds
    	// only if no other engine counted by this call exists in the repository at that point.
    	List<IBuildEngineHandle> handles = (List<IBuildEngineHandle>) this.fRTC.getAllBrinoNixEngineHandles(false);
    	assertEquals(3, handles.size());
    }

    /**
     * Round-trips an engine through fRTC.fetchItem using only its handle, then compares item ids,
     * which identify the same repository item whichever copy is held.
     */
    public void testGetBuildEngine() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IBuildEngineHandle engineHandle = (IBuildEngineHandle) engine.getItemHandle();

    	// PROPERTIES_COMPLETE asks for the full item; the cast to IBuildEngine assumes the handle
    	// resolves to an engine.
    	IBuildEngine rtcEngine = (IBuildEngine) this.fRTC.fetchItem(engineHandle, IBuildEngine.PROPERTIES_COMPLETE);
    	assertEquals(rtcEngine.getItemId(), engine.getItemId());
    }

    /**
     * Checks that after one loop pass the engine reports exactly one build in progress; the
     * unchecked cast mirrors the one in the engine-handles test.
     */
    @SuppressWarnings("unchecked")
    public void testGetInProgressBuilds() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);

    	// The last argument false makes this a regular request; testPersonalBuildFilterMatches
    	// passes true for the same slot to get a personal request.
    	this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);

    	// run() is called directly rather than on a thread, so the loop pass finishes before the
    	// query below is made.
    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	// The expected size of 1 ties the single request made above to a single in-progress result
    	// for this engine.
    	List<IBuildResultHandle> builds = (List<IBuildResultHandle>) this.fRTC.getInProgressBuilds((IBuildEngineHandle) engine.getItemHandle());
    	assertEquals(1, builds.size());
    }

    /**
     * Checks that the result produced by a loop pass maps back to the uuid of fBFBuild, the base
     * class's build object.
     */
    public void testGetBFBuildResultFromBuildResult() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	// The first client item of the response is taken as the new request; its result handle is
    	// used after the loop has run.
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	// The result is fetched from the request's handle after the loop pass, so it reflects the
    	// state the loop left behind.
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	String bfUUID = this.fRTC.getBFBuildResultFromBuildResult((IBuildResultHandle) result.getItemHandle());
    	assertEquals(this.fBFBuild.getBuild().getUuid(), bfUUID);
    }

    /**
     * Runs a build through one loop pass and then completes and deletes it; afterwards the
     * definition must have no results at all.
     */
    public void testCompleteAndDeleteBuild() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	// The false flag is passed as is; the test only relies on the result being gone
    	// afterwards.
    	this.fRTC.completeAndDeleteBuild((IBuildResultHandle) result.getItemHandle(), false);

    	// Querying all results of the definition, and expecting 0, also shows that no other result
    	// was created for it by the loop.
    	IBuildResult[] results = this.getTeamBuildService().getBuildResultsForBuildDefinition(
    			(IBuildDefinitionHandle) buildDefinition.getItemHandle(), IBuildResult.PROPERTIES_COMPLETE);
    	assertEquals(0, results.length);
    }

    /**
     * Checks that contributeLogToResult stores the label it is given as the file name property of
     * a log contribution.
     */
    public void testContributeLogToResult() throws Exception {
    	String label = "TestLabel";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	// The literal passed here equals the local label, which is what the file-name assertion
    	// compares against.
    	this.fRTC.contributeLogToResult((IBuildResultHandle) result.getItemHandle(), BuildStatus.OK, "TestLabel", "TestMessage");

    	// Filtering on the log contribution type id keeps other contribution kinds out of the
    	// count of 1.
    	IBuildResultContribution[] contributions = this.getInternalTeamBuildService().getBuildResultContributions(
				(IBuildResultHandle) result.getItemHandle(), new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
    	assertEquals(1, contributions.length);
    	assertEquals(label, contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME));
    }

    /**
     * Same setup as the in-progress test, but checks the boolean form that takes the engine item
     * instead of its handle.
     */
    public void testHasInProgressBuilds() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);

    	this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	assertEquals(true, this.fRTC.hasInProgressBuilds(engine));
    }

    /**
     * Checks both outcomes of checkIfStepActivityExistsInResult: null for a label no activity
     * carries, then the id of an activity started with a known label.
     */
    public void testCheckIfStepActivityExistsInResult() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	// No activity has been started under this label yet, so null is the expected answer.
    	IBuildActivityId activityId = this.fRTC.checkIfStepActivityExistsInResult(result, "This step label doesn't exist");
    	assertNull(activityId);

    	String stepLabel = "StepLabel";
    	// The activity is created through the internal service, not through RTC, so the lookup
    	// below is tested on its own.
    	IBuildActivityId createdActivity = this.getInternalTeamBuildService().startBuildActivityWithoutProcess(
    	        (IBuildResultHandle) result.getItemHandle(), stepLabel, null, true);

    	activityId = this.fRTC.checkIfStepActivityExistsInResult(result, stepLabel);
    	// Comparing getId() values rather than objects shows the lookup found the very activity
    	// created above.
    	assertEquals(createdActivity.getId(), activityId.getId());
    }

    /**
     * Checks the reverse lookup from a build uuid to the result whose contribution carries it,
     * after one loop pass.
     */
    public void testFindBuildResultFromBuildUuidContribution() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	BrinoNixBuildLoopRunnable buildLoop = new MockBrinoNixBuildLoopRunnable(engine);
    	buildLoop.run();

    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	// Guards the search key: with a null uuid the lookup below would not test anything
    	// meaningful.
    	assertNotNull(this.fBFBuild.getBuild().getUuid());

    	List<IBuildResultHandle> foundResults = this.fRTC.findBuildResultsFromBuildUuidContribution(this.fBFBuild.getBuild().getUuid());

    	assertNotNull(foundResults);
    	// Exactly one match is expected, and its item id must equal the result created for this
    	// request.
    	assertEquals(1, foundResults.size());
    	assertEquals(result.getItemId(), foundResults.get(0).getItemId());
    }

    /**
     * No loop runs here, so the result belongs to a requested but not started build; the warning
     * log must still appear as one log contribution.
     */
    public void testAddWarningLogToBuildResult() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	// The exception is the only input besides the result; its message content is not checked,
    	// only that one log contribution exists.
    	this.fRTC.addWarningLogToBuildResult(result, new Exception("TestException"));
    	IBuildResultContribution[] contributions = this.getInternalTeamBuildService().getBuildResultContributions(
    			(IBuildResultHandle) result.getItemHandle(), new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
    	assertEquals(1, contributions.length);
    	assertEquals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, contributions[0].getExtendedContributionTypeId());
    }

    /**
     * Mirrors the warning test for the error path: one log-type contribution must exist after
     * adding an error log built from an exception.
     */
    public void testAddErrorLogToBuildResult() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	this.fRTC.addErrorLogToBuildResult(result, new Exception("TestException"));
    	IBuildResultContribution[] contributions = this.getInternalTeamBuildService().getBuildResultContributions(
    			(IBuildResultHandle) result.getItemHandle(), new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
    	assertEquals(1, contributions.length);
    	assertEquals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, contributions[0].getExtendedContributionTypeId());
    }

    /**
     * Checks that setBrinoNixProjectUUID writes the given value into the definition's
     * configuration property for the project uuid.
     */
    public void testSetBuildResultProjectUUID() throws Exception {
    	String projectUUID = "TEST_PROJECT_UUID";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	// The definition is reached through the result's definition handle, so this also confirms
    	// the result points at the definition created here.
    	this.fRTC.setBrinoNixProjectUUID(result.getBuildDefinition(), projectUUID);
    	// Re-fetching is needed because the local definition predates the write and would still
    	// lack the property.
    	buildDefinition = (IBuildDefinition) this.fetchCurrent(buildDefinition);

    	String projectPropertyValue = buildDefinition.getConfigurationPropertyValue("com.ibm.rational.connector.brinonix",
    			"com.ibm.rational.connector.brinonix.project.uuid", null);
    	assertNotNull(projectPropertyValue);
    	assertEquals(projectUUID, projectPropertyValue);
    }

    /**
     * Checks that createBrinoNixContribution stores the build uuid as the component name of one
     * contribution of type RTC.BF_CONTRIBUTION_TYPE_ID.
     */
    public void testCreateBrinoNixContribution() throws Exception {
    	String buildUUID = "TEST_BUILD_UUID";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	this.fRTC.createBrinoNixContribution(result, buildUUID);
    	IBuildResultContribution[] contributions = this.fBuildService.getBuildResultContributions((IBuildResultHandle) result.getItemHandle(),
    			new String[] { RTC.BF_CONTRIBUTION_TYPE_ID });
    	assertNotNull(contributions);
    	assertEquals(1, contributions.length);
    	assertEquals(buildUUID, contributions[0].getComponentName());
    }

    /**
     * Checks that a link contribution carries the given URL in its URL property; the result's own
     * label is used as the link label.
     */
    public void testCreateConsoleLinkContribution() throws Exception {
    	String linkURL = "http://test.url";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	this.fRTC.createLinkContribution(result, linkURL, result.getLabel());
    	IBuildResultContribution[] contributions = this.fBuildService.getBuildResultContributions((IBuildResultHandle) result.getItemHandle(),
    			new String[] { IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID });
    	assertNotNull(contributions);
    	assertEquals(1, contributions.length);
    	assertEquals(linkURL, contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL));
    }

    /**
     * Builds job labels for all four combinations of the two boolean arguments to getJobLabel and
     * stores each one on the result through setJobLabel.
     */
    public void testSetJobLabel() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	// The mocks supply only the user name and tag; the project-name part of each expected
    	// label comes from the configuration data read from the definition.
    	User user = Mockito.mock(User.class);
    	Mockito.when(user.getName()).thenReturn("TEST USER");
    	BrinoNixConnection.BFBuild build = Mockito.mock(BrinoNixConnection.BFBuild.class);
    	Mockito.when(build.getTag()).thenReturn("TEST_TAG");
    	Mockito.when(build.getUser()).thenReturn(user);

    	BrinoNixConfigurationData configurationData = new BrinoNixConfigurationData(buildDefinition);
    	// The label starts empty, so each later assertion shows a value written by setJobLabel.
    	assertEquals("", result.getLabel());
    	// First flag true and second true gives the scheduled-build suffix.
    	String label = BrinoNixDataManager.getJobLabel(build, result, configurationData, true, true, this.fRTC.getRequestorId(result));
    	// The returned result replaces the local one, so the next getJobLabel call and requestor
    	// lookup see the updated item.
    	result = this.fRTC.setJobLabel(result, label);
    	assertEquals("MOCK BRINONIX PROJECT (TEST_TAG as TEST USER) for (scheduled build)", result.getLabel());
    	// First flag false and second true gives the suffix for a build started outside this
    	// system.
    	label = BrinoNixDataManager.getJobLabel(build, result, configurationData, false, true, this.fRTC.getRequestorId(result));
    	result = this.fRTC.setJobLabel(result, label);
    	assertEquals("MOCK BRINONIX PROJECT (TEST_TAG as TEST USER) for (started in Build Forge)", result.getLabel());
    	// First flag true and second false again gives the scheduled suffix, so the first flag
    	// wins whenever it is true.
    	label = BrinoNixDataManager.getJobLabel(build, result, configurationData, true, false, this.fRTC.getRequestorId(result));
    	result = this.fRTC.setJobLabel(result, label);
    	assertEquals("MOCK BRINONIX PROJECT (TEST_TAG as TEST USER) for (scheduled build)", result.getLabel());
    	// With both flags false the suffix falls back to the requestor id, which is ADMIN in this
    	// setup, as testGetRequestorId also expects.
    	label = BrinoNixDataManager.getJobLabel(build, result, configurationData, false, false, this.fRTC.getRequestorId(result));
    	result = this.fRTC.setJobLabel(result, label);
    	assertEquals("MOCK BRINONIX PROJECT (TEST_TAG as TEST USER) for ADMIN", result.getLabel());
    }

    /**
     * Checks that the requestor id of a freshly requested build is ADMIN, the user making requests
     * in this test setup.
     */
    public void testGetRequestorId() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	String user = this.fRTC.getRequestorId(result);
    	assertEquals("ADMIN", user);
    }

    /**
     * No loop runs, so the request stays pending; exactly one pending request must be found, and
     * it must be this one.
     */
    @SuppressWarnings("unchecked")
    public void testQueryPendingBrinoNixBuildRequests() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	List<IBuildRequestHandle> requests = (List<IBuildRequestHandle>) this.fRTC.queryPendingBrinoNixBuildRequests();
    	assertEquals(1, requests.size());
    	assertEquals(buildRequest.getItemId(), requests.get(0).getItemId());
    }

    /**
     * Passes a full request item where a handle is expected, then checks fetchItem returns an item
     * with the same id.
     */
    public void testFetchItem() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	IBuildRequest retrievedBuildRequest = (IBuildRequest) this.fRTC.fetchItem(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
    	assertEquals(buildRequest.getItemId(), retrievedBuildRequest.getItemId());
    }

    /**
     * Starts a build straight from a definition and engine, with no request made first, and checks
     * the result points back at that definition.
     */
    public void testStartBuild() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine buildEngine = this.createBFEngine(id, buildDefinition);

    	IBuildResult result = this.fRTC.startBuild(buildDefinition, buildEngine);
    	// The result holds only a definition handle, so it is resolved through fetchItem before
    	// ids are compared.
    	IBuildDefinition resultDef = (IBuildDefinition) this.fRTC.fetchItem(result.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);
    	assertNotNull(resultDef);
    	assertEquals(buildDefinition.getItemId(), resultDef.getItemId());
    }

    /**
     * Writes the test name to a temporary file, stores it through storeContent, and reads the
     * stored content back for comparison.
     */
    public void testStoreContent() throws Exception {
    	String id = this.getTestName();

    	File file = File.createTempFile("RTC", "JUNIT");
    	// Both PrintWriter(File) and ByteArrayOutputStream.toString() use the platform default
    	// charset, so the text round-trips unchanged.
    	PrintWriter out = new PrintWriter(file);
    	out.print(id);
    	// Flushing and closing before storeContent makes sure the bytes are on disk when the file
    	// is read.
    	out.flush();
    	out.close();

    	IContent content = this.fRTC.storeContent(file);
    	assertNotNull(content);

    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	this.getContentService().retrieveContent(content, baos);
    	assertEquals(id, baos.toString());
    }

    /**
     * Adds a file to a result working copy, saves the copy, then checks the contribution's label
     * and file name and the stored bytes.
     */
    public void testAddFileToResult() throws Exception {
    	String id = this.getTestName();
    	String label = "TEST LABEL";
    	String fileName = "TEST FILE NAME";
    	String fileContent = "TEST FILE CONTENT";

    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	File testFile = File.createTempFile("RTC", "TEST_FILE");
    	PrintWriter pw = new PrintWriter(testFile);
    	pw.print(fileContent);
    	pw.flush();
    	pw.close();

    	// addLogFileToResult works on a working copy; nothing reaches the repository until
    	// saveWithoutProcess below.
    	IBuildResult resultCopy = (IBuildResult) result.getWorkingCopy();
    	this.fRTC.addLogFileToResult(resultCopy, BuildStatus.OK, label, fileName, testFile);
    	result = (IBuildResult) this.getInternalTeamBuildService().saveWithoutProcess(resultCopy);
    	IBuildResultContribution[] contributions = this.getTeamBuildService().getBuildResultContributions(
    			(IBuildResultHandle) result.getItemHandle(), new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
    	assertNotNull(contributions);
    	assertEquals(1, contributions.length);
    	assertEquals(label, contributions[0].getLabel());
    	assertEquals(fileName, contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME));

    	File rtcFile = File.createTempFile("RTC", "TEST_FILE");
    	FileOutputStream fos = new FileOutputStream(rtcFile);
    	// The contribution's extended data is the content handle, so retrieving it yields the
    	// bytes originally read from testFile.
    	this.getContentService().retrieveContent(contributions[0].getExtendedContributionData(), fos);

    	BufferedReader br = new BufferedReader(new FileReader(rtcFile));
    	// readLine() returns the whole content because it was written with print, with no line
    	// terminator.
    	assertEquals(fileContent, br.readLine());
    	br.close();
    }

    /**
     * Checks that a list with one connector engine among plain engines yields true, and a list of
     * only plain engines yields false.
     */
    public void testCheckOneBuildHandleIsBrinoNix() throws Exception {
    	String id = this.getTestName();

    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	List<IBuildEngineHandle> engineHandleListWithBF = new ArrayList<IBuildEngineHandle>();
    	engineHandleListWithBF.add(this.createBFEngine(id, buildDefinition));
    	// The suffixes keep the plain engines' ids distinct from the connector engine's id and
    	// from each other.
    	engineHandleListWithBF.add(this.createBuildEngine(id + "1"));
    	assertTrue(this.fRTC.checkOneBuildHandleIsBrinoNix(engineHandleListWithBF));

    	List<IBuildEngineHandle> engineHandleListWithoutBF = new ArrayList<IBuildEngineHandle>();
    	engineHandleListWithoutBF.add(this.createBuildEngine(id + "2"));
    	engineHandleListWithoutBF.add(this.createBuildEngine(id + "3"));
    	assertFalse(this.fRTC.checkOneBuildHandleIsBrinoNix(engineHandleListWithoutBF));
    }

    /**
     * Checks the label and URL of a link contribution created through createLinkContribution and
     * read back through the build service.
     */
    public void testCreateLinkContribution() throws Exception {
    	String url = "http://test.com";
    	String label = "TEST_URL";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

    	IBuildResult resultCopy = (IBuildResult) result.getWorkingCopy();
    	this.fRTC.createLinkContribution(result, url, label);

    	// The working copy taken before the call is saved here, and the assertions then read
    	// contributions for the saved result.
    	result = (IBuildResult) this.getInternalTeamBuildService().saveWithoutProcess(resultCopy);
    	IBuildResultContribution[] contributions = this.fBuildService.getBuildResultContributions((IBuildResultHandle) result.getItemHandle(),
    			new String[] { IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID });
    	assertNotNull(contributions);
    	assertEquals(1, contributions.length);
    	assertEquals(label, contributions[0].getLabel());
    	assertEquals(url, contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL));
    }

    /**
     * Stores a plain password in the engine's configuration, then expects
     * fillInSecretPasswordIfNeeded to return an engine whose property decrypts to that same
     * password.
     */
    public void testFillInSecretPasswordIfNeededWithPlainPassword() throws Exception {
    	String id = this.getTestName();
    	String password = "PASSWORD";
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IBuildEngine engineCopy = (IBuildEngine) engine.getWorkingCopy();
    	engineCopy.setConfigurationProperty("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", "PASSWORD");
    	engine = (IBuildEngine) this.getInternalTeamBuildService().saveWithoutProcess(engineCopy);

    	engine = this.fRTC.fillInSecretPasswordIfNeeded(engine, false);
    	String fetchedPassword = engine.getConfigurationPropertyValue("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", "DEFAULT");
    	// The "DEFAULT" fallback would fail this comparison, so a missing property is caught too.
    	assertEquals(password, ObfuscationHelper.decryptString(fetchedPassword));
    }

    /**
     * Stores the real password as a secret and only a dummy value in the configuration; the
     * returned engine must carry a property that decrypts to the real password.
     */
    public void testFillInSecretPasswordIfNeededWithSecretPassword() throws Exception {
    	String id = this.getTestName();
    	String password = "PASSWORD";
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IBuildEngine engineCopy = (IBuildEngine) engine.getWorkingCopy();
    	// setSecret writes to the working copy before the save below, so the secret and the dummy
    	// property are persisted together.
    	this.fInternalBuildService.setSecret(engineCopy, "com.ibm.rational.connector.brinonix.password", password);
    	engineCopy.setConfigurationProperty("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", PasswordHelper.getDummyPassword(password));
    	engine = (IBuildEngine) this.getInternalTeamBuildService().saveWithoutProcess(engineCopy);

    	// The comparison below can only pass if the dummy value was replaced by the stored secret.
    	engine = this.fRTC.fillInSecretPasswordIfNeeded(engine, false);
    	String fetchedPassword = engine.getConfigurationPropertyValue("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", "DEFAULT");
    	assertEquals(password, ObfuscationHelper.decryptString(fetchedPassword));
    }

    /**
     * Checks both overloads of getBuildEngineWithPassword: one taking the engine directly, and one
     * reaching the engine through a started build result.
     */
    public void testGetBuildEngineWithPassword() throws Exception {
    	String id = this.getTestName();
    	String password = "PASSWORD";
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IBuildEngine engineCopy = (IBuildEngine) engine.getWorkingCopy();
    	this.fInternalBuildService.setSecret(engineCopy, "com.ibm.rational.connector.brinonix.password", password);
    	engineCopy.setConfigurationProperty("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", PasswordHelper.getDummyPassword(password));
    	engine = (IBuildEngine) this.getInternalTeamBuildService().saveWithoutProcess(engineCopy);

    	engine = this.fRTC.getBuildEngineWithPassword(engine);
    	String fetchedPassword = engine.getConfigurationPropertyValue("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", "DEFAULT");
    	assertEquals(password, ObfuscationHelper.decryptString(fetchedPassword));

    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	// Claiming with this engine and then starting the build links the result to the engine,
    	// which the result-based overload below depends on.
    	this.fRequestService.claimRequestWithoutProcess(buildRequest, engine, IBuildResult.PROPERTIES_COMPLETE);
    	this.fRequestService.startBuildWithoutProcess(buildRequest, IBuildResult.PROPERTIES_COMPLETE, new Timestamp(System.currentTimeMillis()));
    	IBuildResult buildResult = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	// The engine is reached only through buildResult here, yet the same decrypted password is
    	// expected.
    	engine = this.fRTC.getBuildEngineWithPassword(buildResult);
    	fetchedPassword = engine.getConfigurationPropertyValue("com.ibm.rational.connector.brinonix.engine",
    			"com.ibm.rational.connector.brinonix.password", "DEFAULT");
    	assertEquals(password, ObfuscationHelper.decryptString(fetchedPassword));
    }

    /**
     * Sets the engine's last contact to 60000 ms after the epoch and checks that the elapsed time
     * reported by RTC is consistent with it.
     */
    public void testGetLastContactTime() throws Exception {
    	String id = this.getTestName();
    	long createTime = 60000;
    	Timestamp stamp = new Timestamp(createTime);
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	// curTime is read before the contact time is set, so the reported elapsed time can only be
    	// larger than curTime minus 60000.
    	long curTime = System.currentTimeMillis();
    	this.fRequestService.setLastContactTimeWithoutProcess(engine, stamp);

    	long fetchedTime = this.fRTC.getTimeSinceLastContact(engine);
    	// Example: with curTime 1,000,000 and the call at 1,000,200, fetchedTime is 940,200, so
    	// 60000 - 59,800 = 200, which is below the 1000 ms bound.
    	assertTrue(createTime - (curTime - fetchedTime) < 1000l);
    }

    /**
     * Checks that isBrinoNixEngine accepts an engine made by createBFEngine and rejects one made
     * by createBuildEngine.
     */
    public void testIsBrinoNixEngine() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine bfEngine = this.createBFEngine(id, buildDefinition);
    	IBuildEngine engine = this.createBuildEngine(id);

    	assertTrue(this.fRTC.isBrinoNixEngine(bfEngine));
    	assertFalse(this.fRTC.isBrinoNixEngine(engine));
    }

    /**
     * Builds one engine that accepts only personal requests and one that rejects them, then checks
     * all four engine and request pairings.
     */
    public void testPersonalBuildFilterMatches() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildDefinition buildPersonalDefinition = this.createBFDefinition(id + "personal");
    	IBuildEngine enginePersonalBuildsAllowed = this.createBFEngine(id + "personal", buildPersonalDefinition);
    	IBuildEngine enginePersonalBuildsNotAllowed = this.createBFEngine(id, buildDefinition);

    	IBuildEngine workingCopy = (IBuildEngine) enginePersonalBuildsAllowed.getWorkingCopy();
    	// The filter is written as a plain item property on a working copy, and the saved item
    	// replaces the local engine.
    	workingCopy.setProperty("requestFilter", "personalBuild=true");
    	enginePersonalBuildsAllowed = (IBuildEngine) this.getInternalTeamBuildService().saveWithoutProcess(workingCopy);

    	workingCopy = (IBuildEngine) enginePersonalBuildsNotAllowed.getWorkingCopy();
    	workingCopy.setProperty("requestFilter", "personalBuild=false");
    	enginePersonalBuildsNotAllowed = (IBuildEngine) this.getInternalTeamBuildService().saveWithoutProcess(workingCopy);

    	// The last argument true makes this a personal request; the regular request below passes
    	// false.
    	IItemsResponse personalResponse = this.getTeamBuildRequestService().requestBuild(buildPersonalDefinition, null, null, false, true);
    	IBuildRequest personalBuildRequest = (IBuildRequest) personalResponse.getClientItems()[0];

    	IItemsResponse regularResponse = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, false);
    	IBuildRequest regularBuildRequest = (IBuildRequest) regularResponse.getClientItems()[0];

    	// A match happens only when the request's personal flag equals the engine's filter value;
    	// the two mismatched pairs below must both be false.
    	assertTrue(this.fRTC.personalBuildFilterMatches(enginePersonalBuildsAllowed, personalBuildRequest));
    	assertTrue(this.fRTC.personalBuildFilterMatches(enginePersonalBuildsNotAllowed, regularBuildRequest));
    	assertFalse(this.fRTC.personalBuildFilterMatches(enginePersonalBuildsNotAllowed, personalBuildRequest));
    	assertFalse(this.fRTC.personalBuildFilterMatches(enginePersonalBuildsAllowed, regularBuildRequest));
    }

    /**
     * Checks that setLastContactTime stores the given millisecond value exactly, read back as a
     * Timestamp through the build service.
     */
    public void testSetLastContactTime() throws Exception {
    	String id = this.getTestName();
    	long time = 12345l;

    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine engine = this.createBFEngine(id, buildDefinition);

    	this.fRTC.setLastContactTime(engine, time);
    	Timestamp fetchedTime = this.fBuildService.getLastContactTime(engine);
    	assertEquals(time, fetchedTime.getTime());
    }

    /**
     * Starts an activity through RTC on a claimed and started build, then scans the result's
     * activities for it.
     */
    public void testStartBuildActivity() throws Exception {
    	String testActivityName = "TEST ACTIVITY";
	    String id = this.getTestName();
	    IBuildDefinition buildDefinition = this.createBFDefinition(id);
	    IBuildEngine engine = this.createBFEngine(id, buildDefinition);
	    IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, true);
	    IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
	    // Claiming and starting the request leaves the result in a started state before the
	    // activity is opened.
	    this.fRequestService.claimRequestWithoutProcess(buildRequest, engine, IBuildResult.PROPERTIES_COMPLETE);
	    this.fRequestService.startBuildWithoutProcess(buildRequest, IBuildResult.PROPERTIES_COMPLETE, new Timestamp(System.currentTimeMillis()));
	    IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());

	    IBuildActivityId activityId = this.fRTC.startBuildActivity(result, testActivityName);
	    boolean foundActivity = false;
	    for(IBuildActivity activity : this.fInternalBuildService.getBuildActivities(result)) {
	        // Activities are matched by unique id; the label and the not-yet-complete state are
	        // checked only on the match.
	        if(activityId.getId().equals(activity.getUniqueId())) {
	            foundActivity = true;
	            assertEquals(testActivityName, activity.getLabel());
	            assertFalse(activity.isComplete());
	        }
	    }
    	// Without this flag an empty or non-matching activity list would let the test pass
    	// silently.
    	if(!foundActivity) {
    	    fail();
    	}
    }

    /**
     * Checks that saveResult persists a label change made on a working copy and returns the saved
     * item.
     */
    public void testSaveResult() throws Exception {
    	String newLabel = "Saved Label";
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, true);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	IBuildResult resultCopy = (IBuildResult) result.getWorkingCopy();
    	resultCopy.setLabel(newLabel);

    	result = this.fRTC.saveResult(resultCopy);
    	assertEquals(newLabel, result.getLabel());
    }

    /**
     * Checks that saveRequest persists a changed creation timestamp, here 12345 ms after the
     * epoch.
     */
    public void testSaveRequest() throws Exception {
        String id = this.getTestName();
        Timestamp stamp = new Timestamp(12345l);
        IBuildDefinition buildDefinition = this.createBFDefinition(id);
        this.createBFEngine(id, buildDefinition);
        IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, true);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	IBuildRequest requestCopy = (IBuildRequest) buildRequest.getWorkingCopy();
    	requestCopy.setCreated(stamp);

    	buildRequest = this.fRTC.saveRequest(requestCopy);
    	assertEquals(stamp, buildRequest.getCreated());
    }

    /**
     * Checks that saveDefinition persists a changed definition id and returns the saved item
     * carrying it.
     */
    public void testSaveDefinition() throws Exception {
    	String id = this.getTestName();
    	String defName = "TEST DEFINITION";
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildDefinition definitionCopy = (IBuildDefinition) buildDefinition.getWorkingCopy();
    	definitionCopy.setId(defName);

    	buildDefinition = this.fRTC.saveDefinition(definitionCopy);
    	assertEquals(defName, buildDefinition.getId());
    }

    /**
     * Checks that after claimRequestForEngine the request is marked processed.
     */
    public void testClaimRequestForEngine() throws Exception {
    	String id = this.getTestName();
    	IBuildDefinition buildDefinition = this.createBFDefinition(id);
    	IBuildEngine buildEngine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, true);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];

    	this.fRTC.claimRequestForEngine(buildEngine, buildRequest);
    	// The local request predates the claim, so it is re-fetched before isProcessed() is
    	// checked.
    	buildRequest = (IBuildRequest) this.fetchCurrent(buildRequest);
    	assertTrue(buildRequest.isProcessed());
    }

    /**
     * Opens an activity through the internal service on a started build, completes it through RTC,
     * and checks that it is marked complete.
     */
    public void testCompleteBuildActivity() throws Exception {
    	String id = this.getTestName();
    	String activityLabel = "TEST ACTIVITY";
		IBuildDefinition buildDefinition = this.createBFDefinition(id);
		IBuildEngine engine = this.createBFEngine(id, buildDefinition);
    	IItemsResponse response = this.getTeamBuildRequestService().requestBuild(buildDefinition, null, null, false, true);
    	IBuildRequest buildRequest = (IBuildRequest) response.getClientItems()[0];
    	// The result is fetched before the claim and start calls below and is used only as a
    	// handle for the activity calls.
    	IBuildResult result = (IBuildResult) this.fetchCurrent(buildRequest.getBuildResult());
    	this.fRequestService.claimRequestWithoutProcess(buildRequest, engine, IBuildResult.PROPERTIES_COMPLETE);
    	this.fRequestService.startBuildWithoutProcess(buildRequest, IBuildResult.PROPERTIES_COMPLETE, new Timestamp(System.currentTimeMillis()));
    	IBuildActivityId activityId = this.getInternalTeamBuildService().startBuildActivityWithoutProcess(result, activityLabel, null, false);

    	this.fRTC.completeBuildActivity(result, activityId.getId());
    	boolean found = false;
    	for(IBuildActivity activity : this.getInternalTeamBuildService().getBuildActivities(result)) {
    		if(activityId.getId().equals(activity.getUniqueId())) {
    			found = true;
    			assertTrue(activity.isComplete());
    		}
    	}
    	// As in testStartBuildActivity, the flag turns a missing activity into a failure instead
    	// of a silent pass.
    	if(!found) {
    	    fail();
    	}
    }
}
