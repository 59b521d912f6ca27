/*
 * Resolves selected conflicts in the pending changes view, and is enabled when the selected
 * conflict items and local conflict items all belong to one workspace sync context. Remote
 * conflict items go through resolveAsMergedConflicts, a background job that may first move
 * compound-conflicted items and then marks the conflicts' logical changes as merged after an
 * overwrite confirmation. Local conflict items are handed to ResolveWithMineAction. A mixed
 * selection makes the user pick one of the two kinds. Dialogs opened from the background job run
 * on the UI thread through syncExec.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMarkAsMergedOperation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.MoveToResolveConflictOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnResolveAsMergedUser;
import com.ibm.team.filesystem.ui.changes.dialogs.MoveConflictedItemsDialog;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnMoveUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class MarkAsMergedAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		IStructuredSelection ss = (IStructuredSelection) selection;
		
		// filtered[0] holds the conflict items and filtered[1] the local conflict items.
		Set[] filtered = ComponentSyncUtil.filter(ss.toList(), new Class[] {IConflictItem.class, ILocalConflictItem.class});
		Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(filtered[0]);
		// The contexts of both kinds are merged into one set, so a selection spanning two
		// workspace contexts disables the action.
		wscs.addAll(ComponentSyncUtil.getWorkspaceContexts(filtered[1]));
		action.setEnabled(wscs.size() == 1);
	}
	
	/**
	 * Does nothing when the conflicts yield no logical changes. Otherwise it builds a
	 * mark-as-merged operation bound to the workspace connection and conflict report, lets the
	 * given dilemma handler answer overwrite prompts, and runs it on the supplied progress slice.
	 */
	private void performResolve(final ILogicalConflictReport conflictReport, final Collection<IConflictItem> conflicts, final IWorkspaceConnection wc, final MarkAsMergedDilemmaHandler problemHandler, SubMonitor progress) throws FileSystemException, TeamRepositoryException {

		Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflicts);
		if (!changes.isEmpty()) {
			IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
			mergedOp.setContext(wc, conflictReport);
			mergedOp.addChangesToResolve(changes);
			mergedOp.run(progress);
		}
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		
		// The UIContext from the delegate supplies the shell and the user operation runner that
		// doRun uses.
		doRun(getContext(), selection);
	}
	private void doRun(UIContext context, IStructuredSelection selection) {

		final Shell shell= context.getShell();
		final IOperationRunner operationRunner= context.getUserOperationRunner();
		
		// Filter the currently selected items
		Set[] filtered = ComponentSyncUtil.filter(selection.toList(), new Class[] {IConflictItem.class, ILocalConflictItem.class});
		final Collection<IConflictItem> conflictItems = filtered[0];
		final Collection<ILocalConflictItem> localConflictItems = filtered[1];

		// There is a selection that contains both conflict items and local conflict items.
		if (!conflictItems.isEmpty() && !localConflictItems.isEmpty()) {
			
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			int code = JFaceUtils.showMessageButtonsBlocking(Messages.ResolveAsMerged_0, Messages.ResolveAction_description, 
					new String[] {Messages.ResolveAction_LocalConflict, Messages.ResolveAction_RemoteConflict, Messages.PreferencesListener_14},
					4, 2);
			// Code 0 is the local-conflict button and 1 the remote-conflict button. Any other
			// code, such as the third button, resolves nothing.
			switch (code) {
			case 0: 
				ResolveWithMineAction.resolveWithMineLocalConflicts(shell, operationRunner, localConflictItems);
				break;
			case 1:
				resolveAsMergedConflicts(shell, operationRunner, conflictItems);
				break;
			}
		}
		else {
			if (!conflictItems.isEmpty())
				resolveAsMergedConflicts(shell, operationRunner, conflictItems);
			
			// Called even when there are no local conflict items, so a remote-only selection also
			// reaches it with an empty collection.
			ResolveWithMineAction.resolveWithMineLocalConflicts(shell, operationRunner, localConflictItems);
		}
			
	}
	
	/**
	 * Enqueues the remote resolution as a background job. All items are resolved against the
	 * workspace connection and logical conflict report of the first item's outgoing model only.
	 */
	private void resolveAsMergedConflicts(final Shell shell, IOperationRunner operationRunner, final Collection<IConflictItem> conflictItems) {

    	operationRunner.enqueue(Messages.MarkAsMergedAction_ResovlveAsMergedJobName, new RepositoryOperation() {
    		public void repositoryRun(final IProgressMonitor _monitor, final IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

    			SubMonitor progress = SubMonitor.convert(_monitor, Messages.MarkAsMergedAction_ResolvingMergedProgressName, 100);

    			if (conflictItems.size() > 0) {

    				IConflictItem conflictItem = conflictItems.iterator().next();
					IComponentSyncContext context = conflictItem.getOutgoingActivitySource().getModel();
					final IWorkspaceConnection wc = context.getOutgoingTeamPlace();
					final ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
					
    	    		// Of the 100 units, 30 go to moving compound conflicts and 30 to the resolve,
    	    		// and the remaining 40 are not claimed.
    	    		progress.setWorkRemaining(100);

    	    		// A false result means the user cancelled the move dialog, and then nothing is
    	    		// marked as merged.
    	    		if (resolveRequiredConflicts(shell, conflictItems, progress.newChild(30))) {
    	    			
    					// prompt for user confirmation of overwrites
    		    		final WarnResolveAsMergedUser problemHandler =  new WarnResolveAsMergedUser(shell, Messages.MarkAsMergedAction_ResolveAsMergedTitle) {
    						@Override
							public int confirmMarkAsMerged(final Collection<ILogicalChange> changes) {
    							// The job runs off the UI thread, so the dialog is opened through
    							// syncExec and its answer is passed back through this one-element
    							// array. 0 means confirm and 1 means decline; 1 is also the result
    							// whenever Yes is not chosen.
    							final int[] result= new int[] { 1 };
    							Display display= PlatformUI.getWorkbench().getDisplay();
    							display.syncExec(
    								new Runnable() {
    									public void run() {
			    							ListDetailsDialog dialog = new ListDetailsDialog(shell,Messages.MarkAsMergedAction_ConfirmResolveAsMergedTitle,
			    																			 Messages.MarkAsMergedAction_ConfirmOverwriteMessage, 
			    																			 4, DetailsDialog.ButtonBar.YesNoDetails, changes);
			    							// No is the default button, so pressing Enter declines
			    							// the overwrite.
			    							dialog.setDefaultButtonId(IDialogConstants.NO_ID);
			    							dialog.setLabelProvider(new DecoratingLabelProvider(new LocalWorkspaceChangesViewLabelProvider(false), new LocalSynchronizeDecorator(false)));
			    							dialog.create();
			    							if (dialog.open() == IDialogConstants.YES_ID) {
			    								result[0] = 0;
			    							} else {
			    								result[0] = 1;
			    							}
    									}
    								}
    							);
    							return result[0];
    						}
    					};
    					// do not allow resolve as merged without changes resolved
    					problemHandler.setAllowUnmerged(false);

    					performResolve(conflictReport, conflictItems, wc, problemHandler, progress.newChild(30));
    	    		}
    			}
    		}
    	});
	}
	
	/**
	 * Collects the conflict items that their parent unresolved folder marks as compound conflicts,
	 * since these must be moved before resolving. If there are any, the move dialog is shown on
	 * the UI thread and the chosen move operation runs on the monitor. Returns false only when the
	 * dialog is cancelled; with no compound conflicts it returns true without moving anything.
	 */
	private boolean resolveRequiredConflicts(final Shell shell, Collection<IConflictItem> conflictItems, IProgressMonitor monitor)
			throws TeamRepositoryException, FileSystemException {
				List<IConflictItem> required = new ArrayList<IConflictItem>();
				for (IConflictItem conflictItem : conflictItems) {
					IUnresolvedFolder folder = ComponentSyncUtil.findParent(conflictItem);
					if (folder.isCompoundConflict(conflictItem))
						required.add(conflictItem);
				}
				if (!required.isEmpty()) {
					// One-element array so the Runnable can hand the move operation back to this
					// thread; it stays null when the dialog is cancelled.
					final MoveToResolveConflictOperation[] op = new MoveToResolveConflictOperation[1];
					
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							MoveConflictedItemsDialog dialog = new MoveConflictedItemsDialog(shell, required);
							if (dialog.open() != Dialog.OK)
								return;
							op[0] = dialog.getMoveOperation(
									new WarnMoveUser(shell, Messages.MarkAsMergedAction_MoveConflictedItemTitle,
											Messages.MarkAsMergedAction_MoveConflictedItemMessage));
						}
					});
					
					if (op[0] == null) {
						return false;
					}
					op[0].run(monitor);
				}
				return true;
	}

	/**
	 * Returns the shell of the active workbench window, or null when there is none.
	 */
	static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}

		return null;
	}
}
