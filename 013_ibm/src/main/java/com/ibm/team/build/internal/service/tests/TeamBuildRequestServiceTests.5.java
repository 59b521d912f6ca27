/*
 * These tests drive the build request service's makeBuildComplete and makeBuildIncomplete
 * operations against saved build results and check what each call returns and persists. Most tests
 * save an in-progress result linked to a build definition, refetch it, call the service, and then
 * check the report severity, the returned item, its new state, and that its state id changed. The
 * makeBuildComplete tests also read the definition's average data to check which results count
 * toward the average build time. The makeBuildIncomplete tests cover argument validation, missing
 * items, an invalid starting state, property subsets, a denied permission and unusable start
 * times.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildAverageDataHandle;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.ItemNotFoundException;
import java.util.List;

public class TeamBuildRequestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Build definition that many tests attach their results to; some tests replace it with a saved
     * working copy or a freshly created definition.
     */
    private IBuildDefinition fBuildDefinition;

    /**
     * @param beforeStatus - status to set on the build before making it
     *            complete
     * @param afterStatus - expected status of the build after it is made
     *            complete
     * @param ignoreWarnings - ignore warnings flag to set on the build
     * @throws Exception
     */
    private void testMakeBuildCompleteWarnsOfIncompleteActivities(BuildStatus beforeStatus, BuildStatus afterStatus,
            boolean ignoreWarnings) throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult.setStatus(beforeStatus);
        buildResult.setIgnoreWarnings(ignoreWarnings);
        // A start time is needed so that completion can compute a positive time taken, which is
        // checked further down.
        buildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
        save(buildResult);
        // Refetch so that the in-progress state, with its state id, is what the service sees next.
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        String noAutoComplete = createTestArtifactId("noAutoComplete");
        // The last argument is false; the tests below expect that this activity is still
        // unfinished both before and after the build is completed.
        IObjectsResponse response = getBuildService().startBuildActivity(buildResult, noAutoComplete, null, false);
        // The first client object in the response is the id of the activity just started; it is
        // matched against the activity's unique id after completion.
        IBuildActivityId noAutoCompleteId = (IBuildActivityId) response.getClientObjects()[0];
        IOperationReport report = response.getOperationReport();
        assertNotNull(report);
        assertEquals(0, report.getSeverity());
        // Activities hang off the saved result through a handle, so the result and then its
        // activities item must each be fetched.
        BuildResult currentBuildResult = (BuildResult) fetchCurrent(buildResult);
        IBuildActivitiesHandle activitiesHandle = currentBuildResult.getBuildActivities();
        IBuildActivities buildActivities = (IBuildActivities) fetchCurrent(activitiesHandle);
        List<IBuildActivity> activityList = buildActivities.getActivities();
        assertEquals(1, activityList.size());
        assertFalse(activityList.get(0).isComplete());

        // Completion is expected to succeed with severity 0 even though an activity is still open.
        IItemsResponse itemsResponse = getRequestService().makeBuildComplete(currentBuildResult, false,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(itemsResponse);
        assertEquals(0, itemsResponse.getOperationReport().getSeverity());
        assertEquals(1, itemsResponse.getClientItems().length);
        BuildResult completedBuildResult = (BuildResult) itemsResponse.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertTrue(completedBuildResult.getBuildTimeTaken() > 0);
        // Completing saves a new state of the result, so the state id from before the call must
        // differ from the returned one.
        assertFalse(currentBuildResult.getStateId().getUuidValue().equals(
                completedBuildResult.getStateId().getUuidValue()));

        activitiesHandle = completedBuildResult.getBuildActivities();
        assertNotNull(activitiesHandle);
        buildActivities = (IBuildActivities) fetchCurrent(activitiesHandle);
        activityList = buildActivities.getActivities();
        assertEquals(1, activityList.size());
        IBuildActivity noAutoCompleteActivity = activityList.get(0);
        // After completion the same single activity is present and still not complete.
        assertEquals(noAutoCompleteId.getId(), noAutoCompleteActivity.getUniqueId());
        assertFalse(noAutoCompleteActivity.isComplete());

        assertEquals(afterStatus, completedBuildResult.getStatus());
    }

    /**
     * Completes an in-progress result that has no start time or status set, and expects success,
     * the COMPLETED state and a new state id.
     */
    public void testMakeBuildCompleteUpdateBuildDefinitionBuildDefinitionIdDoesNotExist() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse response = getRequestService().makeBuildComplete(buildResult, false,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        assertFalse(buildResult.getStateId().getUuidValue().equals(completedBuildResult.getStateId().getUuidValue()));
    }

    public void testMakeBuildCompleteUpdateBuildDefinitionBuildAverageDataDoesNotExist() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        // A positive time taken is set up front so the result carries a duration into the average
        // update.
        buildResult.setBuildTimeTaken(50);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        // The definition is pointed at a handle to an average data item that is created but never
        // saved, then the definition is saved with that dangling reference.
        fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();
        IBuildAverageDataHandle nonExistentAverageData = (IBuildAverageDataHandle) IBuildAverageData.ITEM_TYPE
                .createItem();
        fBuildDefinition.setBuildAverageData(nonExistentAverageData);
        fBuildDefinition = save(fBuildDefinition);

        // Completion must still succeed even though the definition's average data cannot be
        // fetched.
        IItemsResponse response = getRequestService().makeBuildComplete(buildResult, false,
                IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult completedBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(completedBuildResult);
        assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
        IBuildDefinition definition = (IBuildDefinition) fetchCurrent(fBuildDefinition);
        assertNotNull(definition.getBuildAverageData());
        // The definition ends up with a different average data item than the unsaved one it was
        // given.
        assertFalse(definition.getBuildAverageData().sameItemId(nonExistentAverageData));
    }

    /**
     * Checks that results of every build status count toward the average time: each is completed
     * in turn, their times are summed, and the stored average must equal the sum divided by the
     * count.
     */
    public void testMakeBuildCompleteUpdateBuildDefinitionIncludesAllResults() throws Exception {
        String label = getTestName();
        String typeId = label + ".buildDefinition";
        fBuildDefinition = createBuildDefinition(typeId);
        // Uses its own fresh definition so that only this test's results feed its average.
        fBuildDefinition = associateProcessArea(fBuildDefinition, getProcessArea());

        // create an in-progress build result for each possible status; all of
        // them are included in the calculation of average build time.
        BuildStatus[] buildStatuses = BuildStatus.values();
        IBuildResult[] buildResults = new IBuildResult[buildStatuses.length];
        for (int i = 0; i < buildStatuses.length; i++) {
            buildResults[i] = createBuildResultWithLabel(label + i);
            setBuildState(buildResults[i], BuildState.IN_PROGRESS);
            buildResults[i].setBuildDefinition(fBuildDefinition);
            buildResults[i].setStatus(buildStatuses[i]);
            buildResults[i].setBuildStartTime(getCurrentMillisecondsOnServer());
            save(buildResults[i]);
            // Each result is refetched so the later state id comparison is made against the saved
            // state.
            buildResults[i] = (IBuildResult) fetchCurrent(buildResults[i]);
        }

        long timeTaken = 0;
        for (int j = 0; j < buildResults.length; j++) {
            IItemsResponse response = getRequestService().makeBuildComplete(buildResults[j], false,
                    IBuildResult.PROPERTIES_VIEW_ITEM);
            assertNotNull(response);
            assertEquals(0, response.getOperationReport().getSeverity());
            assertEquals(1, response.getClientItems().length);
            IBuildResult completedBuildResult = (IBuildResult) response.getFirstClientItem();
            assertNotNull(completedBuildResult);
            assertEquals(BuildState.COMPLETED, completedBuildResult.getState());
            assertFalse(buildResults[j].getStateId().getUuidValue().equals(
                    completedBuildResult.getStateId().getUuidValue()));
            // Accumulated as a long so that the division below matches the stored average's
            // integer arithmetic.
            timeTaken += completedBuildResult.getBuildTimeTaken();
        }

        // The definition is fetched with all properties so that its average data handle is
        // available.
        fBuildDefinition = (IBuildDefinition) fetchCurrent(fBuildDefinition, IBuildDefinition.PROPERTIES_COMPLETE);
        IBuildAverageData buildAverageData = (IBuildAverageData) fetchCurrent(fBuildDefinition.getBuildAverageData());
        // Integer division truncates; with three results taking 10, 20 and 31 ms the sum is 61 and
        // the expected average is 61 / 3 = 20.
        assertEquals((timeTaken / buildStatuses.length), buildAverageData.getAverageBuildTimeTaken());
    }

    /**
     * Saves one result in each build state, all with time taken 1000, and then completes one more
     * in-progress result; only the saved completed result and the newly completed one are expected
     * to count, so the average is their mean.
     */
    public void testMakeBuildCompleteUpdateBuildDefinitionOnlyIncludeCompleteResults() throws Exception {
        String label = getTestName();
        String typeId = label + ".buildDefinition";
        IBuildDefinition buildDefinition = createBuildDefinition(typeId);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());
        int timeTaken = 1000;

        // create a build for each possible build state
        for (BuildState buildState : BuildState.values()) {
            IBuildResult buildResult = createBuildResultWithLabel(label + buildState.name());
            setBuildState(buildResult, buildState);
            buildResult.setBuildDefinition(buildDefinition);
            buildResult.setStatus(BuildStatus.OK);
            buildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
            // of these builds, only the completed one is expected to count
            // towards the average
            buildResult.setBuildTimeTaken(timeTaken);
            save(buildResult);
        }

        // This result is saved without a time taken; makeBuildComplete computes it from the start
        // time.
        IBuildResult completedBuildResult = createBuildResultWithLabel(label);
        setBuildState(completedBuildResult, BuildState.IN_PROGRESS);
        completedBuildResult.setBuildDefinition(buildDefinition);
        completedBuildResult.setStatus(BuildStatus.OK);
        completedBuildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
        save(completedBuildResult);

        completedBuildResult = (IBuildResult) getRequestService().makeBuildComplete(completedBuildResult, false,
                IBuildResult.PROPERTIES_VIEW_ITEM).getFirstClientItem();

        buildDefinition = (IBuildDefinition) fetchCurrent(buildDefinition, IBuildDefinition.PROPERTIES_COMPLETE);
        IBuildAverageData buildAverageData = (IBuildAverageData) fetchCurrent(buildDefinition.getBuildAverageData());
        // Two results are averaged with integer division; if the new build took 40 ms the expected
        // average is (40 + 1000) / 2 = 520.
        assertEquals((completedBuildResult.getBuildTimeTaken() + timeTaken) / 2, buildAverageData
                .getAverageBuildTimeTaken());
    }

    /**
     * Five completed results with time taken -1 are saved first; they must not count, so after one
     * more build is completed the average equals that build's own time taken.
     */
    public void testMakeBuildCompleteUpdateBuildDefinitionOnlyIncludeResultsWithATimeTakenGreaterThanZero() throws Exception {
        String label = getTestName();
        String typeId = label + ".buildDefinition";
        IBuildDefinition buildDefinition = createBuildDefinition(typeId);
        buildDefinition = associateProcessArea(buildDefinition, getProcessArea());

        // create completed build results without a time taken; they are not
        // included in the calculation of average build time.
        for (int i = 0; i < 5; i++) {
            IBuildResult buildResult = createBuildResultWithLabel(label + i);
            setBuildState(buildResult, BuildState.COMPLETED);
            buildResult.setBuildDefinition(buildDefinition);
            buildResult.setStatus(BuildStatus.OK);
            buildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
            // A time taken of -1 marks a result with no duration, which the average update skips.
            buildResult.setBuildTimeTaken(-1);
            save(buildResult);
        }

        IBuildResult completedBuildResult = createBuildResultWithLabel(label);
        setBuildState(completedBuildResult, BuildState.IN_PROGRESS);
        completedBuildResult.setBuildDefinition(buildDefinition);
        completedBuildResult.setStatus(BuildStatus.OK);
        completedBuildResult.setBuildStartTime(getCurrentMillisecondsOnServer());
        save(completedBuildResult);

        completedBuildResult = (IBuildResult) getRequestService().makeBuildComplete(completedBuildResult, false,
                IBuildResult.PROPERTIES_VIEW_ITEM).getFirstClientItem();

        buildDefinition = (IBuildDefinition) fetchCurrent(buildDefinition, IBuildDefinition.PROPERTIES_COMPLETE);
        IBuildAverageData buildAverageData = (IBuildAverageData) fetchCurrent(buildDefinition.getBuildAverageData());
        // With every earlier result excluded, the average over one result is that result's time
        // taken.
        assertEquals(completedBuildResult.getBuildTimeTaken(), buildAverageData.getAverageBuildTimeTaken());
    }

    /**
     * A null handle must be rejected with an IllegalArgumentException naming the buildResultHandle
     * parameter.
     */
    public void testMakeBuildIncompleteNullBuildResult() throws Exception {
        try {
            getRequestService().makeBuildIncomplete(null, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullValidated(exception, "buildResultHandle");
        }
    }

    public void testMakeBuildIncompleteNullElementsInProperties() throws Exception {
        try {
            // The second element is null, so the validation is expected to report index 1 of the
            // properties argument.
            String[] properties = new String[] { IBuildResult.PROPERTY_BUILD_TIME_TAKEN, null };
            // A new, unsaved handle is enough here because the properties check is expected to
            // fail before any lookup.
            getRequestService().makeBuildIncomplete((IBuildResultHandle) IBuildResult.ITEM_TYPE.createItem(), properties);
            fail();
        } catch (IllegalArgumentException exception) {
            assertNotNullElementsValidated(exception, "properties", 1);
        }
    }

    /**
     * The result is created but never saved, so the service must report it as not found.
     */
    public void testMakeBuildIncompleteDoesNotExist() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        try {
            getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (ItemNotFoundException e) {
            // expected exception
        }
    }

    /**
     * A result that is already INCOMPLETE cannot be made incomplete again; the exception must
     * carry the result and the client message for key TeamBuildRequestService.3.
     */
    public void testMakeBuildIncompleteAlreadyIncomplete() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.INCOMPLETE);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);
        try {
            getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_REQUIRED);
            fail();
        } catch (TeamBuildStateException exception) {
            validateTeamBuildStateException(exception, buildResult, Messages
                    .getClientString("TeamBuildRequestService.3")); //$NON-NLS-1$
        }
    }

    /**
     * With PROPERTIES_COMPLETE requested, the returned item is expected to report isComplete() as
     * true, while its build state is INCOMPLETE.
     */
    public void testMakeBuildIncompleteNotIncompletePropertiesComplete() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);
        IItemsResponse response = getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_COMPLETE);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(incompleteBuildResult);
        assertEquals(BuildState.INCOMPLETE, incompleteBuildResult.getState());
        assertFalse(buildResult.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
        assertTrue(incompleteBuildResult.isComplete());
    }

    /**
     * Only the build time taken property is requested, so the returned item is expected to be
     * partial (isComplete() false) while that one property is set.
     */
    public void testMakeBuildIncompleteNotIncompletePropertiesPartial() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);
        String[] properties = new String[] { IBuildResult.PROPERTY_BUILD_TIME_TAKEN };
        IItemsResponse response = getRequestService().makeBuildIncomplete(buildResult, properties);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(incompleteBuildResult);
        assertEquals(BuildState.INCOMPLETE, incompleteBuildResult.getState());
        assertFalse(buildResult.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
        assertFalse(incompleteBuildResult.isComplete());
        assertTrue(PropertyHelper.arePropertiesSet(properties, incompleteBuildResult));
    }

    /**
     * Loads a customized process for the process area, read from a file named after this test, to
     * take away the permission needed to abandon a build.
     */
    public void testMakeBuildIncompleteNoProcessPermissions() throws Exception {
        // Remove the "Abandon Build" permission
        String processPath = new StringBuilder("testdata/process/").append(getName()).append(".xml").toString(); //$NON-NLS-1$
        customizeProcess(getProcessArea(), getFileContents(processPath));

        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);
        try {
            getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_COMPLETE);
            // The call is expected to be cancelled by process advice with a permission-denied
            // report for the named action.
            fail();
        } catch (TeamOperationCanceledException e) {
            assertIsPermissionDeniedException(e, "Abandon Build"); //$NON-NLS-1$
        }
        // Since the operation was refused, the saved result must still be in progress.
        IBuildResult incompleteBuildResult = (IBuildResult) fetchCurrent(buildResult);
        assertEquals(BuildState.IN_PROGRESS, incompleteBuildResult.getState());
    }

    /**
     * A start time of 0 leaves nothing to measure from; the call must still succeed, and the
     * fetched result is expected to show -1 as its time taken.
     */
    public void testMakeBuildIncompleteNoStartTime() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult.setBuildStartTime(0);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse response = getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(incompleteBuildResult);
        assertEquals(BuildState.INCOMPLETE, incompleteBuildResult.getState());
        assertEquals(-1, buildResult.getBuildTimeTaken());
        assertFalse(buildResult.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
    }

    /**
     * The start time is set ten seconds past the server's current time, so a duration ending now
     * would be negative; the call must still succeed with INCOMPLETE state.
     */
    public void testMakeBuildIncompleteNoStartTimeGreaterThanEndTime() throws Exception {
        String label = getTestName();
        IBuildResult buildResult = createBuildResultWithLabel(label);
        buildResult.setBuildDefinition(fBuildDefinition);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult.setBuildStartTime(getCurrentMillisecondsOnServer() + 10000);
        save(buildResult);
        buildResult = (IBuildResult) fetchCurrent(buildResult);

        IItemsResponse response = getRequestService().makeBuildIncomplete(buildResult, IBuildResult.PROPERTIES_REQUIRED);
        assertNotNull(response);
        assertEquals(0, response.getOperationReport().getSeverity());
        assertEquals(1, response.getClientItems().length);
        IBuildResult incompleteBuildResult = (IBuildResult) response.getFirstClientItem();
        assertNotNull(incompleteBuildResult);
        assertEquals(BuildState.INCOMPLETE, incompleteBuildResult.getState());
        // As with a zero start time, the fetched result is expected to show -1 as its time taken.
        assertEquals(-1, buildResult.getBuildTimeTaken());
        assertFalse(buildResult.getStateId().getUuidValue().equals(incompleteBuildResult.getStateId().getUuidValue()));
    }

}
