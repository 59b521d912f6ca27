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
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The <code>UndoChangeDetailAction</code> is an action that can be contributed to a view part that handles a selection of 
 * <code>AbstractChangeDetailNode</code>s. The main function of the action is that it will undo a 
 * <code>IVersionableChangeDetail</code> by reversing it's affect on the underlying versionable item.
 */
public class UndoChangeDetailAction extends AbstractUndoPortChangeAction {

		
	/**
	 * Tests if the selection is valid to perform a 'Undo Change (file/folder only)' or 'Mark as unresolved (file/folder only)' action. These actions should only 
	 * be enabled under certain conditions. The following conditions have to be met for a <code>AbstractChangeDetailNode</code>.
	 * 
	 * <ol>
	 * <li>Change detail must be resolved</li>
	 * </ol>
	 * 
	 * If all of the above conditions are not met then the action must not be enabled.
	 * 
	 * @param selection the current selection on the view.
	 * @return true if the selection is valid.
	 */
	public static boolean isValidSelection(ISelection selection) {

		// Stays false for a non-structured or empty selection.
		boolean isValid = false;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			if (ss.size() > 0) {
				boolean allValidObjects = true;
				// Every element must be a resolved change detail node. Any other element, or any
				// unresolved detail, disables the action.
				for (Object object : ss.toList()) {
					if (object instanceof AbstractChangeDetailNode) {
						AbstractChangeDetailNode node = (AbstractChangeDetailNode)object;
						if (!node.isResolved()) {
							allValidObjects = false;
							break;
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
	
	/**
	 * Performs the actual undo change detail operation. The method will prompt the user to select how they want to 
	 * undo the change detail.
	 * 
	 * @param selection the current selection in the view.
	 * @param shell the active workbench window shell.
	 * @param runner the operation runner for the action.
	 */
	public static void undoChangeDetail(IStructuredSelection selection, final Shell shell, final IOperationRunner runner) {

		final List<AbstractChangeDetailNode> allAbstractChangeDetailNodes = new ArrayList<AbstractChangeDetailNode>(selection.size());
		// Elements that are not change detail nodes are dropped. When none remain, no dialog is
		// shown.
		for (Object object : selection.toList()) {
			if (object instanceof AbstractChangeDetailNode) {
				AbstractChangeDetailNode node = (AbstractChangeDetailNode)object;
				allAbstractChangeDetailNodes.add(node);
			}
		}
		
		if (allAbstractChangeDetailNodes.size() > 0) {
			
			// The second argument tells the dialog whether marking as unresolved applies to this
			// selection.
			UndoPortChangeDialog dialog = new UndoPortChangeDialog(shell, MarkChangeDetailAsUnresolvedAction.isValidSelection(selection));
			// 0 = undo, 1 = cancel, 2 = mark as unresolved
			int userSelection = dialog.open();
			
			// Cancel stops here, before any grouping is done or any job is queued.
			if (userSelection != 1) {
			
				// Next thing is we need to organize the list of change detail nodes into hierarchical structure
				// based on repository -> workspace uuid -> component uuid. We need this so that we can run an update
				// operation for each workspace and component grouping.
				// So, the structure of the map will be as follows.
				//
				//		map<ITeamRepository, map<UUID, map<UUID, List<AbstractChangeDetailNode>>>>
				//
				// repository --- workspace uuid
				//                      |
				//                component uuid
				//                      |
				//          list<AbstractChangeDetailNode>
	
				final Map<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> changeDetailNodeMap = 
						new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>>();
	
				// Details are grouped by repository, resolved workspace item id and component item
				// id, so that each group gets one operation bound to its connection and component.
				for (AbstractChangeDetailNode changeDetailNode : allAbstractChangeDetailNodes) {
					
					ITeamRepository repo = changeDetailNode.getRepository();
					UUID workspaceUUID = changeDetailNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
					UUID componentUUID = changeDetailNode.getComponent().getItemId();
					
					// A group map is created the first time its key is seen and stored by the puts
					// below. Putting back an existing map has no effect.
					Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap = changeDetailNodeMap.get(repo);
					if (workspaceToComponentMap == null)
						workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<AbstractChangeDetailNode>>>();
					
					Map<UUID, List<AbstractChangeDetailNode>> componentToPortMap = workspaceToComponentMap.get(workspaceUUID);
					if (componentToPortMap == null)
						componentToPortMap = new HashMap<UUID, List<AbstractChangeDetailNode>>();
					
					List<AbstractChangeDetailNode> changeDetailNodes = componentToPortMap.get(componentUUID);
					if (changeDetailNodes == null)
						changeDetailNodes = new ArrayList<AbstractChangeDetailNode>();
					
					changeDetailNodes.add(changeDetailNode);
					componentToPortMap.put(componentUUID, changeDetailNodes);
					workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
					changeDetailNodeMap.put(repo, workspaceToComponentMap);
				}
				
				// The job name follows the user's choice: the undo name for 0, and the
				// mark-as-unresolved name for any other value.
				String jobName = null;
				if (userSelection == 0)
					jobName = getUndoJobName();
				else
					jobName = getMarkAsUnresolvedJobName();
				
				runner.enqueue(jobName, new RepositoryOperation(changeDetailNodeMap.keySet()) {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<AbstractChangeDetailNode>>>> repoToWorkspaceMapEntry : changeDetailNodeMap.entrySet()) {
							for (Map.Entry<UUID, Map<UUID, List<AbstractChangeDetailNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
								for (Map.Entry<UUID, List<AbstractChangeDetailNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
									
									List<AbstractChangeDetailNode> changeDetailNodes = componentToVersionableChangesMap.getValue();
									if (changeDetailNodes.size() > 0) {
										
										// All details in a group share the same workspace and
										// component ids, so the first node's connection and
										// component stand for the whole group.
										IWorkspaceConnection workspaceConnection = changeDetailNodes.get(0).getWorkspaceConnection();
										IComponentHandle componentHandle = changeDetailNodes.get(0).getComponent();
										
										UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler(shell);
										IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
										// The operation gets the configured external file content
										// merger, which the resolve-with-proposed action does not
										// set.
										op.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
										op.setContext(workspaceConnection, componentHandle);
										
										// Undo or mark as unresolved each change detail according to the user's choice.
										for (AbstractChangeDetailNode node : changeDetailNodes) {
											// Details without a parent versionable node are
											// skipped, and the operation still runs for the rest
											// of the group.
											VersionableChangeNode versionableChangeNode = node.getParentNode();
											if (versionableChangeNode != null) {
												IVersionableHandle versionable = versionableChangeNode.getVersionable();
												// Each detail's id is passed as a one-element set,
												// so each call touches only that detail of the
												// versionable.
												if (userSelection == 0)
													op.undoChanges(versionable, Collections.singleton(node.getChangeDetail().getId()), true);
												else if (userSelection == 2)
													op.markAsUnresolved(versionable, Collections.singleton(node.getChangeDetail().getId()));
											}
										}
										
										// One run per workspace and component group applies all of
										// the queued undo or mark requests together.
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
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enablement is recomputed on every selection change from the rules in isValidSelection.
		action.setEnabled(isValidSelection(selection));
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		undoChangeDetail(selection, shell, getOperationRunner());
	}
}
