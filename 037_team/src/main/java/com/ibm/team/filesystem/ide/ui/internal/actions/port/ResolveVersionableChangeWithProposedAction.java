package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnAutoResolveDilemmaHandler;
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

/**
 * The <code>ResolveVersionableChangeWithProposedAction</code> is an action that can be contributed to a view part that either
 * displays the actual <code>IVersionableChange</code> or handles a selection of <code>VersionableChangeNode</code>s. The main function
 * of the action is that it will perform a resolve with the proposed change (all proposed changes) on the provided <code>VersionableChangeNode</code>s.
 */
public class ResolveVersionableChangeWithProposedAction extends AbstractPortAction {

	/**
	 * Tests if the selection is valid to perform a 'Resolve With Proposed' action. This action should only be enabled under certain
	 * conditions. The following conditions have to be met for a <code>VersionableChangeNode</code>.
	 * 
	 * <ol>
	 * <li>Change must not be resolved
	 * <li>Change must not be dependent on another change.
	 * <li>Change must be an add or delete change, or be for a missing item.
	 * </ol>
	 * 
	 * @param selection the current selection on the view.
	 * @return true if the selection is valid.
	 */
	public static boolean isValidSelection(ISelection selection) {

		// Stays false for a non-structured or empty selection, so the action is disabled when
		// nothing is selected.
		boolean isValid = false;

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			if (ss.size() > 0) {
				boolean allValidObjects = true;
				// Every element must qualify. One element of another type, or one node that fails
				// a condition, disables the whole action.
				for (Object object : ss.toList()) {
					if (object instanceof VersionableChangeNode) {
						VersionableChangeNode node = (VersionableChangeNode)object;
						// A node qualifies only when it is unresolved, does not depend on another
						// change, and is an add, a delete or a missing item. Any other kind of
						// change is rejected.
						if (node.isResolved() || node.isDependentOnChange() || (!node.isAdded() && !node.isDeleted() && !node.isItemMissing())) {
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
	 * Performs the actual resolve with proposed operation.
	 * 
	 * @param selection the current selection in the view.
	 * @param page the active workbench page.
	 * @param shell the active workbench window shell.
	 * @param runner the operation runner for the action.
	 */
	public static void resolveVersionableChangeWithProposed(IStructuredSelection selection, final IWorkbenchPage page, final Shell shell, final IOperationRunner runner) {

		// Get the list of versionable change nodes from the selection
		// This will prevent getting the same versionable between deep and shallow children
		Set<VersionableChangeNode> allVersionableChangeNodes = new HashSet<VersionableChangeNode>(selection.size());
		// Elements that are not change nodes are ignored here, so a mixed selection still only
		// acts on its change nodes.
		for (Object object : selection.toList()) {
			if (object instanceof VersionableChangeNode) {
				allVersionableChangeNodes.add((VersionableChangeNode) object);
			}
		}
		
		// If we have change nodes, lets process them
		if (allVersionableChangeNodes.size() > 0) {
			
			// Nodes are grouped by repository, then resolved workspace item id, then component
			// item id, because one update operation is bound to a single workspace connection and
			// component.
			Map<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> versionableChangeNodeMap = 
					new HashMap<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>>();
			
			for (VersionableChangeNode versionableChangeNode : allVersionableChangeNodes) {
				
				ITeamRepository repo = versionableChangeNode.getRepository();
				UUID workspaceUUID = versionableChangeNode.getWorkspaceConnection().getResolvedWorkspace().getItemId();
				UUID componentUUID = versionableChangeNode.getComponent().getItemId();
				
				// A group map is created the first time its key is seen and stored by the puts
				// below. Putting back an existing map has no effect.
				Map<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap = versionableChangeNodeMap.get(repo);
				if (workspaceToComponentMap == null)
					workspaceToComponentMap = new HashMap<UUID, Map<UUID, List<VersionableChangeNode>>>();
				
				Map<UUID, List<VersionableChangeNode>> componentToPortMap = workspaceToComponentMap.get(workspaceUUID);
				if (componentToPortMap == null)
					componentToPortMap = new HashMap<UUID, List<VersionableChangeNode>>();
				
				List<VersionableChangeNode> versionableChangeNodes = componentToPortMap.get(componentUUID);
				if (versionableChangeNodes == null)
					versionableChangeNodes = new ArrayList<VersionableChangeNode>();
				
				versionableChangeNodes.add(versionableChangeNode);
				componentToPortMap.put(componentUUID, versionableChangeNodes);
				workspaceToComponentMap.put(workspaceUUID, componentToPortMap);
				versionableChangeNodeMap.put(repo, workspaceToComponentMap);
			}
			
			String jobName = Messages.ResolveVersionableChangeWithProposedAction_JOB_NAME;
			// The repository set of the grouping tells the operation which repositories it runs
			// against.
			runner.enqueue(jobName, new RepositoryOperation(versionableChangeNodeMap.keySet()) {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					
					// Ten ticks per node: saving editors takes a tenth and each group takes nine.
					// For example, 3 nodes in 2 groups gives 30 ticks, 3 for saving and 18 for the
					// groups, and progress.done() completes the rest.
					int size = (allVersionableChangeNodes.size() * 10);
					SubMonitor progress = SubMonitor.convert(monitor, size);
					
					// First thing we do is make sure we save all the open editors so they don't get lost!
					OpenVersionableChangeInCompareEditorAction.saveOpenCompareEditors(versionableChangeNodeMap, page, shell, progress.newChild(size / 10));	
					List<VersionableChangeNode> compareEditorsToClose = new ArrayList<VersionableChangeNode>();
					
					for (Map.Entry<ITeamRepository, Map<UUID, Map<UUID, List<VersionableChangeNode>>>> repoToWorkspaceMapEntry : versionableChangeNodeMap.entrySet()) {
						for (Map.Entry<UUID, Map<UUID, List<VersionableChangeNode>>> workspaceToComponentMap : repoToWorkspaceMapEntry.getValue().entrySet()) {
							for (Map.Entry<UUID, List<VersionableChangeNode>> componentToVersionableChangesMap : workspaceToComponentMap.getValue().entrySet()) {
								
								List<VersionableChangeNode> versionableChangeNodes = componentToVersionableChangesMap.getValue();
								
								if (versionableChangeNodes.size() > 0) {
									
									// All nodes in a group share the same workspace and component
									// ids, so the first node's connection and component stand for
									// the whole group.
									IWorkspaceConnection workspaceConnection = versionableChangeNodes.get(0).getWorkspaceConnection();
									IComponentHandle componentHandle = versionableChangeNodes.get(0).getComponent();
									
									// A new handler and operation are created for each group so
									// that each one runs with its own context.
									UpdateCurrentPatchDilemmaHandler dilemmaHandler = getUpdateCurrentPortDilemmaHandler(shell);
									IUpdateCurrentPatchOperation op = OperationFactory.getInstance().getUpdateCurrentPortOperation(dilemmaHandler);
									op.setContext(workspaceConnection, componentHandle);
									
									for (VersionableChangeNode node : versionableChangeNodes) {
										// All resolutions of the group are queued on one operation
										// and applied together by a single run.
										op.resolveWithProposed(node.getVersionable(), null, true);
									}
									
									op.run(progress.newChild(9));
									
									// The current patch is read again after the run to see which
									// changes actually became resolved. With no current patch, no
									// editors of this group are closed.
									ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(componentHandle);
									if (currentPort != null) {
										for (VersionableChangeNode node : versionableChangeNodes) {
											IVersionableChange updatedChange = currentPort.getVersionableChange(node.getVersionableChange().getId());
											// Only changes that are still present and now resolved
											// have their compare editors closed. The others stay
											// open.
											if (updatedChange != null && updatedChange.isResolved()) {
												compareEditorsToClose.add(node);
											}
										}
									}
								}
							}
						}
					}
					
					// Close the compare editors of all versionable change nodes that are now resolved.
					OpenVersionableChangeInCompareEditorAction.closeNonDirtyCompareEditors(compareEditorsToClose, page, shell);	
					progress.done();
				}
			});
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
		resolveVersionableChangeWithProposed(selection, page, shell, getOperationRunner());
	}

	/**
	 * Returns the dilemma handler for update operations that will warn the user about auto resolved conflicts.
	 * 
	 * @param shell the shell in which to open the dialog.
	 * @return a new update current port dilemma handler.
	 */
	protected static UpdateCurrentPatchDilemmaHandler getUpdateCurrentPortDilemmaHandler(final Shell shell) {
		// Returns a new handler on every call, so each operation gets its own instance.
		return new WarnAutoResolveDilemmaHandler(shell);
	}
}
