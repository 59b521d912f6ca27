/*
 * Marks build results as allowed to be deleted, from an Ant task given either one build result
 * UUID or a build definition id. doProcess first checks that exactly one of the two attributes is
 * set, then gets the repository and build client. It collects result handles through
 * fetchUuidResult or fetchListResult, fetches the full items, and saves a working copy of each
 * with its delete flag turned on. The setters must run before doProcess, because the attributes
 * choose which path is taken.
 */
package team.ant.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * SetBuildResultDeletableTask
 *
 */
public class SetBuildResultDeletableTask
extends AbstractExtensionsTeamTask
implements IDebugAnt
{
    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private ITeamBuildClient buildClient;
    private ITeamRepository repo;
    private NullProgressMonitor monitor;

    private String buildId;
    private String buildResultUUID;

    // ------------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------------

    @Override
    protected void doProcess() throws TeamRepositoryException
    {
        // The method name is only worked out when debugging is on, so the flow calls below just
        // get null when it is off.
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, cls, mnm);

        // Valid cases are a non-blank buildResultUUID with buildId unset, or a non-blank buildId
        // with buildResultUUID unset. For example, buildId "nightly" with buildResultUUID null
        // passes, but setting both attributes, even to blank strings, throws the "not allowed
        // both" error.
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

        // The build client is stored in a field because fetchListResult also uses it, so it must
        // be set before either fetch helper runs.
        this.repo = super.getTeamRepository();
        this.buildClient = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);
        List<IBuildResultHandle>buildResultHandleList = new ArrayList<IBuildResultHandle>();
        // A UUID gives exactly one handle, while a build id gives every handle that its
        // definition's query returns.
        if ( this.buildId == null )
        {
            buildResultHandleList.add(fetchUuidResult(this.buildResultUUID));
        }
        else
        {
            buildResultHandleList.addAll(fetchListResult(this.buildId));
        }
    
        // The handles have no item state yet, so the complete items are fetched here. The
        // permission-aware fetch reports denied and missing items in the result instead of failing
        // the whole call.
        IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(buildResultHandleList, 1, monitor);
   
        // A single denied or missing item stops the whole run before any result is saved.
        if (fetchResult.hasPermissionDeniedItems())
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, this.buildResultUUID));
        }
        else if (fetchResult.hasNotFoundItems())
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, this.buildResultUUID));
        }
        else
        {
            for (Object fetchedObject : fetchResult.getRetrievedItems())
            {
                // Retrieved entries that are not build results are skipped silently.
                if (fetchedObject instanceof IBuildResult)
                {
                    IBuildResult buildResult = (IBuildResult) fetchedObject;
             
                    // The fetched item is changed only through its working copy, and that copy is
                    // what gets saved, one save per result.
                    IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
                    workingCopy.setDeleteAllowed(true);
                    buildClient.save(workingCopy, monitor);
                    log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, buildResult.getLabel()));
                }
            }
        }

        if (dbg.isFlow()) Debug.leave(dbg, cls, mnm);
    }

    /**
     * Finds the build definition by id and queries its build results, newest start time first.
     */
    protected List<IBuildResultHandle> fetchListResult(String buildId) throws TeamRepositoryException
    {
        String mnm = new Mnm(){}.get();
        if (dbg.isFlow()) Debug.enter(dbg, cls, mnm);
        
        IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);

        // An unknown id means there are no results to query, so the task fails with a not-found
        // message naming the id.
        if (null == buildDefinition)
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
        }
        else
        {
            IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
            IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
            // The filter compares against a handle argument, which is filled from the parameters
            // array passed to queryItems.
            itemQuery.filter(buildResultQueryModel.buildDefinition()._eq(itemQuery.newItemHandleArg()));
            itemQuery.orderByDsc(buildResultQueryModel.buildStartTime());

            Object[] parameters =
            {
                    buildDefinition.getItemHandle()
            };

            int options = 512;
            // Only the handles in this single returned page are passed back, and no further pages
            // are requested.
            IItemQueryPage queryResult = buildClient.queryItems(itemQuery, parameters, options, monitor);

            if (dbg.isFlow()) Debug.leave(dbg, cls, mnm, Integer.toString(queryResult.getItemHandles().size()));
            return queryResult.getItemHandles();
        }
    }

    /**
     * Builds a result handle straight from the UUID text without contacting the repository, so a
     * UUID that has no matching item is first noticed by the fetch in doProcess.
     */
    protected IBuildResultHandle fetchUuidResult(String buildResultUUID) throws TeamRepositoryException
    {
        String mnm = new Mnm(){}.get();
        if (dbg.isFlow()) Debug.enter(dbg, cls, mnm);
        
        UUID uuid = UUID.valueOf(buildResultUUID);
        // The null second argument creates the handle with no state attached.
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
           
        if (dbg.isFlow()) Debug.leave(dbg, cls, mnm, buildResultHandle.toString());   
        return buildResultHandle;
    }
    
    // ------------------------------------------------------------------------
    // Getters/Setters
    // ------------------------------------------------------------------------

    /**
     * Get the {@link #buildId} field
     *
     * @return id
     */
    protected final String getBuildId()
    {
        return buildId;
    }

    /**
     * @see #buildId
     */
    public final void setBuildId(String buildId)
    {
        // Ant calls this for the buildId attribute. A null value leaves the task in UUID mode.
        this.buildId = buildId;
        if (dbg.isFlow()) Debug.inout(dbg, cls, new Mnm(){}.get(), this.buildId);
    }

    protected final String getBuildResultUUID()
    {
        return buildResultUUID;
    }

    /**
     * Ant calls this for the buildResultUUID attribute. doProcess rejects it if buildId is also
     * set.
     */
    public final void setBuildResultUUID(String buildResultUUID)
    {
        this.buildResultUUID = buildResultUUID;
        if (dbg.isFlow()) Debug.inout(dbg, cls, new Mnm(){}.get(), this.buildResultUUID);
    }
}
