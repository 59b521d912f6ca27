/*
 * Delivers the selected outgoing changes. `run` first replaces zoom roots in the selection with
 * their `IOutgoingRemoteActivity` children. `deliver` may then ask for confirmation, collects the
 * repositories behind the selection's workspace contexts, and queues a repository operation that
 * hands the selection to the component sync model. `selectionChanged` expands the selection the
 * same way, so the enabled state is judged on the same items `run` would deliver. Subclasses can
 * change the title (`getName`), the enablement rule (`calculateEnabledState`) and a pre-delivery
 * step that can cancel (`addSubcomponentsToSelection`).
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeliverAction extends AbstractActionDelegate {
	
	/**
	 * Only the boolean constructor can set this to false, which suppresses the dialog whatever the
	 * preference says.
	 */
	private boolean shouldShowDeliverConfirmation = true;

	public DeliverAction () { }
	
	public DeliverAction(boolean shouldShowDeliverConfirmation) {
		this.shouldShowDeliverConfirmation = shouldShowDeliverConfirmation;
	}
	
	/**
	 * The shell parameter is ignored; the dialog and the warning helper use the action context's
	 * shell.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		deliver(getContext().getShell(), ZoomRootUtil.replaceRootsWithChildren(selection.toList(), IOutgoingRemoteActivity.class));
	}
	
	/**
	 * Both the instance flag and the stored preference must be true for the dialog to show; for
	 * example, flag false with preference true gives no prompt.
	 */
	private boolean shouldPromptForDeliver() {
		boolean confirmDeliver = UiPlugin.getBooleanPreference("pref_confirm_deliver");
		if(this.shouldShowDeliverConfirmation && confirmDeliver) {
				return true;
		}
		return false;
	}   
		
	public void deliver(Shell shell, final Collection selection) {
		// An empty selection returns before any dialog, so nothing is asked and nothing is queued.
		if (selection.size() == 0) {
			return;
		}

		if (shouldPromptForDeliver()) {
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
					shell,
					getName(),
					Messages.DeliverAction_ConfirmDeliver,
					Messages.DeliverAction_ConfirmDeliver_Store,
					false, // initial toggle state 
					null, 
					null);

			// Any result other than Yes, including closing the dialog, cancels the delivery and
			// leaves the preference unchanged.
			if(dialog.getReturnCode()!=IDialogConstants.YES_ID) {
				return;
			}
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			// The toggle is stored inverted: ticking it saves false, so later deliveries skip the
			// prompt. It is saved only after a Yes answer.
			store.setValue("pref_confirm_deliver", !dialog.getToggleState());
		}

		// A set, so several contexts in one repository add that repository once; the operation is
		// bound to exactly these repositories.
		Set<ITeamRepository> affectedRepositories = new HashSet<ITeamRepository>(1);
		for (IWorkspaceSyncContext context : (Set<IWorkspaceSyncContext>) (Set) ComponentSyncUtil.getWorkspaceContexts(selection)) {
			affectedRepositories.add(context.teamRepository());
		}
		getOperationRunner().enqueue(getName(), new RepositoryOperation(affectedRepositories) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
		    	throws TeamRepositoryException, FileSystemException, OperationFailedException {
				
				SubMonitor progress= SubMonitor.convert(monitor, Messages.DeliverAction_0, 100);
				
				try {
					// This runs inside the queued operation, so a false result ends the delivery
					// before the model is called; the default always returns true.
					if(!addSubcomponentsToSelection(selection, shell)) {
						return;
					}
					IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
					// The model's deliver call receives all 100 progress ticks.
					model.deliver(selection, new WarnDeliverUser(shell, Messages.DeliverAction_2), progress.newChild(100));
				} catch (TeamRepositoryException e) {
					// Only `TeamRepositoryException` is caught and reported to the collector; the
					// other declared exceptions propagate out of `repositoryRun`.
					problems.setProblemSummary(Messages.DeliverAction_2a, e.getMessage());
					problems.reportException(e);
				} finally {
					progress.done();
				}
		    }
		});
    }

	/**
	 * Extension point that lets a subclass add to the selection or cancel the delivery; the
	 * default leaves the selection untouched.
	 */
	protected boolean addSubcomponentsToSelection(Collection selection, Shell shell) {
		return true;
	}
	
	protected String getName() {
	    return Messages.DeliverAction_1;
    }
	
	public void selectionChanged(IAction action, ISelection selected) {
		super.selectionChanged(action, selected);
		Collection selection = ZoomRootUtil.replaceRootsWithChildren(((IStructuredSelection)selected).toList(), IOutgoingRemoteActivity.class);

		action.setEnabled(calculateEnabledState(selection));
    }
	
	protected boolean calculateEnabledState(Collection selection) {
        return ComponentSyncUtil.enableDeliver(selection);
    }
}
