/*
 * Provides a workbench action that automatically resolves whole versionable changes selected in a
 * current port, not individual change details. selectionChanged enables it only for unresolved
 * versionable change nodes that are not dependent on another change. autoResolveVersionableChange
 * groups the nodes by repository, workspace item id and component item id, and enqueues a
 * repository operation. That operation saves all related compare editors, runs one
 * update-current-patch operation per component group, and re-reads the patch to sort nodes into
 * resolved and unresolved. Editors for resolved nodes go to closeNonDirtyCompareEditors, and one
 * prompt reports any that failed.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.internal.filesystem.ui.Messages;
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AutoResolveVersionableChangeAction extends AbstractAutoResolvePortChangeAction {

	/**
	 * Does the provided selection consist only of one or more un-resolved, non-dependent {@link VersionableChangeNode}s.
	 * 
	 * @param selection the selection to check
	 * @return <code>true</code> if the selection is valid, <code>false</code> otherwise
	 */
	public static boolean isValidSelection(final ISelection selection) {
		// Starts false so that a non-structured or empty selection is rejected.
		boolean isValid = false;
		if (selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() > 0) {
				boolean allValidObjects = true;
				for (Object object : ss.toList()) {
					// The first element of another type ends the scan and guards the cast that
					// follows.
					if (object instanceof VersionableChangeNode == false) {
						allValidObjects = false;
						break;
					}
					final VersionableChangeNode node = (VersionableChangeNode) object;
					// Nodes that depend on another change are excluded as well as resolved ones.
					if (node.isResolved() || node.isDependentOnChange()) {
						allValidObjects = false;
						break;
					}
				}
				isValid = allValidObjects;
			}
		}
		return isValid;
	}

	/**
	 * Elements that are not versionable change nodes are skipped instead of rejected. Only the
	 * grouping and job setup run here; the resolution happens later in the enqueued operation.
	 */
	public static void autoResolveVersionableChange(final IStructuredSelection selection, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {
		// process input into sets of desired versionable change nodes organized by repo, workspace, and component
		final Set<VersionableChangeNode> allVersionableChangeNodes = new HashSet<VersionableChangeNode>(selection.size());
		for (final Iterator iterator = selection.toList().iterator(); iterator.hasNext();) {
			final Object object = iterator.next();
			if (object instanceof VersionableChangeNode) {
				allVersionableChangeNodes.add((VersionableChangeNode) object);
			}
		}

		// An empty result schedules nothing.
		if (allVersionableChangeNodes.size() > 0) {
			final Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap;
			versionableChangeNodeMap = new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>>();
			// Builds repo to workspace id to component id to node list, so nodes sharing a
			// workspace and a component are resolved by a single operation.
			for (final VersionableChangeNode versionableChangeNode : allVersionableChangeNodes) {
				final ITeamRepository repo = versionableChangeNode.getRepository();
				final UUID workspaceUUID = versionableChangeNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
				final UUID componentUUID = versionableChangeNode.getComponent().getItemId();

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
				// The puts store maps and lists that were just created on a miss; for existing
				// entries they reinsert the same object.
				componentToPortMap.put(componentUUID, versionableChangeNodes);
				workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
				versionableChangeNodeMap.put(repo, workspaceToComponentMap);
			}

			final String jobName = Messages.AutoResolveVersionableChangeAction_JOB_NAME;
			// One dilemma handler, built from the shell, is shared by every per-component
			// operation.
			final UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler(shell);
			runner.enqueue(jobName, new RepositoryOperation(versionableChangeNodeMap.keySet()) {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					final int size = allVersionableChangeNodes.size();
					// Budgets 10 units per node; for example 4 nodes in 2 components gives 40
					// units, of which saving takes 4 and the two runs take 9 each, and
					// progress.done covers the rest.
					final SubMonitor progress = SubMonitor.convert(monitor, size * 10);

					// Saves compare editors for every grouped node in one call, before any content
					// changes.
					OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(versionableChangeNodeMap, page, shell, progress.newChild(size));

					final List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>();
					boolean failedToResolve = false;

					for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {
						for (Map.Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
							for (Map.Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
								final List<VersionableChangeNode> versionableChangeNodes = componentToVersionableChangesMap.getValue();
								if (versionableChangeNodes.size() > 0) {
									// The first node supplies the connection and component,
									// because all nodes in this list share both ids.
									final IWorkspaceConnection workspaceConnection = versionableChangeNodes.get(0).getWorkspaceConnection();
									final IComponentHandle componentHandle = versionableChangeNodes.get(0).getComponent();
									// A fresh operation per component group is configured with the
									// merger and context before the autoResolve calls.
									final IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
									op.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
									op.setContext(workspaceConnection, componentHandle);
									for (VersionableChangeNode node : versionableChangeNodes) {
										// Passing null for the change detail ids asks for the
										// whole versionable change rather than chosen details.
										op.autoResolve(node.getVersionable(), null, true);
									}
									op.run(progress.newChild(9));

									// The patch is re-read after run for the audit; if it is null,
									// the whole group is skipped.
									final ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(componentHandle);
									if (currentPort != null) {
										for (VersionableChangeNode node : versionableChangeNodes) {
											// Looks up the node's change by id in the refreshed
											// patch; a change that is no longer present counts as
											// neither resolved nor failed.
											final IVersionableChange updatedChange = currentPort.getVersionableChange(node.getVersionableChange().getId());
											if (updatedChange != null) {
												if (updatedChange.isResolved()) {
													compareEditorsToClose.add(node);
												} else {
													failedToResolve = true;
												}
											}
										}
									}
								}
							}
						}
					}

					// Closing waits until all groups have run, and at most one failure prompt is
					// shown.
					OpenVersionableChangeInCompareEditorAction.closeNonDirtyCompareEditors(compareEditorsToClose, page, shell);
					if (failedToResolve) {
						promptToIndicateFailureToAutoResolve(shell);
					}
					progress.done();
				}
			});
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The enabled state follows isValidSelection, so dependent or resolved nodes keep the
		// action off.
		action.setEnabled(isValidSelection(selection));
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Delegates to the static method with the base action's operation runner.
		autoResolveVersionableChange(selection, page, shell, getOperationRunner());
	}

}
