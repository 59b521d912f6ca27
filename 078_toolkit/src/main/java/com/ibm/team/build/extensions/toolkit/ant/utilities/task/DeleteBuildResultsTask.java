package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.extensions.client.util.BuildDefinition;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.utilities.type.BuildResultExcludeType;
import com.ibm.team.build.extensions.toolkit.ant.utilities.type.BuildResultIncludeType;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * DeleteBuildResultsTask can delete a set of build results. The specification of build results to be deleted can be
 * given using an include and/or an exclude type.
 * <p>
 * See the documentation for the types for more information:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.build.extensions.toolkit.ant.utilities.type.BuildResultIncludeType}</li>
 * <li>{@link com.ibm.team.build.extensions.toolkit.ant.utilities.type.BuildResultExcludeType}</li>
 * </ul>
 */
public class DeleteBuildResultsTask extends AbstractExtensionsTeamTask {

    /**
     * RTC client.
     */
    private ITeamBuildClient buildClient;

    /**
     * RTC internal client.
     */
    private ITeamBuildRecordClient buildRecordClient;

    /**
     * Repository.
     */
    private ITeamRepository repository;

    /**
     * Preview operations only.
     */
    private boolean preview = false;

    /**
     * Set deletable flag for build result even if set to false.
     */
    private boolean setDeletable = false;

    /**
     * ID of the build to process.
     */
    private String buildId;

    /**
     * UUID of one of the {@link IBuildResult}s to process. The build definition ID is extracted from it and the rest
     * of build results will be processed.
     */
    private String buildResultUUID;

    /**
     * Resolved list of build results to delete. Filled by {@link #doProcess()}.
     */
    private final List<IBuildResult> deleteBuildResults = new ArrayList<IBuildResult>();

    /**
     * List of build result includes specified on the task.
     */
    private final List<BuildResultIncludeType> buildResultIncludes = new ArrayList<BuildResultIncludeType>();

    /**
     * List of build result excludes specified on the task.
     */
    private final List<BuildResultExcludeType> buildResultExcludes = new ArrayList<BuildResultExcludeType>();

    /**
     * Do the processing.
     * 
     * @throws TeamRepositoryException
     *             If a problem occurs processing the task.
     */
    public void doProcess() throws TeamRepositoryException {
        String methodName;

        if (dbg.isOn()) {
            // The anonymous subclass is built only when debugging is on, so the method name lookup
            // costs nothing otherwise.
            methodName = new Mnm() {
            }.get();
        } else {
            methodName = null;
        }

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        /*
         * Determine the target.
         * 
         * buildId - Build definition ID to consider.
         * 
         * buildResultUUID - UUID of a build result whose build definition is used to access build results to be checked
         * for deletion.
         */
        if (buildId == null) {
            // Exactly one target is accepted. With no buildId, a non-blank buildResultUUID is
            // required.
            if (!Verification.isNonBlank(buildResultUUID)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
            }
        } else {
            // Any non-null buildResultUUID conflicts with a buildId, whatever its content.
            if (buildResultUUID != null) {

                /*
                 * There should not be specified both a build definition ID and a build result UUID.
                 */
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_BOTH_ATTRIBUTE,
                        Common.COMMON_ATTRIBUTE_BUILDID, Common.COMMON_ATTRIBUTE_BUILDRESULTUUID));
            } else if (!Verification.isNonBlank(buildId)) {
                // A blank buildId is rejected in the same way as a missing one.
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
            }
        }

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
        }

        /*
         * Acquire clients and intermediates.
         */
        repository = getTeamRepository();
        // Both clients come from the same repository. The record client is used only to read build
        // result records for the filters.
        buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
        buildRecordClient = (ITeamBuildRecordClient) repository.getClientLibrary(ITeamBuildRecordClient.class);

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep("Fetch build ID"), dbg);
        }

        /*
         * If no build ID was given, use the build result's build definition to determine the build ID.
         */
        if (buildId == null) {
            // The UUID only selects a build definition. Every result of that definition becomes a
            // candidate, not just this one result.
            IBuildResult buildResult = BuildResult.getBuildResult(repository, buildResultUUID);
            IBuildDefinition buildDefinition = BuildDefinition.getBuildDefinition(repository,
                    buildResult.getBuildDefinition());
            buildId = buildDefinition.getId();
        }

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep("Fetch result handles"), dbg);
        }

        /*
         * Fetch build result handles.
         */
        List<IBuildResultHandle> buildResultHandles = new ArrayList<IBuildResultHandle>(fetchBuildResultHandles(buildId));

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep("Fetch build results"), dbg);
        }

        /*
         * Fetch the build results.
         */
        IFetchResult fetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(buildResultHandles,
                1, monitor);
        // A single denied or missing item aborts the run before anything is marked or deleted.
        // Permission denial is checked first.
        if (fetchResult.hasPermissionDeniedItems()) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, buildResultUUID));
        } else if (fetchResult.hasNotFoundItems()) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, buildResultUUID));
        }

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep("Collect build results"), dbg);
        }

        /*
         * Collect the build results to be deleted. If a build result is not deletable and setDeletable is set, mark it
         * as deletable unless previewing.
         */
        for (Object buildResultObject : fetchResult.getRetrievedItems()) {
            // Retrieved items that are not build results are ignored.
            if (buildResultObject instanceof IBuildResult) {
                IBuildResult buildResult = (IBuildResult) buildResultObject;
                boolean included = false;
                boolean excluded = false;

                // Results that are not deletable are marked deletable only when setDeletable is on
                // and this is not a preview.
                if (!buildResult.isDeleteAllowed()) {

                    if (isSetDeletable()) {

                        /*
                         * This is not just a preview run.
                         */
                        if (!isPreview()) {

                            /*
                             * Get a working copy for the target build result so it can be marked as deletable.
                             */
                            IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
                            workingCopy.setDeleteAllowed(true);
                            // buildResult is replaced by the saved copy, so the filters and the
                            // deletion below see the updated state.
                            buildResult = buildClient.save(workingCopy, monitor);

                            if (dbg.isDebug()) {
                                Debug.debug(dbg, new String[] { simpleName, methodName, "updated",
                                        buildResult.getLabel() });
                            }
                        }
                    } else if (dbg.isItems()) {
                        Debug.items(dbg, new String[] { simpleName, methodName, "skipped", buildResult.getLabel() });
                    }
                }

                /*
                 * Obtain the Build Request and Build Result Record to be used to determine if the build result must be
                 * deleted.
                 */
                final IBuildRequest request = getBuildRequest(buildResult);
                final IBuildResultRecord record = getBuildResultRecord(buildResult);

                // A result qualifies only if at least one include matches, so with no includes
                // nothing is ever deleted. The first matching include ends the loop.
                for (BuildResultIncludeType buildResultInclude : buildResultIncludes) {
                    included = buildResultInclude.isEligible(buildResult, record, request);
                    if (included) {
                        break;
                    }
                }

                // Any matching exclude overrides the includes. For example, a result matched by
                // one include and one exclude is kept.
                for (BuildResultExcludeType buildResultExclude : buildResultExcludes) {
                    excluded = buildResultExclude.isEligible(buildResult, record, request);
                    if (excluded) {
                        break;
                    }
                }

                // When there are no excludes, excluded stays false and the includes alone decide.
                if (included && !excluded) {

                    /*
                     * Logging assigned build result for processing and place in working list of build results for
                     * deletion.
                     */
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] { simpleName, methodName, "include", buildResult.getLabel() });
                    }

                    deleteBuildResults.add(buildResult);
                } else if (dbg.isItems()) {
                    Debug.items(dbg, new String[] { simpleName, methodName, "exclude", buildResult.getLabel() });
                }
            }
        }

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Statistics.getStep("Delete build results"), dbg);
        }

        /*
         * Delete the build results.
         */
        for (IBuildResult buildResult : deleteBuildResults) {
            // Preview only logs the label. Together with the check above, a preview changes no
            // result at all.
            if (isPreview()) {
                log(NLS.bind(Common.COMMON_STATUS_PREVIEW_BUILDRESULT, buildResult.getLabel()));
            } else {
                // The label is read before the delete call, so the log message does not depend on
                // the item after it is removed.
                String buildResultLabel = buildResult.getLabel();

                // Results are deleted one at a time. A failure throws and stops the rest, while
                // results already deleted stay deleted.
                buildClient.delete(buildResult, monitor);

                log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, buildResultLabel));
            }
        }

        if (dbg.isTimerOn()) {
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName });
        }
    }

    /**
     * Obtain the handles for the build results for a given Build Definition using the Build Definition's identifier.
     * 
     * @param buildId
     *            Build definition identifier.
     * @return List of handles for the found build results.
     * @throws TeamRepositoryException
     *             if there is a problem accessing the repository.
     */
    private List<IBuildResultHandle> fetchBuildResultHandles(String buildId) throws TeamRepositoryException {
        String methodName;

        if (dbg.isOn()) {
            methodName = new Mnm() {
            }.get();
        } else {
            methodName = null;
        }

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        // An unknown build ID ends the task with an error instead of yielding an empty list.
        IBuildDefinition buildDefinition = (IBuildDefinition) buildClient.getBuildDefinition(buildId, monitor);
        if (buildDefinition == null) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
        }

        IBaseBuildResultQueryModel.IBuildResultQueryModel root = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;

        IItemQuery query = IItemQuery.FACTORY.newInstance(root);
        // The filter takes one handle argument, supplied by the arguments array below.
        query.filter(root.buildDefinition()._eq(query.newItemHandleArg()));
        // Handles come back newest build start time first.
        query.orderByDsc(root.buildStartTime());

        Object[] arguments = new Object[] { buildDefinition.getItemHandle() };

        // Results are read in pages of this size. For example, 1100 results take three requests:
        // 512, 512, then 76.
        int pageSize = 512;

        IItemQueryPage queryPage = buildClient.queryItems(query, arguments, pageSize, monitor);
        // The reported result size only presizes the list; the pages below supply the actual
        // handles.
        List<IBuildResultHandle> buildResultHandles = new ArrayList<IBuildResultHandle>(queryPage.getResultSize());
        buildResultHandles.addAll(queryPage.getItemHandles());

        // Each further page is fetched with the previous page's token and next start position,
        // until no page remains.
        while (queryPage.hasNext()) {
            queryPage = (IItemQueryPage) buildClient.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(),
                    pageSize, monitor);

            buildResultHandles.addAll(queryPage.getItemHandles());
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName, LogString.valueOf(buildResultHandles) });
        }

        return buildResultHandles;
    }

    /**
     * Get the build request that initiated a specific build result (if any).
     * 
     * @param buildResult
     *            the build result to obtain the build request for.
     * @return the build request that initiated this build result, or <code>null</code> if none was found.
     * @throws TeamRepositoryException
     *             if there is a problem accessing the repository.
     */
    private IBuildRequest getBuildRequest(final IBuildResult buildResult) throws TeamRepositoryException {
        String methodName;

        if (dbg.isOn()) {
            methodName = new Mnm() {
            }.get();
        } else {
            methodName = null;
        }

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        IBuildRequest result = null;
        // Fetches the full requests for every request handle of this result.
        List<IBuildRequest> cookedBuildRequests = repository.itemManager().fetchCompleteItems(
                buildResult.getBuildRequests(), 0, monitor);
        for (IBuildRequest buildRequest : cookedBuildRequests) {
            // Null entries are skipped, and only requests with this action count. If several
            // match, the last one in the list is kept; null means none matched.
            if (buildRequest != null
                    && buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) {
                result = buildRequest;
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName, LogString.valueOf(result) });
        }

        return result;
    }

    /**
     * Get the build result record associated with a specific build result.
     * 
     * @param buildResult
     *            the build result to obtain the build record for.
     * @return the build result record associated with this build result.
     * @throws TeamRepositoryException
     *             if there is a problem accessing the repository.
     */
    private IBuildResultRecord getBuildResultRecord(IBuildResult buildResult) throws TeamRepositoryException {
        String methodName;

        if (dbg.isOn()) {
            methodName = new Mnm() {
            }.get();
        } else {
            methodName = null;
        }

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        // The complete property set is requested so the filters can read any property of the
        // record.
        IBuildResultRecord result = buildRecordClient.getBuildResultRecord(buildResult,
                IBuildResult.PROPERTIES_COMPLETE, monitor);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName, LogString.valueOf(result) });
        }

        return result;
    }

    /**
     * Return the value of the buildId attribute. The buildId can return <code>null</code> if it was not set by the
     * user.
     * 
     * @return the value of the buildId attribute.
     */
    public final String getBuildId() {
        return buildId;
    }

    /**
     * Set the value of the buildId attribute. It should not be set if the buildResultUUID was set.
     * 
     * @param buildId
     *            value of the buildId attribute.
     */
    public final void setBuildId(String buildId) {
        // No conflict check happens here. The rule that only one of buildId and buildResultUUID is
        // set is enforced in doProcess.
        this.buildId = buildId;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(buildId) });
        }
    }

    /**
     * Return the value of the buildResultUUID attribute. The buildResultUUID can return <code>null</code> if it was not
     * set by the user.
     * 
     * @return the value of the buildResultUUID attribute.
     */
    public final String getBuildResultUUID() {
        return buildResultUUID;
    }

    /**
     * Set the value of the buildResultUUID attribute. It should not be set if the buildId was set.
     * 
     * @param buildResultUUID
     *            value of the buildResultUUID attribute.
     */
    public final void setBuildResultUUID(String buildResultUUID) {
        // No conflict check happens here. The rule that only one of buildId and buildResultUUID is
        // set is enforced in doProcess.
        this.buildResultUUID = buildResultUUID;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(buildResultUUID) });
        }
    }

    /**
     * Return the value of the preview attribute.
     * 
     * @return the value of the preview attribute.
     */
    public final boolean getPreview() {
        return preview;
    }

    /**
     * Indicates whether or not the {@link DeleteBuildResultsTask} is in preview mode. When in preview mode, the task
     * will log what actions will be performed by the task, but it will not actually perform those actions.
     * 
     * @return <code>true</code> if the {@link DeleteBuildResultsTask} is in preview mode.
     */
    public final boolean isPreview() {
        return preview;
    }

    /**
     * Set the value of the preview attribute.
     * 
     * @param preview
     *            value of the preview attribute.
     */
    public final void setPreview(final boolean preview) {
        this.preview = preview;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(preview) });
        }
    }

    /**
     * Return the value of the setDeletable attribute.
     * 
     * @return the value of the setDeletable attribute.
     */
    public final boolean getSetDeletable() {
        return setDeletable;
    }

    /**
     * Indicates whether or not the {@link DeleteBuildResultsTask} should assign deletable status to build results that
     * are not deletable.
     * 
     * @return <code>true</code> if the {@link DeleteBuildResultsTask} should assign deletable status to build results
     */
    public final boolean isSetDeletable() {
        return setDeletable;
    }

    /**
     * Set the value of the setDeletable attribute.
     * 
     * @param setDeletable
     *            value of the setDeletable attribute.
     */
    public final void setSetDeletable(final boolean setDeletable) {
        this.setDeletable = setDeletable;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(setDeletable) });
        }
    }

    /**
     * Add an include filter.
     * 
     * @param buildResultInclude
     *            The include filter to add.
     * @throws TeamRepositoryException
     *             If a problem occurs processing the filter.
     */
    public void add(BuildResultIncludeType buildResultInclude) throws TeamRepositoryException {

        /*
         * Data gathered by an instance of the type will be logged on the task's instance of the debugger.
         */
        buildResultInclude.setDebugger(dbg);
        // Includes are evaluated in the order they were added, and the first match decides.
        buildResultIncludes.add(buildResultInclude);
    }

    /**
     * Add an exclude filter.
     * 
     * @param buildResultExclude
     *            The exclude filter to add.
     * @throws TeamRepositoryException
     *             If a problem occurs processing the filter.
     */
    public void add(BuildResultExcludeType buildResultExclude) throws TeamRepositoryException {

        /*
         * Data gathered by an instance of the type will be logged on the task's instance of the debugger.
         */
        buildResultExclude.setDebugger(dbg);
        // Excludes are evaluated in the order they were added, and the first match decides.
        buildResultExcludes.add(buildResultExclude);
    }
}
