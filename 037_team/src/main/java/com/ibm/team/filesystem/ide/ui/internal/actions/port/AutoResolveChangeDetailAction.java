/*
 * Provides a workbench action that automatically resolves the selected, still unresolved
 * change-detail nodes of a current port. selectionChanged enables the action from
 * isValidSelection, and run hands the selection to autoResolveChangeDetail. That method groups the
 * nodes by repository, workspace item id and component item id, then enqueues one background
 * repository operation. The operation saves open compare editors for content nodes, runs one
 * update-current-patch operation per component group, and re-reads the current patch to audit each
 * content node's change detail. It then passes resolved ones to closeNonDirtyCompareEditors and
 * prompts once if any stayed unresolved.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AutoResolveChangeDetailAction extends AbstractAutoResolvePortChangeAction {

	/**
	 * Does the provided selection consist only of one or more un-resolved {@link AbstractChangeDetailNode}s.
	 * 
	 * @param selection the selection to check
	 * @return <code>true</code> if the selection is valid, <code>false</code> otherwise
	 */
	public static boolean isValidSelection(final ISelection selection) {
		// Starts false so that a non-structured or empty selection is rejected without looking at
		// any element.
		boolean isValid = false;
		if (selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() > 0) {
				boolean allValidObjects = true;
				for (Object object : ss.toList()) {
					// The first element that is not a change-detail node ends the scan, and this
					// check is what makes the cast below sound.
					if (object instanceof AbstractChangeDetailNode == false) {
						allValidObjects = false;
						break;
					}

					final AbstractChangeDetailNode node = (AbstractChangeDetailNode) object;
					// A node that is already resolved also disables the action, so one resolved
					// node in a mixed selection is enough to reject it.
					if (node.isResolved()) {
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
	 * Elements of any other type are silently skipped rather than rejected, so this can be called
	 * with a selection that isValidSelection would refuse. The grouping and job setup run on the
	 * calling thread, and the patch updates run later inside the enqueued operation.
	 */
	public static void autoResolveChangeDetail(final IStructuredSelection selection, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {
		// process input into sets of desired change detail nodes organized by repo, workspace, and component
		final Set<AbstractChangeDetailNode> allAbstractChangeDetailNodes = new HashSet<AbstractChangeDetailNode>(selection.size());
		
		// Content nodes are tracked separately because only they get their compare editors saved
		// before the update and their change detail audited after it.
		final Set<ContentChangeDetailNode> contentChangeDetailNodes = new HashSet<ContentChangeDetailNode>();
		
		// The two instanceof checks are independent, so an element matching both types is placed
		// in both sets.
		for (final Iterator iterator = selection.toList().iterator(); iterator.hasNext();) {
			final Object object = iterator.next();
			if (object instanceof AbstractChangeDetailNode) {
				allAbstractChangeDetailNodes.add((AbstractChangeDetailNode) object);
			}
			if (object instanceof ContentChangeDetailNode) {
				contentChangeDetailNodes.add((ContentChangeDetailNode) object);
			}
		}

		// With no change-detail nodes, nothing is enqueued and no dilemma handler is created.
		if (allAbstractChangeDetailNodes.size() > 0) {
			final Map<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> changeDetailNodeMap;
			changeDetailNodeMap = new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>>();
			// Builds repo to workspace id to component id to node list; for example two nodes in
			// the same workspace and component end up in one list and therefore share one
			// operation.
			for (final AbstractChangeDetailNode changeDetailNode : allAbstractChangeDetailNodes) {
				final ITeamRepository repo = changeDetailNode.getRepository();
				final UUID workspaceUUID = changeDetailNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
				final UUID componentUUID = changeDetailNode.getComponent().getItemId();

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
				// The puts are required because maps and lists created on a miss are not stored
				// yet; for entries that already existed they just reinsert the same object.
				componentToPortMap.put(componentUUID, changeDetailNodes);
				workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
				changeDetailNodeMap.put(repo, workspaceToComponentMap);
			}

			final String jobName = Messages.AutoResolveChangeDetailAction_JOB_NAME;
			// One dilemma handler is built from the shell up front and shared by every
			// per-component operation in the job.
			final UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler(shell);
			runner.enqueue(jobName, new RepositoryOperation(changeDetailNodeMap.keySet()) {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					final int size = allAbstractChangeDetailNodes.size();
					// Budgets 10 units per node plus 1 per content node; for example 3 nodes of
					// which 2 are content nodes gives 32 units.
					final SubMonitor progress = SubMonitor.convert(monitor, size * 10 + contentChangeDetailNodes.size());

					final Iterator<ContentChangeDetailNode> iterator = contentChangeDetailNodes.iterator();
					while (iterator.hasNext()) {
						final ContentChangeDetailNode contentChangeDetailNode = iterator.next();
						// Each content node saves the compare editors of its parent versionable
						// change before the update alters content, and uses one unit.
						OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(contentChangeDetailNode.getParentNode(), page, shell, progress.newChild(1));
					}

					final List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>();
					boolean failedToResolve = false;

					for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> repoToWorkspaceMapEntry : changeDetailNodeMap.entrySet()) {
						for (Map.Entry<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
							for (Map.Entry<UUID, List<AbstractChangeDetailNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
								final List<AbstractChangeDetailNode> changeDetailNodes = componentToVersionableChangesMap.getValue();
								if (changeDetailNodes.size() > 0) {
									// Every node in this list shares the same workspace and
									// component ids by construction, so the first node supplies
									// the connection and component for the whole group.
									final IWorkspaceConnection workspaceConnection = changeDetailNodes.get(0).getWorkspaceConnection();
									final IComponentHandle componentHandle = changeDetailNodes.get(0).getComponent();
									// A fresh operation is made per component group and gets its
									// merger and context before any autoResolve call is registered
									// on it.
									final IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
									op.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
									op.setContext(workspaceConnection, componentHandle);
									for (AbstractChangeDetailNode node : changeDetailNodes) {
										// Targets the parent node's versionable but limits the
										// resolution to this node's single change detail id.
										op.autoResolve(node.getParentNode().getVersionable(), Collections.singleton(node.getChangeDetail().getId()), true);
									}
									// Each component group consumes 10 units, so when several
									// nodes share a group, part of the budget is left for
									// progress.done below.
									op.run(progress.newChild(10));

									// The patch is re-read after run so that the audit sees the
									// updated state; a null patch skips the audit for this group.
									final ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(componentHandle);
									if (currentPort != null) {
										for (AbstractChangeDetailNode node : changeDetailNodes) {
											// Only content nodes are audited; other node kinds
											// neither close editors nor count as failures.
											if (node instanceof ContentChangeDetailNode == false) {
												continue;
											}
											final VersionableChangeNode versionableChangeNode = node.getParentNode();

											// audit the IChangeDetail status
											if (versionableChangeNode != null) {
												final IVersionableChange versionableChange = currentPort.getVersionableChange(versionableChangeNode.getVersionableChange().getId());
												if (versionableChange != null) {
													// A versionable change or change detail that is no
													// longer in the patch is ignored, counting as
													// neither resolved nor failed.
													final IChangeDetail changeDetail = versionableChange.getChangeDetail(node.getChangeDetailID());
													if (changeDetail != null) {
														if (changeDetail.isResolved()) {
															// The same parent node can be added more than once
															// when several of its details resolved.
															compareEditorsToClose.add(versionableChangeNode);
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
						}
					}

					// Editors are closed only after every group has run, and the failure prompt
					// appears at most once however many details stayed unresolved.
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
		// Keeps the enabled state in step with the same rule that isValidSelection applies.
		action.setEnabled(isValidSelection(selection));
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Runs with the runner from the base action; the actual work happens asynchronously in the
		// enqueued job.
		autoResolveChangeDetail(selection, page, shell, getOperationRunner());
	}

}
