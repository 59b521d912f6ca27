/*
 * Marks whole versionable changes in a port as resolved or unresolved, covering all of each
 * change's details in one step. The static entry point gathers the selected versionable change
 * nodes and groups them by repository, workspace id and component id. It then enqueues a
 * repository operation with one current-port update per group. When marking resolved, open compare
 * editors for the selected changes are saved first and the updates run. Afterwards, editors are
 * closed only for changes the refreshed current port reports as resolved. A null dilemma handler
 * is replaced by a warning handler.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnMarkAsResolvedDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Abstract holder for the shared static routine, with no instance state of its own.
 */
public abstract class UpdateVersionableChangeResolvedStateAction extends AbstractPortAction {

    /**
     * Marks all content child change details under each selected VersionableChangeNode as resolved/unresolved at once.
     * To mark as resolved or unresolved a single ContentChangeDetailNode, invoke the UpdateChangeDetailResolvedStateAction
     *
     * @param resolved are we marking as resolved or unresolved
     * @param dilemmaHandler the dilemma handler to use, or null for a warning handler
     */
    public static void updateVersionableChangeResolvedState(IStructuredSelection selection, final boolean resolved, final UpdateCurrentPatchDilemmaHandler dilemmaHandler, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {

        // A hash set keeps each selected node once, so a node listed twice is updated and counted
        // once. Elements of other types are ignored, and if none remain nothing is enqueued.
        final Set<VersionableChangeNode> allVersionableChangeNodes = new HashSet<VersionableChangeNode>(selection.size());
        for (Iterator<?> iterator = selection.toList().iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof VersionableChangeNode) {
                allVersionableChangeNodes.add((VersionableChangeNode)object);
            }
        }


        if (allVersionableChangeNodes.size() > 0) {
            // group the versionable change nodes by repository, workspace and component
            final Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap = new HashMap<ITeamRepository, Map<UUID,Map<UUID,List<VersionableChangeNode>>>>();

            // For one repository R, nodes A and B in workspace W1, component C1, and node D in W2,
            // component C1, give {R: {W1: {C1: [A, B]}, W2: {C1: [D]}}}, which yields two
            // operations.
            for (VersionableChangeNode versionableChangeNode : allVersionableChangeNodes) {
                // key 1
                ITeamRepository repo = versionableChangeNode.getRepository();

                // key 2
                UUID workspaceUUID = versionableChangeNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();

                // key 3
                UUID componentUUID = versionableChangeNode.getComponent().getItemId();

                // Each level is fetched or created and then put back; putting an existing
                // container again changes nothing.
                Map<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap = versionableChangeNodeMap.get(repo);
                if (workspaceToComponentMap == null) {
                    workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<VersionableChangeNode>>>();
                }


                Map<UUID, List<VersionableChangeNode>> componentToPortMap = workspaceToComponentMap.get(workspaceUUID);
                if (componentToPortMap == null) {
                    componentToPortMap = new HashMap<UUID, List<VersionableChangeNode>>();
                }

                List<VersionableChangeNode> versionableChangeNodes = componentToPortMap.get(componentUUID);
                if (versionableChangeNodes == null) {
                    versionableChangeNodes = new ArrayList<VersionableChangeNode>();
                }

                versionableChangeNodes.add(versionableChangeNode);
                componentToPortMap.put(componentUUID, versionableChangeNodes);
                workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
                versionableChangeNodeMap.put(repo, workspaceToComponentMap);
            }

            String jobName = (resolved) ? Messages.UpdateVersionableChangeResolvedStateAction_MARK_AS_DONE_JOB_NAME : Messages.UpdateVersionableChangeResolvedStateAction_MARK_AS_UNDONE_JOB_NAME;
            // The operation is given the repositories from the map's key set. Its body runs when
            // the runner executes it, reading the captured map, set and flag.
            runner.enqueue(jobName, new RepositoryOperation(versionableChangeNodeMap.keySet()) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    final int size = allVersionableChangeNodes.size();
                    // The budget is 10 units per node: 1 for saving and 9 for updating. With 4
                    // nodes in 2 groups, saving takes 4 of 40, the rest is reset to 36, and the
                    // two runs use 9 each.
                    final SubMonitor progress = SubMonitor.convert(monitor, size * 10);

                    // we need to preemptively save all open compare editors that will be closed BEFORE they are actually closed as a result of marking the resolved state change
                    if (resolved) {
                        // Unlike the per-detail action, the whole grouping map is passed in one
                        // call, so editors for all selected changes are saved at once.
                        OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(versionableChangeNodeMap, page, shell, progress.newChild(size));
                    }

                    // When marking unresolved, the save step is skipped and this drops its unused
                    // units, leaving 9 per node either way.
                    progress.setWorkRemaining(size * 9);
                    List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>();

                    for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {

                        for (Map.Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {

                            for (Map.Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {

                                List<VersionableChangeNode> versionableChangeNodes = componentToVersionableChangesMap.getValue();

                                // A list exists only once a node is added, and all its nodes share
                                // workspace and component, so the first node supplies the group's
                                // context.
                                if (versionableChangeNodes.size() > 0) {
                                    IWorkspaceConnection workspaceConnection = versionableChangeNodes.get(0).getWorkspaceConnection();
                                    IComponentHandle componentHandle = versionableChangeNodes.get(0).getComponent();

                                    // A null handler argument gives each group its own new warning
                                    // handler on the shell.
                                    IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler == null ? new WarnMarkAsResolvedDilemmaHandler(shell) : dilemmaHandler);
                                    op.setContext(workspaceConnection, componentHandle);

                                    for (VersionableChangeNode node : versionableChangeNodes) {
                                        if (resolved) {
                                            // Passes a null id list, rather than single ids as in
                                            // the per-detail action, to apply the change to the
                                            // versionable as a whole. The flag passed here is
                                            // always true on this branch.
                                            op.markAsResolved(node.getVersionable(), (List<UUID>)null, resolved);
                                        } else {
                                            op.markAsUnresolved(node.getVersionable(), (List<UUID>)null);
                                        }
                                    }

                                    // The group's updates run before the current port is read
                                    // back, so the check below reflects them.
                                    op.run(progress.newChild(9));

                                    if (resolved) {
                                        // Nodes whose change is missing from the refreshed current
                                        // port, or still unresolved there, keep their editors. A
                                        // component with no current port closes none.
                                        ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(componentHandle);
                                        if (currentPort != null) {
                                            for (VersionableChangeNode node : versionableChangeNodes) {
                                                IVersionableChange updatedChange = currentPort.getVersionableChange(node.getVersionableChange().getId());
                                                if (updatedChange != null) {
                                                    if (updatedChange.isResolved()) {
                                                        compareEditorsToClose.add(node);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs once after every group. When marking unresolved, the list is empty.
                    OpenVersionableChangeInCompareEditorAction.closeNonDirtyCompareEditors(compareEditorsToClose, page, shell);
                    progress.done();
                }
            });
        }

    }
}
