/*
 * Runs a check-in request from REST parameters against a workspace connection and component and
 * returns a CheckInResultDTO that records cancellation, out-of-sync shares and line delimiter
 * failures. checkInChanges builds a commit dilemma handler whose callbacks report into the
 * result's lists, then repeatedly builds a NewCheckInOperation through getCommitOp and runs it.
 * When a run fails with resource statuses of code 274, the reported paths are refreshed in the
 * Eclipse workspace and the check-in is tried again. Two public helpers also turn dilemma-handler
 * parameters into a CommitDilemmaHandler or an unchecked-in-changes instruction code for other
 * callers.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IFailedUpload;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCommitDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRefreshEclipseWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class CommitUtil {
    /**
     * Request name handed to parms.validate so validation errors name this request.
     */
    private final static String REQUEST_NAME = "postCheckInChanges"; //$NON-NLS-1$

    /**
     * Checks in the requested changes, refreshing the Eclipse workspace and retrying when the check in reports
     * resources that need a refresh.
     */
    public static CheckInResultDTO checkInChanges(ParmsCheckInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Progress is split out of 100 units: 10 for the connection, 80 for each commit run and 10
        // for each refresh; after a failure the remaining work is reset to 100, so a retried pass
        // again has room for a refresh and a full run.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        parms.validate(REQUEST_NAME);
        IWorkspaceConnection workspace = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        IComponentHandle component = parms.getComponentHandle();
        // Created before the handlers so their callbacks can fill its out-of-sync and line
        // delimiter lists while the commit runs.
        final CheckInResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCheckInResultDTO();

        /**
         * part 1: set up
         */

        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares());
        CommitDilemmaHandler commitDilemmaHandler = getCommitDilemmaHandler(parms.commitDilemmaHandler, outOfSyncDilemmaHandler, result.getLineDelimiterFailures());

        /**
         * part 2: Commit Operation
         */
        try {
            // Holds every path refreshed so far across all attempts, so the same path is never
            // refreshed twice.
            final HashSet<String> pathsRefreshed = new HashSet<String>();

            // retry the check in after refreshing the paths reported by the failure
            boolean retry = true;
            int paranoiaCount = 0;
            // The attempt counter caps the loop at 100 passes; if the last allowed pass still
            // fails with new paths, the loop exits and the result is returned without an
            // exception.
            while (retry && paranoiaCount < 100) {
                retry = false;
                paranoiaCount++;
                // The operation is rebuilt on every pass, so resources and local changes are
                // looked up again after the refresh.
                NewCheckInOperation commitOp = getCommitOp(parms, workspace, component, commitDilemmaHandler);
                try {
                    // A null operation means there was nothing to check in; nothing runs and the
                    // loop ends with retry false.
                    if (commitOp != null) {
                        commitOp.run(monitor.newChild(80));
                    }
                } catch (FileSystemClientException e) {
                    monitor.setWorkRemaining(100);
                    List<String> pathsToRefresh = getPathsToRefresh(e);
                    // drop paths that were already refreshed
                    for (Iterator<String> iPath = pathsToRefresh.iterator(); iPath.hasNext();) {
                        String path = iPath.next();
                        // HashSet.add returns false for a path already refreshed; for example, if
                        // a first failure reports /P/a and /P/b and a second reports only /P/a,
                        // the second list becomes empty.
                        if (!pathsRefreshed.add(path)) {
                            iPath.remove();
                        }
                    }
                    // With no new path left to refresh, a retry could not change anything, so the
                    // original failure is rethrown with its error message.
                    if (pathsToRefresh.isEmpty()) {
                        throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
                    }
                    ParmsRefreshEclipseWorkspace parmsRefresh = new ParmsRefreshEclipseWorkspace();
                    parmsRefresh.openNamedEclipseProjects = true;
                    parmsRefresh.paths = pathsToRefresh.toArray(new String[pathsToRefresh.size()]);
                    // refresh the workspace for the projects that are involved
                    RefreshUtil.refreshEclipseWorkspace(parmsRefresh, monitor.newChild(10));
                    // Setting retry only after a successful refresh makes the next pass try the
                    // check-in again.
                    retry = true;
                }
            }
        } catch (OperationCanceledException e) {
            // Cancellation is reported in the result instead of being thrown, and any lists filled
            // before the cancel are kept.
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * Chooses one of three ways to build the operation: explicit resource paths, versionable item
     * ids matched against pending local changes, or the whole component. Each way targets the
     * given change set when one is set, otherwise a new change set with the comment. Returns null
     * only when ids were given but none matched a pending change.
     */
    private static NewCheckInOperation getCommitOp(ParmsCheckInChanges parms, IWorkspaceConnection workspace, IComponentHandle component,
            CommitDilemmaHandler commitDilemmaHandler) throws TeamRepositoryException {
        NewCheckInOperation commitOp = null;
        // A null Boolean is treated as false, so only an explicit true takes the whole-component
        // branch.
        if (parms.checkInAllComponentChanges == null || !parms.checkInAllComponentChanges) {
            if (parms.resourcesToCheckIn != null && 0 < parms.resourcesToCheckIn.length) {
                IShareable[] shareableToCommit = new IShareable[parms.resourcesToCheckIn.length];

                for (int i = 0; i < parms.resourcesToCheckIn.length; i++) {
                    // Each path is resolved against the Eclipse workspace root; the first path
                    // with no member aborts the whole request, before any operation is built.
                    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(parms.resourcesToCheckIn[i]));
                    if (resource == null) {
                        throw new TeamRepositoryException(NLS.bind(Messages.CommitUtil_1, new Object[] { parms.resourcesToCheckIn[i] }));
                    }
                    ShareableResource shareable = new ShareableResource(resource);
                    shareableToCommit[i] = shareable;
                }
                IChangeSetHandle changeSet = parms.getChangeSetHandle();
                if (changeSet != null) {
                    commitOp = new NewCheckInOperation(workspace, component, shareableToCommit, changeSet, commitDilemmaHandler);
                } else {
                    commitOp = new NewCheckInOperation(workspace, component, shareableToCommit, getComment(parms), commitDilemmaHandler);
                }
            } else {
                // Only ids that match a pending change in this component are kept; unknown ids are
                // skipped silently.
                HashMap<UUID, ILocalChange> localChanges = getLocalChanges(workspace, component);
                ArrayList<ILocalChange> changesToCheckIn = new ArrayList<ILocalChange>(parms.versionablesToCheckIn.length);
                for (int i = 0; i < parms.versionablesToCheckIn.length; i++) {
                    ILocalChange change = localChanges.get(UUID.valueOf(parms.versionablesToCheckIn[i]));
                    if (change != null) {
                        changesToCheckIn.add(change);
                    }
                }
                if (!changesToCheckIn.isEmpty()) {
                    IChangeSetHandle changeSet = parms.getChangeSetHandle();
                    if (changeSet != null) {
                        commitOp = new NewCheckInOperation(workspace, component, changeSet, changesToCheckIn.toArray(new ILocalChange[changesToCheckIn.size()]), commitDilemmaHandler);
                    } else {
                        commitOp = new NewCheckInOperation(workspace, component, changesToCheckIn.toArray(new ILocalChange[changesToCheckIn.size()]), getComment(parms), commitDilemmaHandler);
                    }
                }
            }
        } else {
            // A null array of local changes is passed in place of a list in this branch.
            ILocalChange[] changesToCommit = null;
            IChangeSetHandle changeSet = parms.getChangeSetHandle();
            if (changeSet != null) {
                commitOp = new NewCheckInOperation(workspace, component, changeSet, changesToCommit, commitDilemmaHandler);
            } else {
                commitOp = new NewCheckInOperation(workspace, component, changesToCommit, getComment(parms), commitDilemmaHandler);
            }
        }
        return commitOp;
    }

    /**
     * Collects the paths to refresh from the failure's status tree into a new list, which may be
     * empty.
     */
    private static List<String> getPathsToRefresh(FileSystemClientException e) {
        List<String> paths = new ArrayList<String>();

        IStatus status = e.getStatus();
        getPathsToRefresh(status, paths);

        return paths;
    }

    /**
     * If the status itself is a resource status, only it is checked. Otherwise only its direct
     * children are scanned: resource statuses are checked for code 274, and other children are
     * searched recursively through the status of a CoreException they carry. Children of a plain
     * non-resource child are reached only that way.
     */
    private static void getPathsToRefresh(IStatus status, List<String> paths) {
        if (!(status instanceof IResourceStatus)) {
            for (IStatus child : status.getChildren()) {
                if (child instanceof IResourceStatus) {
                    IResourceStatus resourceStatus = (IResourceStatus) child;
                    // collect the paths of resource statuses with code 274
                    if (resourceStatus.getCode() == 274) {
                        paths.add(resourceStatus.getPath().toString());
                    }
                } else if (child.getException() instanceof CoreException) {
                    IStatus sstatus = ((CoreException) child.getException()).getStatus();
                    if (sstatus != null) {
                        getPathsToRefresh(sstatus, paths);
                    }
                }
            }
        } else {
            IResourceStatus resourceStatus = (IResourceStatus) status;
            // collect the paths of resource statuses with code 274
            if (resourceStatus.getCode() == 274) {
                paths.add(resourceStatus.getPath().toString());
            }
        }

    }

    private static String getComment(ParmsCheckInChanges parms) {
        // A missing comment becomes the empty string, so the new-change-set constructor never gets
        // null.
        return parms.newChangeSetComment == null ? "" : parms.newChangeSetComment; //$NON-NLS-1$
    }

    /**
     * Maps each pending local change in the component under the default root by its target item
     * id; if two changes share an id, the later one replaces the earlier.
     */
    private static HashMap<UUID, ILocalChange> getLocalChanges(IWorkspaceConnection workspace, IComponentHandle component) {
        HashMap<UUID, ILocalChange> result = new HashMap<UUID, ILocalChange>();
        IPath cfaRoot = FileSystemCore.getSharingManager().getDefaultCFARoot();
        ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
        // Pending changes are synced before they are read, so the list reflects the current state
        // on disk.
        lcm.syncPendingChanges(workspace.getContextHandle(), component, cfaRoot);
        for (ILocalChange change : lcm.getPendingChanges(workspace.getContextHandle(), component, cfaRoot)) {
            result.put(change.getTarget().getItemId(), change);
        }
        return result;
    }

    /**
     * Builds a handler whose line delimiter callback goes to a
     * ResourceUtil.LineDelimiterErrorHandler that reports into the given list, and whose three
     * out-of-sync and collision callbacks go to the given out-of-sync handler or its default.
     */
    public static final CommitDilemmaHandler getCommitDilemmaHandler(ParmsCommitDilemmaHandler commitDilemmaHandlerParms, OutOfSyncDilemmaHandler oosDilemmaHandler,
            final List<LineDelimiterErrorDTO> lineDelimiterErrorsReported) {
        // With neither parameters nor an out-of-sync handler there is nothing to customize, and
        // the platform default is returned; in that case the given list is not used.
        if (commitDilemmaHandlerParms == null && oosDilemmaHandler == null) {
            return CommitDilemmaHandler.getDefault();
        }
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler;
        if (oosDilemmaHandler == null) {
            outOfSyncDilemmaHandler = OutOfSyncDilemmaHandler.getDefault();
        } else {
            outOfSyncDilemmaHandler = oosDilemmaHandler;
        }
        final ResourceUtil.LineDelimiterErrorHandler lineDelimiterErrorHandler;
        if (commitDilemmaHandlerParms == null) {
            // Without commit parameters the line delimiter handler gets no delegate, but failures
            // are still reported into the given list.
            lineDelimiterErrorHandler = new ResourceUtil.LineDelimiterErrorHandler(null, lineDelimiterErrorsReported);
        } else {
            lineDelimiterErrorHandler = new ResourceUtil.LineDelimiterErrorHandler(commitDilemmaHandlerParms.lineDelimiterDilemmaHandler, lineDelimiterErrorsReported);
        }
        CommitDilemmaHandler commitDilemmaHandler = new CommitDilemmaHandler() {
            @Override
            public int lineDelimiterErrors(IFailedUpload failedFile) {
                return lineDelimiterErrorHandler.lineDelimiterErrors(failedFile);
            }

            @Override
            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                return outOfSyncDilemmaHandler.outOfSync(sharesOutOfSync);
            }

            @Override
            public boolean willIgnoreAllSharesOutOfSync() {
                return outOfSyncDilemmaHandler.willIgnoreAllSharesOutOfSync();
            }

            @Override
            public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
                return outOfSyncDilemmaHandler.collision(collisions, removedShares, sharesOutOfSync);
            }
        };
        return commitDilemmaHandler;
    }

    /**
     * Returns 2 when no parameters are given, the same code that a null or "fail" instruction
     * yields.
     */
    public static int getUncheckedInChangesInstruction(ParmsPendingChangesDilemmaHandler changeDilemmaHandlerParm) {
        int uncheckedInChangesInstruction = 2;
        if (changeDilemmaHandlerParm != null) {
            uncheckedInChangesInstruction = getInstruction(changeDilemmaHandlerParm.pendingChangesInstruction);
        }
        return uncheckedInChangesInstruction;
    }

    // maps the instruction name to its code: continue 0, cancel 1, fail or none 2, no 3
    private static int getInstruction(String instruction) {
        int uncheckedInChangesInstruction = 2;
        if (null == instruction) {
            uncheckedInChangesInstruction = 2;
        } else if ("fail".equals(instruction)) { //$NON-NLS-1$
            uncheckedInChangesInstruction = 2;
        } else if ("cancel".equals(instruction)) { //$NON-NLS-1$
            uncheckedInChangesInstruction = 1;
        } else if ("continue".equals(instruction)) { //$NON-NLS-1$
            uncheckedInChangesInstruction = 0;
        } else if ("no".equals(instruction)) { //$NON-NLS-1$
            uncheckedInChangesInstruction = 3;
        } else {
            throw new IllegalArgumentException("The value of uncheckedInChangesInstruction must be one of cancel, continue, no or fail"); //$NON-NLS-1$
        }

        return uncheckedInChangesInstruction;
    }

    /**
     * Adapts pending-changes parameters by taking their nested commit dilemma handler parameters
     * and passing them on with the same out-of-sync handler and list.
     */
    public static CommitDilemmaHandler getCommitDilemmaHandler(ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler, OutOfSyncDilemmaHandler outOfSyncDilemmaHandler,
            List<LineDelimiterErrorDTO> lineDelimiterErrors) {
        if (pendingChangesDilemmaHandler == null) {
            // The cast picks the other overload; a bare null would fit both methods and would not
            // compile.
            return getCommitDilemmaHandler((ParmsCommitDilemmaHandler) null, outOfSyncDilemmaHandler, lineDelimiterErrors);
        }
        return getCommitDilemmaHandler(pendingChangesDilemmaHandler.commitDilemmaHandler, outOfSyncDilemmaHandler, lineDelimiterErrors);
    }

}
