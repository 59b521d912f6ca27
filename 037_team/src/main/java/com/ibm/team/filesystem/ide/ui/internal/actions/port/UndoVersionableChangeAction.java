/*
 * Undoes, or marks as unresolved, the port changes behind the versionable change nodes in a tree
 * selection. A static check enables the action only when every selected item is a versionable
 * change node that is resolved or has at least one resolved child detail. When run, the action
 * asks the user to choose through a dialog and groups the chosen nodes by repository, workspace
 * and component. It then enqueues one repository operation that builds and runs a separate
 * current-port update for each group. The static methods take everything they need as arguments,
 * so other actions can call them directly.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action bound to the workbench selection. Both overrides only forward to the static methods
 * below, which keep no state in the instance.
 */
public class UndoVersionableChangeAction extends AbstractUndoPortChangeAction {

    /**
     * Returns true only for a non-empty structured selection in which every element passes. For
     * example, [resolved node, unresolved node with one resolved detail] is valid, but adding a
     * plain object or an unresolved node with no resolved details makes the whole selection
     * invalid. A null or non-structured selection falls through to false.
     */
    public static boolean isValidSelection(ISelection selection) {
        boolean isValid = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() > 0) {
                boolean allValidObjects = true;
                // The first failing element ends the scan. The flag starts true, so a selection
                // whose elements all pass keeps it.
                for (Object object : ss.toList()) {
                    if (object instanceof VersionableChangeNode) {
                        VersionableChangeNode node = (VersionableChangeNode) object;

                        if(!node.isResolved()) {
                            // if the VersionableChangeNode is not resolved but one or more of its ContentChangeDetails are.
                            boolean containsResolvedChild = false;
                            // One resolved child is enough, so the inner loop stops at the first
                            // one it finds.
                            for (AbstractChangeDetailNode childNode : node.getChildChangeDetailNodes()) {
                                if(childNode.isResolved()) {
                                    containsResolvedChild = true;
                                    break;
                                }
                            }
                            if (!containsResolvedChild) {
                                // if the VersionableChangeNode and all of its ContentChangeDetails are unresolved, then you can't undo the changes
                                allValidObjects = false;
                                break;
                            }
                        }
                    } else {
                        allValidObjects = false;
                        break;
                    }
                }
                isValid = allValidObjects;
            }
        }

        return isValid;
    }

    public static void undoVersionableChange(IStructuredSelection selection, final Shell shell, final IOperationRunner runner) {
        // Elements of other types are skipped here without error, because the enablement check is
        // not repeated. A selection with no versionable change nodes does nothing and shows no
        // dialog.
        List<VersionableChangeNode> allVersionableChangeNodes = new ArrayList<VersionableChangeNode>(selection.size());
        for (Iterator<?> iterator = selection.toList().iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            if (object instanceof VersionableChangeNode) {
                VersionableChangeNode node = (VersionableChangeNode)object;
                allVersionableChangeNodes.add(node);
            }
        }

        if (allVersionableChangeNodes.size() > 0) {
            // The flag passed in is the mark-as-unresolved action's own check on the same
            // selection. The chosen button index is kept final so the enqueued operation can read
            // it later.
            UndoPortChangeDialog dialog = new UndoPortChangeDialog(shell, MarkVersionableChangeAsUnresolvedAction.isValidSelection(selection));
            final int userSelection = dialog.open();
            // Nothing is grouped or enqueued unless the dialog reports a valid result.
            if (dialog.isValidResult(userSelection)) {
                // group the versionable change nodes by repository, workspace and component
                final Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap =
                    new HashMap<ITeamRepository, Map<UUID,Map<UUID,List<VersionableChangeNode>>>>();


                // Builds repository -> workspace id -> component id -> nodes. For nodes A and B in
                // workspace W1, component C1, and node D in W2, C1, all on repository R, the map
                // becomes {R: {W1: {C1: [A, B]}, W2: {C1: [D]}}}, giving two groups and so two
                // operations.
                for (VersionableChangeNode versionableChangeNode : allVersionableChangeNodes) {
                    // key 1
                    ITeamRepository repo = versionableChangeNode.getRepository();

                    // key 2
                    UUID workspaceUUID = versionableChangeNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();

                    // key 3
                    UUID componentUUID = versionableChangeNode.getComponent().getItemId();

                    // Each level is fetched or created, then written back below. The puts store
                    // newly created containers and simply replace an existing entry with itself.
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

                // dialog result 0 is undo, 2 is mark as unresolved
                String jobName = (userSelection == 0) ? getUndoJobName() : getMarkAsUnresolvedJobName();
                // The operation is given the map's key set, which holds exactly the repositories
                // of the selected nodes. The nested loops run only when the runner executes this
                // operation, reading the map and the captured dialog choice.
                runner.enqueue(jobName, new RepositoryOperation(versionableChangeNodeMap.keySet()) {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {
                            for (Map.Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
                                for (Map.Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {

                                    List<VersionableChangeNode> versionableChangeNodes = componentToVersionableChangesMap.getValue();

                                    // A list is created only when a node is added to it, so this
                                    // check always passes. All nodes in a list share the workspace
                                    // id and component id, which lets the first node supply the
                                    // connection and component for the whole group.
                                    if (versionableChangeNodes.size() > 0) {
                                        IWorkspaceConnection workspaceConnection = versionableChangeNodes.get(0).getWorkspaceConnection();
                                        IComponentHandle componentHandle = versionableChangeNodes.get(0).getComponent();

                                        // A fresh dilemma handler and operation are made per
                                        // group, each bound by setContext to one workspace
                                        // connection and component before changes are queued on
                                        // it.
                                        UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler(shell);

                                        IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
                                        // Only the undo path configures the external file content
                                        // merger; the resolved-state actions do not set one.
                                        op.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
                                        op.setContext(workspaceConnection, componentHandle);

                                        // mark as either unresolved or undo
                                        for (VersionableChangeNode node : versionableChangeNodes) {
                                            // A result other than 0 or 2 adds no change to the
                                            // operation, though op.run below is still called for
                                            // the group.
                                            if (userSelection == 0) {
                                                // Passes a null id list for the whole versionable
                                                // rather than naming individual change details.
                                                op.undoChanges(node.getVersionable(), (List<UUID>)null, true);
                                            } else if (userSelection == 2) {
                                                op.markAsUnresolved(node.getVersionable(), (List<UUID>) null);
                                            }
                                        }

                                        // Runs this group's queued changes with the full monitor;
                                        // each group in turn reuses the same monitor.
                                        op.run(monitor);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Enablement is recomputed on every selection change, after the superclass has handled it.
        action.setEnabled(isValidSelection(selection));
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Uses the inherited operation runner. The page argument is not needed by the undo path.
        undoVersionableChange(selection, shell, getOperationRunner());
    }

}
