package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Allows all of the build results associated with a build definition to be made non-deletable.
 * <h3>Attributes</h3>
 * <ul>
 * <li><b>buildId</b> - The Build definition ID (for example, "Sample Build").</li>
 * <li><b>- or -</b></li>
 * <li><b>buildResultUUID</b> - the build result UUID in string format.</li>
 * </ul>
 * <h3>Prerequisites</h3>
 * You can find information about the following properties in the
 * Javadoc documentation:
 * <ul>
 * <li>{@link AbstractExtensionsTask.Prerequisite#REPOSITORY_ADDRESS}</li>
 * <li>{@link AbstractExtensionsTask.Prerequisite#REPOSITORY_CREDENTIALS}</li>
 * </ul>
 */
public class SetBuildResultNonDeletableTask extends AbstractExtensionsTeamTask implements IDebugAnt {
    private ITeamBuildClient buildClient;
    private ITeamRepository repo;
    private NullProgressMonitor monitor;
    private String buildId;
    private String buildResultUUID;

    /**
     * Creates a new instance of this class.
     */
    public SetBuildResultNonDeletableTask() {
        super();
    }

    @Override
    protected void doProcess() throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() { /* empty */
        }.get() : null;

        if (dbg.isFlow())
            Debug.enter(dbg, cls, mnm);

        // Exactly one of buildId and buildResultUUID must be given. When buildId is null, the UUID
        // must be non-blank.
        if (buildId == null) {
            if (!Verification.isNonBlank(buildResultUUID)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
            }
        } else {
            // A non-null buildResultUUID conflicts with buildId even when it is empty. This test
            // comes before the blank check on buildId.
            if (buildResultUUID != null) {
                throw new TeamRepositoryException(
                        NLS.bind(Common.COMMON_NOTALLOWED_BOTH_ATTRIBUTE, Common.COMMON_ATTRIBUTE_BUILDID,
                                new Object[] { Common.COMMON_ATTRIBUTE_PROCESSAREANAME }));
            }
            if (!Verification.isNonBlank(buildId)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
            }
        }
        // The repository and build client are obtained only once the attributes are valid.
        repo = getTeamRepository();
        buildClient = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);

        // Extract the result
        //
        List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
        // A UUID gives exactly one handle. A definition with no results gives an empty list, so
        // nothing is saved or logged.
        if (buildId == null) {
            buildResultHandleList.add(fetchUuidResult(buildResultUUID));
        } else {
            buildResultHandleList.addAll(fetchListResult(buildId));
        }

        // Full items are needed to read and change the flag. A UUID handle is first checked for
        // existence by this fetch.
        IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(buildResultHandleList, 1,
                monitor);
        // A denied or missing item ends the task before any result is changed.
        if (fetchResult.hasPermissionDeniedItems()) {
            throw new TeamRepositoryException(
                    NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, buildResultUUID, new Object[0]));
        }
        if (fetchResult.hasNotFoundItems()) {
            throw new TeamRepositoryException(
                    NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, buildResultUUID, new Object[0]));
        }

        for (@SuppressWarnings("rawtypes")
        Iterator iterator = fetchResult.getRetrievedItems().iterator(); iterator.hasNext();) {
            Object fetchObject = iterator.next();

            // Anything retrieved that is not a build result is ignored.
            if (fetchObject instanceof IBuildResult) {
                IBuildResult buildResult = (IBuildResult) fetchObject;
                // The change goes onto a working copy of the fetched item, and that copy is saved.
                IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
                workingCopy.setDeleteAllowed(false);
                // Saves happen one result at a time. If one throws, results saved before it stay
                // non-deletable.
                buildClient.save(workingCopy, monitor);
                log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, buildResult.getLabel(), new Object[0]));
            }
        }

        if (dbg.isFlow())
            Debug.leave(dbg, cls, mnm);
    }

    /**
     * Fetch the list of matching result handles for the specified build definition.
     *
     * @param buildId - build definition identifier
     *
     * @return List of build result handles
     *
     * @throws TeamRepositoryException
     */
    protected List<IBuildResultHandle> fetchListResult(String buildId) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() { /* empty */
        }.get() : null;

        if (dbg.isFlow())
            Debug.enter(dbg, cls, mnm);

        IBuildDefinition buildDefinition;

        // An unknown definition ID ends the task here, before the query is built.
        buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
        if (buildDefinition == null) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId, new Object[0]));
        }

        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
        // The definition handle fills this argument from the parameters array when the query runs.
        itemQuery.filter(buildResultQueryModel.buildDefinition()._eq(itemQuery.newItemHandleArg()));
        // Newest start time comes first in the returned handles.
        itemQuery.orderByDsc(buildResultQueryModel.buildStartTime());

        Object[] parameters = new Object[] { buildDefinition.getItemHandle() };

        int options = 512;
        IItemQueryPage queryPage = buildClient.queryItems(itemQuery, parameters, options, monitor);

        if (dbg.isFlow())
            Debug.leave(dbg, cls, mnm, Integer.toString(queryPage.getItemHandles().size()));

        // Only handles from this one page are returned; later pages are never requested.
        return queryPage.getItemHandles();
    }

    /**
     * Create the build result handle for the specified build result UUID.
     *
     * @param buildResultUUID - build result UUID in string format
     *
     * @return Build result handle
     *
     * @throws TeamRepositoryException
     */
    protected IBuildResultHandle fetchUuidResult(String buildResultUUID) throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() { /* empty */
        }.get() : null;

        if (dbg.isFlow())
            Debug.enter(dbg, cls, mnm);

        // The handle is made locally from the parsed UUID and is not read from the server.
        // Existence is tested later by the fetch in doProcess.
        UUID uuid = UUID.valueOf(buildResultUUID);
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid,
                null);

        if (dbg.isFlow())
            Debug.leave(dbg, cls, mnm, buildResultHandle.toString());

        return buildResultHandle;
    }

    /**
     * @return the buildId
     */
    protected final String getBuildId() {
        return buildId;
    }

    /**
     * Used to specify the build identifier for a build definition.
     * @param buildId the buildId to set
     */
    public final void setBuildId(String buildId) {
        // A non-null value selects the definition path and makes setting buildResultUUID not
        // allowed.
        this.buildId = buildId;

        if (dbg.isFlow())
            Debug.inout(dbg, cls, new Mnm() { /* empty */
            }.get(), this.buildId);
    }

    /**
     * @return the buildResultUUID
     */
    protected final String getBuildResultUUID() {
        return buildResultUUID;
    }

    /**
     * Used to specify the UUID for a build result.
     * @param buildResultUUID the buildResultUUID to set
     */
    public final void setBuildResultUUID(String buildResultUUID) {
        // Read only while buildId is null, and then it must not be blank.
        this.buildResultUUID = buildResultUUID;

        if (dbg.isFlow())
            Debug.inout(dbg, cls, new Mnm() { /* empty */
            }.get(), this.buildResultUUID);
    }
}
