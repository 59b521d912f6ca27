/*
 * Replaces a local workspace's configuration with a snapshot the user chooses. selectionChanged
 * stores the workspace sync contexts of the current selection and enables the action only for
 * exactly one. run takes that stored context, asks the user to confirm unresolved changes and
 * conflicts, and shows the snapshot wizard. It then enqueues a repository operation that does the
 * replace through a workspace update operation with its own warning handler. run reads the stored
 * field, not its selection argument, so it depends on selectionChanged having run first.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.wizards.component.SelectSnapshotWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Replace a workspace with a snapshot
 * Not replacing a single component, but the local workspace
 */
public class ReplaceWithSnapshotAction extends AbstractActionDelegate {

    /**
     * Refilled on each selection change and null before the first one; run reads element 0,
     * relying on the enablement rule to keep exactly one entry.
     */
    List<IWorkspaceSyncContext> validSelection = null;

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		this.validSelection = getValidSelection(selection);
		// For example, one workspace context plus two files gives a list of size 1 and enables the
		// action, while two workspace contexts disable it.
		action.setEnabled(validSelection.size() == 1);
		
	}
	

    
    
	/**
	 * Always returns a new list, never null; a selection that is not structured gives an empty
	 * list.
	 */
	private List<IWorkspaceSyncContext> getValidSelection(ISelection selection) {
		
		ArrayList<IWorkspaceSyncContext> validSelection = new ArrayList<IWorkspaceSyncContext>();
		
		if (!(selection instanceof IStructuredSelection)){ 
			return validSelection;
		}
		
		IStructuredSelection ss = (IStructuredSelection) selection;

        for (Iterator it = ss.iterator(); it.hasNext(); ) {
			Object element = it.next();
			// Elements of other types are skipped, so they do not count toward the size test.
			if (element instanceof IWorkspaceSyncContext) {
				IWorkspaceSyncContext context = (IWorkspaceSyncContext)element;
				validSelection.add(context);
			}			
		}
		
		return validSelection;
		
	}




	@Override
	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		final IWorkspaceSyncContext context = this.validSelection.get(0);
		
		// Stops before any wizard opens if the user declines the confirmation for this one
		// context.
		if (!WorkspaceUtil.confirmUnresolvedAndConflictsForReplace(shell, Collections.singletonList(context))) 
			return;
		
		SelectSnapshotWizard wizard  = new SelectSnapshotWizard(context.teamRepository());	
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Any result other than OK, such as cancel, ends the action with no work enqueued.
		if (dialog.open() != Dialog.OK) return;
		final SnapshotWrapper snapshotWrapper = wizard.getSnapshot();
		
		// The wizard can still report no snapshot, in which case nothing is enqueued.
		if (snapshotWrapper != null) {
			// The operation is bound to the context's repository and enqueued on the action's
			// operation runner under a fixed job name.
			getOperationRunner()
            .enqueue(Messages.ReplaceWithSnapshotAction_0, new RepositoryOperation(context.teamRepository()) {
	
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
					// Uses the two-argument WarnWorkspaceUpdate constructor with the action's UI
					// context and a title, and overrides the same three callbacks as the component
					// replace handler.
					WarnWorkspaceUpdate dilemmaHandler = new WarnWorkspaceUpdate(
                            ReplaceWithSnapshotAction.this.getContext(),
	                		Messages.ReplaceWithSnapshotAction_1) {
						
						@Override
						public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
							return noBackupBaselineForReplace(configurations, monitor);
						}
	
						
						
						@Override
						public  int componentInMultipleHierarchies(IWorkspaceConnection workspace,
								Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
							// Returns 0 without calling the inherited replace helper, so this
							// snapshot replace skips the multiple-hierarchy check that the
							// component replace performs.
							return	0;
						}
						
						@Override
						public int inaccessibleComponentsNotInSeedWorkspace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
							return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
						}
						
					};
					
					IWorkspaceUpdateOperation op = IOperationFactory.instance.getWorkspaceUpdateOperation(dilemmaHandler);
					// The replace targets the context's local workspace connection, with the
					// snapshot taken from the wrapper chosen in the wizard.
					IWorkspaceConnection workspace = context.getLocal();
					ITeamRepository repo = context.teamRepository();	
					IBaselineSet snapshot = snapshotWrapper.getSnapshot();
					op.replace(workspace, repo, snapshot);
					// The whole monitor goes to the operation, with no subdivision here.
					op.run(monitor);
				}
            });
		}
	}




}
