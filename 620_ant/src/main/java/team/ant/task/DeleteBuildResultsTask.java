/*
 * Deletes build results of one build definition that pass the task's include and exclude filters.
 * doProcess first requires exactly one of buildId and buildResultUUID, resolving a UUID to its
 * definition id. It then queries every result handle of that definition, newest start time first,
 * and fetches the full items. For each result it can first save the delete-allowed flag, then runs
 * the filters with the result, its record and its default build request. Only after all results
 * are collected are they deleted, or just logged in preview mode.
 */
package team.ant.task;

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

import team.ant.type.BuildResultExcludeType;
import team.ant.type.BuildResultIncludeType;

/**
 * DeleteBuildResultsTask
 *
 */
public class DeleteBuildResultsTask
extends AbstractExtensionsTeamTask
{
    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private ITeamBuildClient buildClient;
    /**
     * Like buildClient and repository, this is assigned at the start of doProcess. The private
     * helpers below read these fields, so they only work after that point.
     */
    private ITeamBuildRecordClient buildRecordClient;
    private ITeamRepository repository;
    /**
     * When true, nothing is saved or deleted; each result that would be deleted is only logged.
     */
    private boolean preview = false;
    /**
     * When true, a result not yet marked delete-allowed is saved with the flag set before it is
     * filtered, unless preview is also on.
     */
    private boolean setDeletable = false;
    /**
     * Exactly one of buildId and buildResultUUID must be given. When only the UUID is set,
     * doProcess fills buildId from that result's build definition.
     */
    private String buildId;
    private String buildResultUUID;
    /**
     * Results that passed the filters, in fetch order; the final loop of doProcess deletes or
     * previews them. It is only added to here, never cleared.
     */
    private final List<IBuildResult> deleteBuildResults = new ArrayList<IBuildResult>();

    /**
     * A result qualifies only if some include filter accepts it and no exclude filter does. With
     * an empty include list nothing is ever deleted.
     */
    private final List<BuildResultIncludeType> buildResultIncludes = new ArrayList<BuildResultIncludeType>();
    private final List<BuildResultExcludeType> buildResultExcludes = new ArrayList<BuildResultExcludeType>();

    // ------------------------------------------------------------------------
    // AbstractExtensionsTeamTask Overrides
    // ------------------------------------------------------------------------

    @Override
    public void doProcess() throws TeamRepositoryException
    {
        // mnm is built only when dbgOn is set and stays null otherwise.
        Mnm mnm = (dbgOn ? new Mnm() {}.enter(dbg, cls) : null);

        // Examples of the check: buildId null and UUID blank fails as a missing UUID. Both
        // non-null fails as not allowed together, even if the UUID is empty. buildId of only
        // spaces fails as a missing build id.
        if (null == buildId)
        {
            if (Verification.isNonBlank(buildResultUUID))
            {
                // OK
            }
            else
            {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
            }
        }
        else if (null != buildResultUUID)
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_BOTH_ATTRIBUTE, Common.COMMON_ATTRIBUTE_BUILDID,
                                                                                                Common.COMMON_ATTRIBUTE_BUILDRESULTUUID));
        }
        else if (Verification.isNonBlank(buildId))
        {
            // OK
        }
        else
        {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
        }

        if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
        // The repository comes from the base class, and both client libraries are taken from it
        // here, before any helper method that uses them is called.
        repository = super.getTeamRepository();
        buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
        buildRecordClient = (ITeamBuildRecordClient) repository.getClientLibrary(ITeamBuildRecordClient.class);

        if (tmrOn) Statistics.logTiming(Statistics.getStep("Fetch build ID"), dbg);
        // Given only a UUID, the whole definition that owns that result is processed, not just the
        // one result.
        if (null == buildId)
        {
            IBuildResult buildResult = BuildResult.getBuildResult(repository, buildResultUUID);
            IBuildDefinition buildDefinition = BuildDefinition.getBuildDefinition(repository, buildResult.getBuildDefinition());
            buildId = buildDefinition.getId();
        }

        if (tmrOn) Statistics.logTiming(Statistics.getStep("Fetch result handles"), dbg);
        // Holds every handle across all query pages, ordered newest start time first.
        List<IBuildResultHandle> buildResultHandles = new ArrayList<IBuildResultHandle>(fetchBuildResultHandles(buildId));

        if (tmrOn) Statistics.logTiming(Statistics.getStep("Fetch build results"), dbg);
        // All results are fetched in one call. A permission-denied or missing item aborts the task
        // before any result is saved or deleted.
        IFetchResult fetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(buildResultHandles, 1, monitor);

        if (fetchResult.hasPermissionDeniedItems())
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, buildResultUUID));
        }
        else if (fetchResult.hasNotFoundItems())
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, buildResultUUID));
        }
        else
        {
            if (tmrOn) Statistics.logTiming(Statistics.getStep("Collect build results"), dbg);
            // Only IBuildResult objects are handled; any other retrieved object is ignored.
            for (Object fetchedObject : fetchResult.getRetrievedItems())
            {
                if (fetchedObject instanceof IBuildResult)
                {
                    IBuildResult buildResult = (IBuildResult) fetchedObject;

                    if (!buildResult.isDeleteAllowed())
                    {
                        if (isSetDeletable())
                        {
                            // In preview mode the flag change is not saved, so the result keeps
                            // its stored state.
                            if (!isPreview())
                            {
                                IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
                                workingCopy.setDeleteAllowed(true);
                                // The copy returned by save replaces the local reference, so the
                                // filters and the later delete work on the updated item.
                                buildResult = buildClient.save(workingCopy, monitor);

                                if (dbg.isDebug()) mnm.debug("updated", buildResult.getLabel());
                            }
                        }
                        else if (dbg.isItems()) mnm.items("skipped", buildResult.getLabel());
                    }

                    // The request and record are fetched for each result so that every filter can
                    // test them. The request is null when the result has no request with the
                    // default request-build action.
                    IBuildRequest buildRequest = getBuildRequest(buildResult);
                    IBuildResultRecord resultRecord = getBuildResultRecord(buildResult);

                    boolean include = false;
                    boolean exclude = false;

                    // The loop stops at the first filter that accepts, and include holds the
                    // answer of the last filter tried. Example: with filters A (rejects) and B
                    // (accepts), include is false after A, then true after B, and the loop breaks.
                    for (BuildResultIncludeType buildResultInclude : buildResultIncludes)
                    {
                        if (include = buildResultInclude.isEligible(buildResult, resultRecord, buildRequest))
                        {
                            break;
                        }
                    }

                    // Same short-circuit as the include loop; with no exclude filters, exclude
                    // stays false.
                    for (BuildResultExcludeType buildResultExclude : buildResultExcludes)
                    {
                        if (exclude = buildResultExclude.isEligible(buildResult, resultRecord, buildRequest))
                        {
                            break;
                        }
                    }

                    // Example: includes [A rejects, B accepts] and excludes [] give include true
                    // and exclude false, so the result is queued. A single accepting exclude
                    // filter would keep it out.
                    if (include && !exclude)
                    {
                        if (dbg.isItems()) mnm.items("include", buildResult.getLabel());
                        deleteBuildResults.add(buildResult);
                    }
                    else
                    {
                        if (dbg.isItems()) mnm.items("exclude", buildResult.getLabel());
                    }
                }
            }
        }

        if (tmrOn) Statistics.logTiming(Statistics.getStep("Delete build results"), dbg);
        // Deletion starts only after every result has been filtered, so an exception while
        // filtering deletes nothing.
        for (IBuildResult buildResult : deleteBuildResults)
        {
            if (isPreview())
            {
                log(NLS.bind(Common.COMMON_STATUS_PREVIEW_BUILDRESULT, buildResult.getLabel()));
            }
            else
            {
                // The label is read before the delete call, so the log message does not need the
                // item once it is removed.
                String label = buildResult.getLabel();
                buildClient.delete(buildResult, monitor);
                log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, label));
            }
        }

        if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
        if (dbgOn) mnm.leave(dbg);
    }

    /**
     * Looks up the definition by id and throws if there is none. It then queries results whose
     * definition equals that definition's handle, sorted by start time descending, and follows
     * every page.
     */
    private List<IBuildResultHandle> fetchBuildResultHandles(String buildId) throws TeamRepositoryException
    {
        Mnm mnm = (dbgOn ? new Mnm() {}.enter(dbg, cls) : null);
        List<IBuildResultHandle> result;

        IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
        if (null == buildDefinition)
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
        }
        else
        {
            IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
            IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
            itemQuery.filter(buildResultQueryModel.buildDefinition()._eq(itemQuery.newItemHandleArg()));
            itemQuery.orderByDsc(buildResultQueryModel.buildStartTime());

            Object[] parameters =
            {
                 buildDefinition.getItemHandle()
            };

            int options = 512;
            IItemQueryPage queryPage = buildClient.queryItems(itemQuery, parameters, options, monitor);

            // The list is sized from the reported result size. Later pages are fetched with the
            // previous page's token and next start position, using the same options, until hasNext
            // is false.
            result = new ArrayList<IBuildResultHandle>(queryPage.getResultSize());
            result.addAll(queryPage.getItemHandles());

            // Follow the remaining pages of the query result
            while (queryPage.hasNext())
            {
                queryPage = (IItemQueryPage) buildClient.fetchPage(queryPage.getToken(),
                        queryPage.getNextStartPosition(), options, monitor);
                result.addAll(queryPage.getItemHandles());
            }
        }

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * Fetches all build requests of the result and returns the last one whose action id is the
     * default request-build action. It returns null when there is none or the list is empty, and
     * null entries are skipped.
     */
    private IBuildRequest getBuildRequest(IBuildResult buildResult) throws TeamRepositoryException
    {
        Mnm mnm = (dbgOn ? new Mnm() {}.enter(dbg, cls) : null);
        IBuildRequest result = null;

        List<IBuildRequest> buildRequests =
            repository.itemManager().fetchCompleteItems(buildResult.getBuildRequests(), 0, monitor);

        for (IBuildRequest request : buildRequests)
        {
            // Return only build request with default build action.
            if (request != null && request.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) //$NON-NLS-1$
                result = request;
        }

        if (dbgOn) mnm.leave(dbg, LogString.valueOf(result));
        return result;
    }

    /**
     * Retrieve build result record.
     *
     * @param buildResult The {@link IBuildResult} whose build result record is being retrieved.
     * @return The {@link IBuildResultRecord}
     * @throws TeamRepositoryException
     */
    private IBuildResultRecord getBuildResultRecord(
            IBuildResult buildResult)
    throws TeamRepositoryException
    {
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);

        // The record is fetched with complete properties and given to every include and exclude
        // filter with the result and request.
        IBuildResultRecord buildResultRecord =
            buildRecordClient.getBuildResultRecord(buildResult, IBuildResult.PROPERTIES_COMPLETE, monitor);

        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, LogString.valueOf(buildResultRecord));
        return buildResultRecord;
    }

    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------

    /**
     * Get the {@link #buildId} field
     *
     * @return id
     */
    public final String getBuildId()
    {
        return buildId;
    }

    /**
     * @see #buildId
     */
    public final void setBuildId(String buildId)
    {
        this.buildId = buildId;
        if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(buildId));
    }

    /**
     * Get the {@link #buildResultUUID} field
     *
     * @return The build result UUID.
     */
    public final String getBuildResultUUID()
    {
        return buildResultUUID;
    }

    /**
     * Set the {@link #buildResultUUID} field
     *
     * @param buildResultUUID The build result UUID.
     */
    public final void setBuildResultUUID(String buildResultUUID)
    {
        this.buildResultUUID = buildResultUUID;
        if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(buildResultUUID));
    }

    /**
     * Get the {@link #preview} field
     *
     * @return value
     */
    public final boolean getPreview()
    {
        return preview;
    }

    /**
     * @see #getPreview
     */
    public final boolean isPreview()
    {
        return preview;
    }

    /**
     * Set the {@link #preview} field
     *
     * @param preview value
     */
    public final void setPreview(boolean preview)
    {
        this.preview = preview;
        if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(preview));
    }

    /**
     * Get the {@link #setDeletable} field
     *
     * @return value
     */
    public final boolean getSetDeletable()
    {
        return setDeletable;
    }

    /**
     * @see #getSetDeletable
     */
    public final boolean isSetDeletable()
    {
        return setDeletable;
    }

    /**
     * Set the {@link #setDeletable} field
     *
     * @param setDeletable value
     */
    public final void setSetDeletable(boolean setDeletable)
    {
        this.setDeletable = setDeletable;
        if (dbgOn) new Mnm() {}.inout(dbg, cls, LogString.valueOf(setDeletable));
    }

    // ------------------------------------------------------------------------
    // Add Methods
    // ------------------------------------------------------------------------

    /**
     * Adds a {@link BuildResultIncludeType} to the {@link #buildResultIncludes}
     * list.
     *
     * @param buildResultInclude The {@link BuildResultIncludeType} to add.
     */
    public void add(BuildResultIncludeType buildResultInclude)
    throws TeamRepositoryException
    {
        // The filter gets the task's debugger before it is stored, so its logging uses the same
        // debugger as the task.
        buildResultInclude.setDebugger(dbg);
        buildResultIncludes.add(buildResultInclude);
    }

    /**
     * Adds a {@link BuildResultExcludeType} to the {@link #buildResultExcludes}
     * list.
     *
     * @param buildResultExclude The {@link BuildResultExcludeType} to add.
     */
    public void add(BuildResultExcludeType buildResultExclude)
    throws TeamRepositoryException
    {
        // Same as the include variant: the exclude filter shares the task's debugger and is tested
        // on every fetched result.
        buildResultExclude.setDebugger(dbg);
        buildResultExcludes.add(buildResultExclude);
    }
}
