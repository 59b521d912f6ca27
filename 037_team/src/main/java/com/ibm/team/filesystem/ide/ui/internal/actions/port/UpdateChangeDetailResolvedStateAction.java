/*
 * Marks individual change details in a port as resolved or unresolved, running one current-port
 * update operation per repository, workspace and component. The static entry point collects the
 * change detail nodes from a selection, builds the nested grouping map, and enqueues a repository
 * operation that does the work later. When marking resolved, open compare editors for the affected
 * content details are saved first and the updates run. The current port is then re-read, and only
 * editors whose detail ended up resolved are closed. A null dilemma handler is replaced by a
 * warning handler.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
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
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.ArrayList;
import java.util.Collections;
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
 * Abstract holder for the shared static routine; the class declares no fields or instance members
 * of its own.
 */
public abstract class UpdateChangeDetailResolvedStateAction extends AbstractPortAction {

    /**
     * Marks each selected change detail as resolved or unresolved.
     *
     * @param resolved are we marking as resolved or unresolved
     * @param dilemmaHandler the dilemma handler to use, or null for a warning handler
     */
    public static void updateChangeDetailResolvedState(IStructuredSelection selection, final boolean resolved, final UpdateCurrentPatchDilemmaHandler dilemmaHandler, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {

        // Hash sets drop an element selected twice, as judged by its equals method, so each detail
        // is queued once and counted once for progress.
        final Set<AbstractChangeDetailNode> allAbstractChangeDetailNodes = new HashSet<AbstractChangeDetailNode>(selection.size());

        // Content details are kept apart because only they have compare editors to save before
        // marking resolved.
        final Set<ContentChangeDetailNode> contentChangeDetails = new HashSet<ContentChangeDetailNode>();

        for (Iterator<?> iterator = selection.toList().iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            // Other element types are ignored. If none are change detail nodes, nothing is
            // enqueued.
            if (object instanceof AbstractChangeDetailNode) {
                allAbstractChangeDetailNodes.add((AbstractChangeDetailNode)object);
            }

            // for saving open compare editors before they are closed
            if (object instanceof ContentChangeDetailNode) {
                contentChangeDetails.add((ContentChangeDetailNode)object);
            }
        }

        if (allAbstractChangeDetailNodes.size() > 0) {
            // group the change detail nodes by repository, workspace and component
            final Map<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> changeDetailNodeMap = new HashMap<ITeamRepository, Map<UUID,Map<UUID,List<AbstractChangeDetailNode>>>>();

            // Uses the same three-level grouping as the versionable-change actions: repository,
            // then workspace id, then component id. The detail nodes of one component share a
            // single operation.
            for (AbstractChangeDetailNode changeDetailNode : allAbstractChangeDetailNodes) {
                // key 1
                ITeamRepository repo = changeDetailNode.getRepository();

                // key 2
                UUID workspaceUUID = changeDetailNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();

                // key 3
                UUID componentUUID = changeDetailNode.getComponent().getItemId();

                // Each level is fetched or created and then put back; re-putting an existing
                // container replaces it with itself.
                Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap = changeDetailNodeMap.get(repo);
                if (workspaceToComponentMap == null) {
                    workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<AbstractChangeDetailNode>>>();
                }


                Map<UUID, List<AbstractChangeDetailNode>> componentToPortMap = workspaceToComponentMap.get(workspaceUUID);
                if (componentToPortMap == null) {
                    componentToPortMap = new HashMap<UUID, List<AbstractChangeDetailNode>>();
                }

                List<AbstractChangeDetailNode> changeDetailNodes = componentToPortMap.get(componentUUID);
                if (changeDetailNodes == null) {
                    changeDetailNodes = new ArrayList<AbstractChangeDetailNode>();
                }

                changeDetailNodes.add(changeDetailNode);
                componentToPortMap.put(componentUUID, changeDetailNodes);
                workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
                changeDetailNodeMap.put(repo, workspaceToComponentMap);
            }

            String jobName = (resolved) ? Messages.UpdateChangeDetailResolvedStateAction_MARK_AS_DONE_JOB_NAME : Messages.UpdateChangeDetailResolvedStateAction_MARK_AS_UNDONE_JOB_NAME;
            // The operation is given the repositories in the map's key set. The body runs when the
            // runner executes it, using the captured sets, map, flag and UI arguments.
            runner.enqueue(jobName, new RepositoryOperation(changeDetailNodeMap.keySet()) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    final int size = allAbstractChangeDetailNodes.size();
                    // Total work is 10 units per detail node plus 1 per content detail for saving.
                    // With 3 detail nodes of which 2 are content details, the total is 32: saving
                    // takes 2, and the rest is reset to 30 for the updates.
                    final SubMonitor progress = SubMonitor.convert(monitor, size * 10 + contentChangeDetails.size());

                    // we need to preemptively save all open compare editors that will be closed BEFORE they are actually closed as a result of marking the resolved state change
                    if (resolved) {
                        // Saving happens only when marking resolved, at one unit per content
                        // detail. Each detail's parent versionable change node is used to find its
                        // editors.
                        for (ContentChangeDetailNode contentChangeDetailNode : contentChangeDetails) {
                            OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(contentChangeDetailNode.getParentNode(), page, shell, progress.newChild(1));
                        }
                    }

                    // Resetting the remainder discards the unused save units when marking
                    // unresolved, so the 10-per-node budget is the same either way. Each group
                    // below claims 10, and there are never more groups than nodes.
                    progress.setWorkRemaining(size * 10);
                    List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>();

                    for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> repoToWorkspaceMapEntry : changeDetailNodeMap.entrySet()) {

                        for (Map.Entry<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {

                            for (Map.Entry<UUID, List<AbstractChangeDetailNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {

                                List<AbstractChangeDetailNode> changeDetailNodes = componentToVersionableChangesMap.getValue();

                                // Every list holds at least one node, and all its nodes share
                                // workspace and component ids, so the first node supplies the
                                // context for the group.
                                if (changeDetailNodes.size() > 0) {
                                    IWorkspaceConnection workspaceConnection = changeDetailNodes.get(0).getWorkspaceConnection();
                                    IComponentHandle componentHandle = changeDetailNodes.get(0).getComponent();

                                    // When no handler is supplied, a new warning handler is made
                                    // on the given shell for each group.
                                    IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler == null ? new WarnMarkAsResolvedDilemmaHandler(shell) : dilemmaHandler);
                                    op.setContext(workspaceConnection, componentHandle);
                                    for (AbstractChangeDetailNode node : changeDetailNodes) {
                                        if (resolved) {
                                            // Each node contributes a single change detail id,
                                            // addressed through its parent's versionable, so only
                                            // that detail changes state.
                                            op.markAsResolved(node.getParentNode().getVersionable(), Collections.singleton(node.getChangeDetail().getId()), true);
                                        } else {
                                            op.markAsUnresolved(node.getParentNode().getVersionable(), Collections.singleton(node.getChangeDetail().getId()));
                                        }

                                    }

                                    // Runs this group's updates before the current port is read
                                    // back, so the check below sees their result.
                                    op.run(progress.newChild(10));

                                    // Editors are closed only when the refreshed current port
                                    // shows the detail resolved. A detail still unresolved after
                                    // the run keeps its editor open.
                                    if (resolved) {
                                        // A component with no current port is skipped. So are
                                        // content details whose versionable change or detail id is
                                        // no longer in the port.
                                        ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(componentHandle);
                                        if (currentPort != null) {
                                            for (AbstractChangeDetailNode node : changeDetailNodes) {
                                                // Only content details lead to a compare editor;
                                                // other detail kinds are not checked.
                                                if (node instanceof ContentChangeDetailNode) {
                                                    VersionableChangeNode versionableChangeNode = node.getParentNode();

                                                    if (versionableChangeNode != null) {
                                                        IVersionableChange versionableChange = currentPort.getVersionableChange(versionableChangeNode.getVersionableChange().getId());
                                                        if (versionableChange != null) {
                                                            IChangeDetail changeDetail = versionableChange.getChangeDetail(node.getChangeDetailID());
                                                            if (changeDetail != null) {
                                                                if (changeDetail.isResolved()) {
                                                                    compareEditorsToClose.add(versionableChangeNode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Called once after all groups. When marking unresolved, the list stays empty.
                    OpenVersionableChangeInCompareEditorAction.closeNonDirtyCompareEditors(compareEditorsToClose, page, shell);
                    // Completes the monitor whatever work units remain unclaimed.
                    progress.done();
                }
            });
        }

    }
}
