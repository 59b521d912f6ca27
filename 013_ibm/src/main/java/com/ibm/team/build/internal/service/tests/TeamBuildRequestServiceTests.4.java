/*
 * Server-side tests for the build request service's cancel and complete operations, each run
 * against a repository prepared by the shared base test case. Most tests build an item, save it,
 * re-fetch it with fetchCurrent to get the stored state, then call cancelPendingRequest or
 * makeBuildComplete. They then assert either the expected exception or the returned IItemsResponse
 * and the stored items. Permission tests first load a per-test process configuration, so the
 * service call is refused and the stored state must stay unchanged. Every test uses the shared
 * build definition field.
 */
package com.ibm.team.build.internal.service.tests;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import java.util.List;

public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * The build definition that every test requests builds against or attaches to the build
     * results it creates.
     */
    private IBuildDefinition fBuildDefinition;

    public void testCancelPendingRequestNoProcessPermissions() throws Exception {
        // customize the process
        String processPath = new StringBuilder("testdata/process/").append(getName()).append(".xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        customizeProcess(getProcessArea(), getFileContents(processPath));

        // A build engine is created for the definition before the request is made, and this test's
        // name is passed to it.
        createBuildEngine(fBuildDefinition, getTestName(), true, true);
        IItemsResponse requestResponse = getRequestService().requestBuild(fBuildDefinition, null, null, true, false);
        IBuildRequest buildRequest = (IBuildRequest) requestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());

        try {
            // The process loaded above must refuse the cancel, so reaching fail() means the
            // permission check did not run.
            getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
            fail();
        } catch (TeamOperationCanceledException e) {
            assertIsPermissionDeniedException(e, "Cancel Pending Build Request"); //$NON-NLS-1$
        }

        // the build result should still be in NOT_STARTED state
        IBuildResult buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());

        // there should still be the one pending request
        IItem[] buildRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
        assertEquals(1, buildRequests.length);
    }

    public void testCancelPendingPersonalRequest() throws Exception {
        createBuildEngine(fBuildDefinition, getTestName(), true, true);
        IItemsResponse requestResponse = getRequestService().requestBuild(fBuildDefinition, null, null, true, false);
        // The fetched item is read-only, so a working copy is taken before the personal-build flag
        // is set, and the saved copy replaces the local one.
        IBuildResult buildResult = (IBuildResult) fetchCurrent(((IBuildRequest) requestResponse.getFirstClientItem()).getBuildResult()).getWorkingCopy();
        buildResult.setPersonalBuild(true);
        buildResult = (IBuildResult) save(buildResult);

        // The request item from the original response is reused because only the build result was
        // modified and saved.
        IBuildRequest buildRequest = (IBuildRequest) requestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());

        // A successful cancel returns the updated request as the first client item.
        IItemsResponse cancelResponse = getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
        assertNotNull(cancelResponse);
        // A cancelled request counts as processed and complete, has no handler, and records a
        // handling contributor.
        buildRequest = (IBuildRequest) cancelResponse.getClientItems()[0];
        assertTrue(buildRequest.isProcessed());
        assertNull(buildRequest.getHandler());
        assertNotNull(buildRequest.getHandlingContributor());
        assertTrue(buildRequest.isComplete());

        // the build result should be in CANCELED state
        buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.CANCELED, buildResult.getState());
    }

    public void testCancelPendingPersonalRequestNoProcessPermissions() throws Exception {
        createBuildEngine(fBuildDefinition, getTestName(), true, true);
        IItemsResponse requestResponse = getRequestService().requestBuild(fBuildDefinition, null, null, true, false);
        IBuildResult buildResult = (IBuildResult) fetchCurrent(((IBuildRequest) requestResponse.getFirstClientItem()).getBuildResult()).getWorkingCopy();
        buildResult.setPersonalBuild(true);
        buildResult = (IBuildResult) save(buildResult);

        IBuildRequest buildRequest = (IBuildRequest) requestResponse.getFirstClientItem();
        assertNotNull(buildRequest);
        assertFalse(buildRequest.isProcessed());

        // customize the process
        String processPath = new StringBuilder("testdata/process/").append(getName()).append(".xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        customizeProcess(getProcessArea(), getFileContents(processPath));

        try {
            getRequestService().cancelPendingRequest(buildRequest, IBuildRequest.PROPERTIES_COMPLETE);
            fail();
        } catch (TeamOperationCanceledException e) {
            assertIsPermissionDeniedException(e, "Cancel Pending Build Request"); //$NON-NLS-1$
        }

        // the build result should still be in NOT_STARTED state
        buildResult = (IBuildResult) fetchCurrent(buildRequest.getBuildResult());
        assertNotNull(buildResult);
        assertEquals(BuildState.NOT_STARTED, buildResult.getState());

        // there should still be the one pending request
        IItem[] buildRequests = fetchAllItemsOfType(IBuildRequest.ITEM_TYPE);
        assertEquals(1, buildRequests.length);
    }

    public void testMakeBuildCompleteNullBuildResult() throws Exception {
        try {
            // A null handle must be rejected up front with an IllegalArgumentException naming the
            // buildResultHandle parameter.
            getRequestService().makeBuildComplete(null, false, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildResultHandle"); //$NON-NLS-1$
        }
    }

    public void testMakeBuildCompleteNullElementsInProperties() throws Exception {
        try {
            // The null is at index 1, which is the index the validation is expected to report.
            String[] properties = { IBuildResult.PROPERTY_BUILD_TIME_TAKEN, null };
            // The handle is a fresh in-memory item that is never saved, yet the expected failure
            // is IllegalArgumentException, so properties validation must happen before any
            // repository lookup.
            getRequestService().makeBuildComplete((IBuildResultHandle) IBuildResult.ITEM_TYPE.createItem(), false, properties);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "properties", 1); //$NON-NLS-1$
        }
    }

    public void testMakeBuildCompleteDoesNotExist() throws Exception {
        // create a build result
        String label = getTestName();
        // The result is created but never saved in this test, so the service cannot find it and
        // must throw ItemNotFoundException.
        IBuildResult buildResult = createBuildResultWithLabel(label);

        // the build result does not exist in the repository
        try {
            getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (ItemNotFoundException e) {
            // test passed
        }
    }

    public void testMakeBuildCompleteAlreadyComplete() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.COMPLETED);
        save(buildResult);

        // Re-fetching after save gives the stored copy and its current state id, which the service
        // works against.
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        try {
            // A result already in COMPLETED state cannot be completed again; the expected message
            // key is the same one used in the wrong-state test below.
            getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (TeamBuildStateException exception) {
            validateTeamBuildStateException(exception, buildResult, Messages.getClientString("TeamBuildService.5")); //$NON-NLS-1$
        }
    }

    public void testMakeBuildCompleteNotCompletePropertiesComplete() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // With false as the second argument the result is kept and moved to COMPLETED, and it is
        // returned fetched with the complete property set.
        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(completeResponse);
        // Severity 0 on the operation report, with exactly one returned item, is what every
        // successful completion in this class expects.
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        // Completion must store a new state of the item, so the state id before and after must
        // differ.
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));

        // complete should be set, so should just used isComplete
        assertTrue(completedBuildResult.isComplete());
    }

    public void testMakeBuildCompleteNotCompletePropertiesPartial() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // Only BUILD_REQUESTS is asked for, so the returned item is partial.
        String[] properties = { IBuildResult.PROPERTY_BUILD_REQUESTS };
        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, false, properties);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));

        // complete should not be set, so can't just use isComplete
        assertFalse(completedBuildResult.isComplete());

        // BUILD_REQUESTS should be set, so it will show up as complete
        assertTrue(PropertyHelper.arePropertiesSet(properties, completedBuildResult));
    }

    public void testMakeBuildCompleteNoProcessPermissions() throws Exception {
        // customize the process
        String processPath = new StringBuilder("testdata/process/").append(getName()).append(".xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        // The process is customized before the result exists; creating and saving the result still
        // succeed, so only the makeBuildComplete call is refused.
        customizeProcess(getProcessArea(), getFileContents(processPath));

        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        try {
            getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_COMPLETE);
            fail();
        } catch (TeamOperationCanceledException e) {
            assertIsPermissionDeniedException(e, "Control The Build Lifecycle"); //$NON-NLS-1$
        }

        // fetch the build result and verify it is still in progress
        IBuildResult incompleteBuildResult = (IBuildResult) fetchCurrent(buildResult);
        assertEquals(BuildState.IN_PROGRESS, incompleteBuildResult.getState());
    }

    public void testMakeBuildCompleteBuildNotNecessary() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.NOT_STARTED);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // Passing true for a NOT_STARTED result removes it instead of completing it: the response
        // carries no client items and the result can no longer be found.
        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, true, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(0, completeResponse.getClientItems().length);
        assertNotFound(buildResult);
    }

    public void testMakeBuildCompleteBuildNotNecessaryMarksDeletion() throws Exception {
        // create a build result
        String label = getTestName();
        // The two-argument helper attaches the build definition itself, so no separate
        // setBuildDefinition call is needed here.
        IBuildResult buildResult = createBuildResultWithLabel(label, fBuildDefinition);

        // create the build activities
        IBuildActivities activities = (IBuildActivities) IBuildActivities.ITEM_TYPE.createItem();
        activities.setBuildResult(buildResult);
        // The activities are saved before being linked so the result's handle refers to a stored
        // item; the result itself is saved last so it keeps both links.
        save(activities);
        setBuildActivitiesHandle(buildResult, activities);

        // create the build result contributions
        IBuildResultContributions buildResultContributions = (IBuildResultContributions) IBuildResultContributions.ITEM_TYPE.createItem();
        buildResultContributions.setBuildResult(buildResult);
        save(buildResultContributions);
        setBuildResultContributionsHandle(buildResult, buildResultContributions);

        // mark the build result not started
        setBuildState(buildResult, BuildState.NOT_STARTED);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // Same not-necessary call as the previous test, now checking that the items linked to the
        // result go away with it.
        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, true, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(0, completeResponse.getClientItems().length);
        assertNotFound(buildResult);

        // ensure that build activities were also deleted
        IBuildActivities fetchedActivities = (IBuildActivities) fetchCurrent(activities);
        assertTrue(fetchedActivities.isDeleted());

        // ensure that build result contributions were also deleted
        IBuildResultContributions fetchedResultContributions = (IBuildResultContributions) fetchCurrent(buildResultContributions);
        assertTrue(fetchedResultContributions.isDeleted());
    }

    public void testMakeBuildCompleteBuildNotNecessaryWrongState() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        try {
            // An IN_PROGRESS result cannot be discarded as not necessary; the state check fails
            // with the same message key as completing an already completed result.
            getRequestService().makeBuildComplete(buildResult, true, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (TeamBuildStateException exception) {
            validateTeamBuildStateException(exception, buildResult, Messages.getClientString("TeamBuildService.5")); //$NON-NLS-1$
        }
    }

    public void testMakeBuildCompleteNoStartTime() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        // A start time of 0 stands for a result with no recorded start; completion must still
        // succeed and give COMPLETED.
        buildResult.setBuildStartTime(0);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertEquals(-1, buildResult.getBuildTimeTaken());
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));
    }

    public void testMakeBuildCompleteNoStartTimeGreaterThanEndTime() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        // A start time 10,000 ms after the server's current time lies after the completion time,
        // so no positive duration can be computed from it; completion must still succeed.
        buildResult.setBuildStartTime(getCurrentMillisecondsOnServer() + 10000L);
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertEquals(-1, buildResult.getBuildTimeTaken());
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));
    }

    public void testMakeBuildCompleteNoStartTimeLessThanEndTime() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        // Starting at the server's current time means the completion time comes later, so the
        // completed result must report a positive time taken.
        buildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse completeResponse = getRequestService().makeBuildComplete(buildResult, false, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertTrue(completedBuildResult.getBuildTimeTaken() > 0);
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));
    }

    public void testMakeBuildCompleteCompletesCurrentActivitiesWithAutoCompleteSet() throws Exception {
        // create a build result
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
        save(buildResult);

        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // start an activity with autoComplete=false
        String activityId = createTestArtifactId("noAutoComplete"); //$NON-NLS-1$
        // The last argument is the auto-complete flag; this first activity is started with false
        // and must stay incomplete after the build completes.
        IObjectsResponse startResponse = getBuildService().startBuildActivity(buildResult, activityId, null, false);
        // The response's first client object is the id of the new activity, kept so the activity
        // can be found again after completion.
        IBuildActivityId currentBuildActivityId = (IBuildActivityId) startResponse.getClientObjects()[0];
        IOperationReport report = startResponse.getOperationReport();
        assertNotNull(report);
        assertEquals(0, report.getSeverity());

        // start another activity with autoComplete=true
        activityId = createTestArtifactId("autoComplete"); //$NON-NLS-1$
        startResponse = getBuildService().startBuildActivity(buildResult, activityId, null, true);
        IBuildActivityId autoBuildActivityId = (IBuildActivityId) startResponse.getClientObjects()[0];
        report = startResponse.getOperationReport();
        assertNotNull(report);
        assertEquals(0, report.getSeverity());

        // fetch the current results again so we know which activities are current
        BuildResult currentBuildResult = (BuildResult) fetchCurrent(buildResult);

        // fetch the current activity list for the build
        IBuildActivitiesHandle buildActivitiesHandle = (IBuildActivitiesHandle) currentBuildResult.getBuildActivities();
        IBuildActivities buildActivities = (IBuildActivities) fetchCurrent(buildActivitiesHandle);

        // find and store the build activities
        List<IBuildActivity> buildActivityList = buildActivities.getActivities();
        // Before completion both activities exist and neither is complete, so any change seen
        // later comes from makeBuildComplete.
        assertEquals(2, buildActivityList.size());
        assertFalse(buildActivityList.get(0).isComplete());
        assertFalse(buildActivityList.get(1).isComplete());

        // complete the build
        IItemsResponse completeResponse = getRequestService().makeBuildComplete(currentBuildResult, false, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(completeResponse);
        assertEquals(0, completeResponse.getOperationReport().getSeverity());
        assertEquals(1, completeResponse.getClientItems().length);
        BuildResult completedBuildResult = (BuildResult) completeResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertTrue(completedBuildResult.getBuildTimeTaken() > 0);
        assertFalse(currentBuildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));

        // find the build activity list from the completed results
        buildActivitiesHandle = (IBuildActivitiesHandle) completedBuildResult.getBuildActivities();
        assertNotNull(buildActivitiesHandle);

        // fetch the activity list
        buildActivities = (IBuildActivities) fetchCurrent(buildActivitiesHandle);

        // make sure the activity list is split correctly
        buildActivityList = buildActivities.getActivities();
        assertEquals(2, buildActivityList.size());
        // The list order is not relied on: if the first entry is not the auto-complete activity,
        // the two entries are swapped before their ids are checked.
        IBuildActivity autoBuildActivity = (IBuildActivity) buildActivityList.get(0);
        IBuildActivity currentBuildActivity = (IBuildActivity) buildActivityList.get(1);
        if (!autoBuildActivity.getUniqueId().equals(autoBuildActivityId.getId())) {
            autoBuildActivity = currentBuildActivity;
            currentBuildActivity = (IBuildActivity) buildActivityList.get(0);
        }
        assertEquals(autoBuildActivityId.getId(), autoBuildActivity.getUniqueId());
        assertEquals(currentBuildActivityId.getId(), currentBuildActivity.getUniqueId());
        // Only the activity started with auto-complete set is closed by completion; the other one
        // stays open.
        assertTrue(autoBuildActivity.isComplete());
        assertFalse(currentBuildActivity.isComplete());
    }

    public void testMakeBuildCompleteWarnsOfIncompleteActivities() throws Exception {
        // The same scenario is run with the arguments OK, WARNING and true, where the variant
        // below uses ERROR, ERROR and false.
        testMakeBuildCompleteWarnsOfIncompleteActivities(BuildStatus.OK, BuildStatus.WARNING, true);
    }

    public void testMakeBuildCompleteWarnsOfIncompleteActivitiesWithErrorStatus() throws Exception {
        // An ERROR status is passed in and ERROR is expected out, with false as the last argument.
        testMakeBuildCompleteWarnsOfIncompleteActivities(BuildStatus.ERROR, BuildStatus.ERROR, false);
    }

}
