/*
 * Server-side tests for the build request service, run against a repository with a process area.
 * setUp clears leftover test items, looks up the request and build services, and creates a build
 * definition named after the current test, associated with the process area; tearDown deletes that
 * definition. Most tests build their own definition, optionally add an engine, call requestBuild
 * and check the response, the stored request, its definition instance and the linked build result.
 * Other tests check argument validation, permission denial under a customized process, and the
 * time taken by contributor setup and repeated getNextRequest calls.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.IAntConfigurationElement;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Tests for the {@link ITeamBuildRequestService}.
 */
public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase
{
    /**
     * Passes the test method name to the base test case.
     */
    public TeamBuildRequestServiceTests(String name) {
        super(name);
    }
    
    @Override
    protected void setUp() throws Exception {
        // Delete any test data items in the repository so that they don't affect these tests
        eliminateAllRelevantItemsFromRepository();
        
        // The services and the shared definition are obtained only after the superclass setup has
        // run, and after the repository cleanup above.
        super.setUp();
        
        fRequestService = getService(ITeamBuildRequestService.class);
        fBuildService = getService(ITeamBuildService.class);
        
        // The definition id comes from the test name, so each test method gets a definition of its
        // own.
        fBuildDefinition = createBuildDefinition(getTestName());
        // associateProcessArea returns a new item, so the field is reassigned and tearDown deletes
        // the returned item rather than the unassociated one.
        fBuildDefinition = associateProcessArea(fBuildDefinition, getProcessArea());
    }

    @Override
    protected void tearDown() throws Exception {
        // Only the definition made in setUp is deleted here; definitions created inside individual
        // tests are left to the cleanup at the start of the next setUp.
        deleteItemIfExists(fBuildDefinition);
        // Clears the reference before the superclass teardown so the finished test holds no item.
        fBuildDefinition = null;
        
        super.tearDown();
    }
    
    /**
     * Returns true unconditionally; the tests below use getProcessArea and customize the process,
     * so they require one.
     */
    @Override
    protected boolean needsProcess() {
        return true;
    }

    @Override
    protected String getPluginName() {
        return "com.ibm.team.build.service.tests"; //$NON-NLS-1$
    }

    /**
     * Accessor for the service looked up in setUp; it is null before setUp has run.
     */
    protected ITeamBuildRequestService getRequestService() {
        return fRequestService;
    }
    
    protected ITeamBuildService getBuildService() {
        return fBuildService;
    }
    
    /**
     * Adds five contributors to the process area, and one of them to the project area when the
     * process area is a team area. It then calls getNextRequest ten times against a new engine for
     * the shared definition. No build has been requested in this test, so every call must return
     * no request. Both phases are timed and traced, and nothing asserts on the timings.
     */
    public void testGetNextRequestWithManyContributors() throws Exception {
        // Setup:
        // - create 5 contributors and add them to the process area
        // - create an engine
        
        List<IContributorHandle> contributorHandles = new ArrayList<IContributorHandle>();
        int numContributors = 5;
        
        // t first holds the start time and is then overwritten with the elapsed milliseconds, so
        // it is read again only after the subtraction.
        long t = System.currentTimeMillis();
        
        for (int i = 0; i < numContributors; i++) {
            // createTestArtifactId gives ids such as one built from "user.0" through "user.4";
            // findOrCreateContributor reuses any that already exist.
            String userId = createTestArtifactId("user." + i);
            IContributorHandle contributorHandle = findOrCreateContributor(userId);
            contributorHandles.add(contributorHandle);
        }
        
        t = System.currentTimeMillis() - t;
        trace(NLS.bind("Time to find or create {0} contributors: {1}", numContributors, t));
        
        // The current copy is fetched and then turned into a working copy, because addMember needs
        // a mutable item and the save needs the latest state.
        IProcessArea processArea = (IProcessArea) fetchCurrent(getProcessArea());
        processArea = (IProcessArea) processArea.getWorkingCopy();
        
        for (IContributorHandle contributorHandle : contributorHandles) {
            processArea.addMember(contributorHandle);
        }
        
        getService(IProcessServerService.class).saveProcessItem(processArea);
        
        // A team area has a separate project area, so that project area is updated as well; a
        // process area that is itself a project area skips this block.
        if (processArea instanceof ITeamArea) {
            IProjectArea projectArea = (IProjectArea) fetchCurrent(processArea.getProjectArea());
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            
            // Add 1/5 of the contributors
            for (int i = 0; i < numContributors / 5; i++) {
                // numContributors / 5 is integer division: with 5 contributors it is 1, so only
                // the contributor at index 0 is added; with fewer than 5 nobody would be added.
                projectArea.addMember(contributorHandles.get(i));
            }
            
            getService(IProcessServerService.class).saveProcessItem(projectArea);
        }
        
        // The last argument is true here as in the calls commented as creating an active engine,
        // so getNextRequest has an engine it can serve.
        IBuildEngine buildEngine = createBuildEngine(fBuildDefinition,
                createTestArtifactId("engine"), false, true);
        
        // getNextRequest performance test
        
        t = System.currentTimeMillis();
        
        int numReps = 10;
        for (int i = 0; i < numReps; i++) {
            // PROPERTIES_COMPLETE asks for full request properties, so each timed call includes
            // that fetch cost, and getFirstClientItem is null when no request is pending.
            IBuildRequest buildRequest = (IBuildRequest) getRequestService().getNextRequest(
                    buildEngine, IBuildRequest.PROPERTIES_COMPLETE).getFirstClientItem();
            
            assertNull(buildRequest);
        }
        
        t = System.currentTimeMillis() - t;
        trace(NLS.bind("Time to getNextRequest {0} times: {1}", numReps, t));
    }
    
    /**
     * Looks the user id up first, so repeated runs reuse the same contributor instead of saving
     * duplicates. When none exists, it saves a new one that uses the id as both user id and
     * display name, with an address derived from the id. It returns the handle of whichever
     * contributor it found or saved.
     */
    private IContributorHandle findOrCreateContributor(String userId) throws TeamRepositoryException {
        IContributorHandle contributorHandle =
            getService(IContributorService.class).fetchContributorByUserId(userId);
        
        if (contributorHandle == null) {
            IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            contributor.setUserId(userId);
            contributor.setName(userId);
            contributor.setEmailAddress(userId + "@example.com");
            
            contributor = getService(IContributorService.class).saveContributor(contributor);
            // The handle is taken from the item returned by saveContributor, not from the unsaved
            // one built above, so it refers to the stored contributor.
            contributorHandle = (IContributorHandle) contributor.getItemHandle();
        }
        
        return contributorHandle;
    }
    
    /**
     * A null definition must be rejected with an IllegalArgumentException that names the
     * buildDefinitionHandle parameter; reaching fail() means no exception was thrown.
     */
    public void testRequestBuildNullBuildDefinition() throws Exception {
        try {
            getRequestService().requestBuild(null, null, null, true, false);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildDefinitionHandle"); //$NON-NLS-1$
        }
    }
    
    /**
     * The array has a valid property at index 0 and null at index 1, so the exception must name
     * the newOrModifiedBuildProperties parameter and report index 1.
     */
    public void testRequestBuildNullElementsInNewOrModifiedBuildProperties() throws Exception {
        try {
            IBuildProperty[] newOrModifiedBuildProperties = new IBuildProperty[2];
            newOrModifiedBuildProperties[0] = createBuildProperty(createTestArtifactId("name1"), //$NON-NLS-1$
                    createTestArtifactId("value1"), createTestArtifactId("description1")); //$NON-NLS-1$ //$NON-NLS-2$
            newOrModifiedBuildProperties[1] = null;
            
            // The definition here is not associated with a process area, since validation is
            // expected to reject the call before that matters.
            getRequestService().requestBuild(createBuildDefinition(this.getTestName()),
                    newOrModifiedBuildProperties, null, true, false);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "newOrModifiedBuildProperties", 1); //$NON-NLS-1$
        }
    }
    
    /**
     * Same check as the previous test, but with the null element in the deleted-properties array,
     * so index 1 of deletedBuildProperties must be reported.
     */
    public void testRequestBuildNullElementsInDeletedBuildProperties() throws Exception {
        try {
            IBuildProperty[] deletedBuildProperties = new IBuildProperty[2];
            deletedBuildProperties[0] = createBuildProperty(createTestArtifactId("name1"), //$NON-NLS-1$
                    createTestArtifactId("value1"), createTestArtifactId("description1")); //$NON-NLS-1$ //$NON-NLS-2$
            deletedBuildProperties[1] = null;
            
            getRequestService().requestBuild(createBuildDefinition(this.getTestName()), null,
                    deletedBuildProperties, true, false);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "deletedBuildProperties", 1); //$NON-NLS-1$
        }
    }
    
    /**
     * No engine is created for this definition, so the request must succeed with severity 0 and
     * return no client items: no request is created, and no error is reported.
     */
    public void testRequestBuildNoSupportingDefinitions() throws Exception {
        String id = this.getTestName();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 0);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, false);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(0, response.getClientItems().length);
    }
    
    /**
     * An engine exists, but it is created inactive, so the outcome must match the case with no
     * engine: severity 0 and an empty client item list.
     */
    public void testRequestBuildNoActiveSupportingDefinitions() throws Exception {
        String id = this.getTestName();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 0);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        
        // Create an inactive engine that supports the build
        createBuildEngine(buildDefinition, id, true, false);
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, false);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(0, response.getClientItems().length);
    }
    
    /**
     * Requests a normal build with one active engine and checks everything created. That covers
     * the unprocessed request, its action id, the definition instance copied from the definition
     * and its properties, and the initiating contributor. It also checks the NOT_STARTED
     * non-personal build result and the result's back reference to the request.
     */
    public void testRequestBuildNullBuildProperties() throws Exception {
        String id = this.getTestName();
        // The server clock is read before anything is created, so the request's creation time must
        // be strictly later.
        long now = getCurrentMillisecondsOnServer();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        
        // Create an active engine that supports the build
        createBuildEngine(buildDefinition, id, true, true);
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, false);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        // Exactly one client item is expected here, the new request, in contrast to the empty list
        // when no active engine exists.
        assertEquals(1, response.getClientItems().length);

        // Retrieve the new request
        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        
        // Verify its contents
        assertFalse(buildRequest.isProcessed());
        
        assertNotNull(buildRequest.getCreated());
        // The comparison is strict, so a creation time equal to the earlier reading fails the
        // test.
        assertTrue(now < buildRequest.getCreated().getTime());
        
        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", //$NON-NLS-1$
                     buildRequest.getBuildAction().getAction());
        
        IBuildDefinitionInstance buildDefinitionInstance =
            buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        
        // The sizes are compared first so that extra properties in the instance fail the test; the
        // loop below only checks that each definition property is present.
        assertEquals(buildDefinition.getProperties().size(),
                     buildDefinitionInstance.getProperties().size());
        
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }
        
        assertNotNull(buildRequest.getInitiatingContributor());
        
        assertNotNull(buildRequest.getBuildResult());
        
        // The request carries only a handle to the result, so the complete result is fetched
        // before its state is checked.
        IBuildResult buildResult = (IBuildResult) fetchCurrent(
                buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
        
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        // assertSame checks that the status is the OK constant itself, not just an equal value.
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        assertNotNull(((BuildResult) buildResult).getBuildResultContributions());
        assertFalse(buildResult.isPersonalBuild());
        
        IBuildRequest fetchedRequest = (IBuildRequest) fetchCurrent(buildRequest);
        
        assertNotNull(fetchedRequest);
        
        // The build result refers back to the request
        IBuildRequestHandle resultRequestHandle =
            (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        // Only the first entry of the result's request list is checked, by comparing UUID values
        // rather than handle objects.
        assertEquals(fetchedRequest.getItemId().getUuidValue(),
                     resultRequestHandle.getItemId().getUuidValue());
    }
    
    /**
     * Gives the definition a description longer than the stored instance keeps. The instance
     * description must come out shorter and still begin with the original text.
     */
    public void testRequestBuildLongDescription() throws Exception {
        String id = this.getTestName();
        String longDescription = "\u00a9"; //$NON-NLS-1$
        // Doubling the one-character string nine times gives 1, 2, 4, up to 512 characters; adding
        // "start" and "end" makes the description 520 characters long.
        for (int i = 0; i < 9; i++)
            longDescription = longDescription + longDescription;
        longDescription = "start" + longDescription + "end"; //$NON-NLS-1$ //$NON-NLS-2$
        
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        // A working copy is needed before setDescription, and save returns the stored definition,
        // which replaces the local variable.
        buildDefinition = (IBuildDefinition) buildDefinition.getWorkingCopy();
        buildDefinition.setDescription(longDescription);
        
        buildDefinition = save(buildDefinition);
        
        // Create an active engine that supports the build
        createBuildEngine(buildDefinition, id, true, true);
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, false);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        // Retrieve the new request
        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        
        // Verify its contents
        IBuildDefinitionInstance buildDefinitionInstance =
            buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        // The instance description must be shorter than the saved 520-character definition
        // description and keep its beginning, which shows it was cut from the end.
        assertTrue(buildDefinitionInstance.getDescription().length() <
                   buildDefinition.getDescription().length());
        assertTrue(buildDefinitionInstance.getDescription().startsWith("start")); //$NON-NLS-1$
        assertFalse(buildDefinitionInstance.getDescription().startsWith("end")); //$NON-NLS-1$
    }
    
    /**
     * Adds one Ant configuration element, with no configuration properties, to the definition
     * before saving. The request's definition instance must carry exactly one element with the
     * same id, name, description and build phase, and with zero properties. The request and result
     * checks repeat those of the plain build test.
     */
    public void testRequestBuildWithConfigElementsNoProperties() throws Exception {
        String id = this.getTestName();
        long now = getCurrentMillisecondsOnServer();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        buildDefinition = (IBuildDefinition) buildDefinition.getWorkingCopy();
        IBuildConfigurationElement element = BuildItemFactory.createBuildConfigurationElement();
        element.setElementId("com.ibm.team.build.ant"); //$NON-NLS-1$
        element.setName(getTestName());
        element.setDescription(getTestName());
        element.setBuildPhase(IAntConfigurationElement.BUILD_PHASE);
        // The element is added to the working copy's list, so it is stored only by the save that
        // follows.
        buildDefinition.getConfigurationElements().add(element);
        
        buildDefinition = save(buildDefinition);
        
        // Create an active engine that supports the build
        createBuildEngine(buildDefinition, id, true, true);
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, false);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        // Retrieve the new request
        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        
        // Verify its contents
        assertFalse(buildRequest.isProcessed());
        
        assertNotNull(buildRequest.getCreated());
        assertTrue(now < buildRequest.getCreated().getTime());
        
        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", //$NON-NLS-1$
                     buildRequest.getBuildAction().getAction());
        
        IBuildDefinitionInstance buildDefinitionInstance =
            buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        
        assertEquals(buildDefinition.getProperties().size(),
                     buildDefinitionInstance.getProperties().size());
        
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }
        
        List instanceElements = buildDefinitionInstance.getConfigurationElements();
        // Exactly one element is expected because the definition was given exactly one; further
        // elements would fail here.
        assertEquals(1, instanceElements.size());
        assertEquals(element.getElementId(),
                ((IBuildConfigurationElement) instanceElements.get(0)).getElementId());
        assertEquals(element.getName(),
                ((IBuildConfigurationElement) instanceElements.get(0)).getName());
        assertEquals(element.getDescription(),
                ((IBuildConfigurationElement) instanceElements.get(0)).getDescription());
        assertEquals(element.getBuildPhase(),
                ((IBuildConfigurationElement) instanceElements.get(0)).getBuildPhase());
        // Zero is expected because the element above was saved without setting any configuration
        // property.
        assertEquals(0,
                ((IBuildConfigurationElement) instanceElements.get(0)).getConfigurationProperties().size());
        
        assertNotNull(buildRequest.getInitiatingContributor());
        
        assertNotNull(buildRequest.getBuildResult());
        
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult(),
                IBuildResult.PROPERTIES_COMPLETE);
        
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        assertNotNull(((BuildResult) buildResult).getBuildResultContributions());
        assertFalse(buildResult.isPersonalBuild());
        
        IBuildRequest fetchedRequest = (IBuildRequest) fetchCurrent(buildRequest);
        
        assertNotNull(fetchedRequest);
        
        // The build result refers back to the request
        IBuildRequestHandle resultRequestHandle =
            (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        assertEquals(fetchedRequest.getItemId().getUuidValue(),
                     resultRequestHandle.getItemId().getUuidValue());
    }
    
    /**
     * Same flow as the plain build test, but the final requestBuild argument is true, and the
     * resulting build result must report itself as a personal build. This test does not check the
     * initiating contributor or the result's back reference.
     */
    public void testRequestPersonalBuild() throws Exception {
        String id = this.getTestName();
        long now = getCurrentMillisecondsOnServer();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        
        // Create an active engine that supports the build
        createBuildEngine(buildDefinition, id, true, true);
        
        IItemsResponse response =
            getRequestService().requestBuild(buildDefinition, null, null, true, true);
        
        assertNotNull(response);
        assertNotNull(response.getOperationReport());
        assertNotNull(response.getClientItems());
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);

        // Retrieve the new request
        IBuildRequest buildRequest = (IBuildRequest) response.getFirstClientItem();
        assertNotNull(buildRequest);
        
        // Verify its contents
        assertFalse(buildRequest.isProcessed());
        
        assertNotNull(buildRequest.getCreated());
        assertTrue(now < buildRequest.getCreated().getTime());
        
        assertNotNull(buildRequest.getBuildAction());
        assertEquals("com.ibm.team.build.action.requestBuild", //$NON-NLS-1$
                     buildRequest.getBuildAction().getAction());
        
        IBuildDefinitionInstance buildDefinitionInstance =
            buildRequest.getBuildDefinitionInstance();
        assertNotNull(buildDefinitionInstance);
        assertEquals(buildDefinition.getId(), buildDefinitionInstance.getBuildDefinitionId());
        assertEquals(buildDefinition.getDescription(), buildDefinitionInstance.getDescription());
        assertEquals(buildDefinition.getProperties().size(),
                     buildDefinitionInstance.getProperties().size());
        
        for (int i = 0; i < buildDefinition.getProperties().size(); i++) {
            IBuildProperty buildProperty = (IBuildProperty) buildDefinition.getProperties().get(i);
            
            verifyBuildProperty(buildDefinitionInstance.getProperties(), buildProperty);
        }
        
        assertNotNull(buildRequest.getBuildResult());
        
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult(),
                IBuildResult.PROPERTIES_COMPLETE);
        
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());
        assertSame(BuildStatus.OK, buildResult.getStatus());
        assertEquals(buildDefinition.getId(), getBuildDefinition(buildResult).getId());
        assertNotNull(((BuildResult) buildResult).getBuildResultContributions());
        // This flag is the only result check that differs from the non-personal tests, where the
        // same call with false gives isPersonalBuild false.
        assertTrue(buildResult.isPersonalBuild());
    }
    
    /**
     * Replaces the process with one read from a test data file, then expects the personal build
     * request to be cancelled with a permission-denied report for the Request Build operation.
     * Afterwards no build request item may exist.
     */
    public void testRequestPersonalBuildNoProcessPermissions() throws Exception {
        String id = this.getTestName();
        IBuildDefinition buildDefinition =
            createBuildDefinition(id, id, 3);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        
        // Create an active engine that supports the build
        createBuildEngine(buildDefinition, id, true, true);
        
        // The file path is derived from getName(), so each test method that customizes the process
        // reads its own XML file.
        String processPath = "testdata/process/" + getName() + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
        customizeProcess(getProcessArea(), getFileContents(processPath));
        
        try {
            getRequestService().requestBuild(buildDefinition, null, null, true, true);
            fail();
        } catch (TeamOperationCanceledException exception) {
            assertIsPermissionDeniedException(exception, "Request Build");
        }
        
        // Verify that no Build Request was created
        assertEquals(0, fetchAllItemsOfType(IBuildRequest.ITEM_TYPE).length);
    }

    /**
     * Looked up in setUp and read by the tests through getRequestService.
     */
    private ITeamBuildRequestService fRequestService = null;
    /**
     * Looked up in setUp and exposed through getBuildService.
     */
    private ITeamBuildService fBuildService = null;
    
    /**
     * Created and associated with the process area in setUp, deleted and cleared in tearDown, and
     * used by the getNextRequest timing test for its engine.
     */
    private IBuildDefinition fBuildDefinition;
}
