/*
 * Resolves selected conflicts in favour of the proposed state, using one of two paths. Remote
 * conflict items get an apply-accepted operation over their logical changes, and local conflict
 * items have their matching local changes undone. selectionChanged enables the action only when
 * the selected conflict items of both kinds fall in a single workspace context.
 * resolveWithProposed splits the selection and asks the user which kind to resolve when both are
 * present. Each path confirms, then enqueues a RepositoryOperation. In the remote path, a dialog
 * on the UI thread can collect parent folders and names before the operation runs.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IApplyAcceptedOperation;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnApplyAcceptedUser;
import com.ibm.team.filesystem.ui.changes.dialogs.MoveConflictedItemsDialog;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUndoUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListDialog;

public class ResolveWithProposed extends AbstractActionDelegate  {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection structuredSelection) {
		resolveWithProposed(shell, getOperationRunner(), structuredSelection);
	}

	/**
	 * The action is enabled only when the union of workspace contexts over both kinds of conflict
	 * item has exactly one element. Items from two workspaces give size 2, and a selection with no
	 * conflict items gives 0; both disable it.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		IStructuredSelection ss = (IStructuredSelection) selection;
		// Result indices follow the class array: [0] holds IConflictItem elements and [1] holds
		// ILocalConflictItem elements.
		Set[] filtered = ComponentSyncUtil.filter(ss.toList(), new Class[] { IConflictItem.class, ILocalConflictItem.class });
		Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(filtered[0]);
		// Because wscs is a Set, a workspace context reached through both kinds of item is counted
		// once.
		wscs.addAll(ComponentSyncUtil.getWorkspaceContexts(filtered[1]));
		action.setEnabled(wscs.size() == 1);
	}
	
	/**
	 * For each logical conflict, in input order, finds the first conflict item whose logical
	 * change is that same object, searching the contexts in iteration order. Conflicts with no
	 * matching item are dropped, so the result can be shorter than the input.
	 */
	static List<IConflictItem> getConflictItems(Collection<IComponentSyncContext> contexts, Collection<ILogicalConflict> logicalChanges) {
		List<IConflictItem> result = new ArrayList<IConflictItem>();
		for (ILogicalChange logicalChange : logicalChanges) {
			for (IComponentSyncContext context : contexts) {
				IConflictItem match = null;
				Collection<IConflictItem> conflictItems = context.getOutgoingActivitySource().getConflictItems();
				for (IConflictItem conflictItem : conflictItems) {
					// This compares identity, not equals, so only the very instance held by the
					// conflict item matches.
					if (conflictItem.getLogicalChange() == logicalChange) {
						match = conflictItem;
						break;
					}
				}
				if (match != null) {
					result.add(match);
					// Stopping at the first context with a match gives each logical conflict at
					// most one item in the result.
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the last path segment when the hint has more than one segment. Otherwise it builds a
	 * name from the current time in milliseconds and id: id 3 at time T gives "$T_3".
	 */
	public static String getName(ILogicalConflict conflict, int id) {
		String[] pathHint = conflict.getPathHint();
		if (pathHint.length > 1) {
			return pathHint[pathHint.length - 1];
		} else {
			return "$" + System.currentTimeMillis() + "_" + id; 
		}
	}
	
	/**
	 * Only configures the dialog; the caller must open it, and opening blocks until it closes.
	 * Rows are labelled with the workspace changes label provider, wrapped by the synchronize
	 * decorator.
	 */
	public static ListDialog createConflictDialog(Shell shell, Collection<ILogicalChange> conflictItems, String title, String message) {
		
		ListDialog dialog = new ListDialog(shell);
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setLabelProvider(new DecoratingLabelProvider(new LocalWorkspaceChangesViewLabelProvider(false), new LocalSynchronizeDecorator(false)));
		dialog.setInput(conflictItems);
		dialog.setBlockOnOpen(true);
		dialog.setMessage(message);
		dialog.setTitle(title);
		return dialog;
	}

	public static void resolveWithProposed(Shell shell, IOperationRunner operationRunner, IStructuredSelection structuredSelection) {
	    Set[] filtered = ComponentSyncUtil.filter(structuredSelection.toList(), new Class[] { IConflictItem.class, ILocalConflictItem.class });
	    final Collection<IConflictItem> conflictItems = filtered[0];
	    final Collection<ILocalConflictItem> localConflictItems = filtered[1];
	    
	    // With both kinds selected, the user picks one: button 0 is local, 1 is remote and 2 is
	    // the third choice. Code 2, or any other code, returns without resolving anything.
	    if (!conflictItems.isEmpty() && !localConflictItems.isEmpty()) {
	    	DialogUtil.pauseIfNeededBeforeShowingDialog();
	    	int code = JFaceUtils.showMessageButtonsBlocking(
	    			Messages.ResolveWithProposed_0,
	    			Messages.ResolveAction_description,
	    			new String[] { Messages.ResolveAction_LocalConflict, Messages.ResolveAction_RemoteConflict, Messages.PreferencesListener_14 },
	    			MessageDialog.WARNING,
	    			2);
	    	switch (code) {
			case 0:
				resolveWithProposedLocalConflicts(shell, operationRunner, localConflictItems);
				break;

			case 1:
				resolveWithProposedConflicts(shell, operationRunner, conflictItems);
				break;

			case 2:
			default:
				return;
			}
	    	// Returning here keeps only the kind the user chose from being resolved.
	    	return;
	    } else if (!conflictItems.isEmpty()) {
	    	resolveWithProposedConflicts(shell, operationRunner, conflictItems);
	    }
	    // This is also reached after the remote-only branch. With an empty local collection the
	    // callee returns at once, so local work only happens when local items exist.
	    resolveWithProposedLocalConflicts(shell, operationRunner, localConflictItems);
    }


	/**
	 * Asks first and proceeds only on button 0; any other result, including closing the dialog,
	 * aborts. It then enqueues a job that gathers the local changes behind each conflict and
	 * undoes them through the local change manager.
	 */
	private static void resolveWithProposedLocalConflicts(final Shell shell, IOperationRunner operationRunner, final Collection<ILocalConflictItem> localConflictItems) {

		if (localConflictItems.size() == 0) {
			return;
		}
		
		final MessageDialog undoDialog = new MessageDialog(shell, Messages.ReplaceAction_0, null, Messages.ReplaceAction_1, MessageDialog.QUESTION, new String[] {Messages.ActivityDeleteDialog_32, Messages.ActivityDeleteDialog_33}, 1);
		if (undoDialog.open() != 0) {
			return;
		}

		final String name = Messages.ReplaceAction_2;
		operationRunner.enqueue(name, new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				Collection<ILocalChange> toUndo = new ArrayList<ILocalChange>(localConflictItems.size());
				// findLocalChanges reports against the parent monitor, and the undo below gets a
				// child covering all 100 units.
				toUndo.addAll(findLocalChanges(localConflictItems, progress));
			    
			    try {
					WarnUndoUser problemHandler = new WarnUndoUser(shell, name, true);
			    	FileSystemCore.getSharingManager().getLocalChangeManager().undoChanges(toUndo.toArray(new ILocalChange[toUndo.size()]), IRepositoryResolver.EXISTING_SHARED, problemHandler, progress.newChild(100));
			    } finally {
					// The finally block completes the monitor even when undoChanges throws.
					progress.done();
			    }
		    }
			
			// For each local conflict, finds the shareables for its component and item and keeps
			// each non-null change whose type is not 0. A pending change for the item deleted
			// during replay is added only alongside such a change, and only when the lookup in the
			// shareable's share returns non-null.
			private Collection<ILocalChange> findLocalChanges(Collection<ILocalConflictItem> localConflicts, IProgressMonitor monitor) throws FileSystemException {
				Collection<ILocalChange> result = new ArrayList<ILocalChange>(localConflicts.size());
				for (ILocalConflictItem conflict : localConflicts) {
					Collection<IShareable> shareables = FileSystemCore.getSharingManager().findShareables(conflict.getComponentSyncContext().getComponent(), conflict.getItem(), monitor);
					for (IShareable shareable : shareables) {
						ILocalChange localChange = shareable.getChange(monitor);
						if (localChange != null && localChange.getType() != 0) {
							result.add(localChange);
							// also include the pending change for the item deleted during replay
							if ( conflict.getDeletedDuringReplay() != null){
								ILocalChange deleteChange = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChange(shareable.getShare(monitor), conflict.getDeletedDuringReplay());
								if (deleteChange != null) {
									result.add(deleteChange);
								}
							}
						}
					}
				}
				return result;
			}
		});
	}

	/**
	 * Only if the user confirms does it enqueue a job that builds an apply-accepted operation over
	 * the logical changes of the given conflict items, and runs it.
	 */
	private static void resolveWithProposedConflicts(final Shell shell, IOperationRunner operationRunner, final Collection<IConflictItem> conflictItems) {
		if (!MessageDialog.openConfirm(shell, Messages.ResolveWithProposed_ConfirmProposedTitle, Messages.ResolveWithProposed_ConfirmProposedMessage)) {
	    	return;
	    }

		operationRunner.enqueue(Messages.ResolveWithProposed_ResolveProposedJobName,
	    	new RepositoryOperation() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					SubMonitor progress = SubMonitor.convert(monitor, Messages.ResolveWithProposed_ResolvingProposedProgressName, 100);
			    	Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(conflictItems);
			    	Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(conflictItems);
			    	// This repeats the single-workspace rule that selectionChanged uses. The
			    	// connection and conflict report below are taken from the first item alone, so
			    	// they must stand for all items.
			    	if (wscs.size() != 1) {
			    		throw new IllegalStateException();
			    	}
			    	IConflictItem conflictItem = conflictItems.iterator().next();
			    	ComponentSyncContext context = (ComponentSyncContext) conflictItem.getOutgoingActivitySource().getModel();
			    	IWorkspaceConnection wc = context.getOutgoingTeamPlace();
			    	ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
			    	Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictItems);
	
			    	final IApplyAcceptedOperation op = IOperationFactory.instance.getApplyAcceptedOperation(new WarnApplyAcceptedUser(shell, Messages.ResolveWithProposed_ResolveProposedTitle));
			    	// The context must be set before changes are added, and
			    	// needParentForResolution is queried after both.
			    	op.setContext(wc, conflictReport);
	
					op.addChangesToResolve(changes);
	
					Collection<ILogicalConflict> needParentForResolution = op.needParentForResolution();
					// Conflicts whose content is to be removed need no parent, so only the
					// remainder require user input. removeAll mutates the collection returned by
					// the operation.
					needParentForResolution.removeAll(op.needContentToRemoved());
					if (!needParentForResolution.isEmpty()) {
						// The one-element array lets the UI-thread runnable report back. syncExec
						// blocks this job thread until the dialog closes.
						final boolean[] doit = new boolean[1];
						final List<IConflictItem> needed = getConflictItems(contexts, needParentForResolution);
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								MoveConflictedItemsDialog dialog = new MoveConflictedItemsDialog(shell, needed);
								// On cancel, doit stays false and the job returns without running
								// the operation.
								if (dialog.open() != Dialog.OK) {
									return;
								}
								Hashtable<IComponentSyncContext, MoveConflictedItemsDialog.MoveConflictedItemInfo> result = dialog.getResult();
								for (IConflictItem conflictItem : needed) {
									IComponentSyncContext context = conflictItem.getOutgoingActivitySource().getModel();
									// Looks up the info by each item's component context. A new
									// folder or name chosen in the dialog wins; otherwise the old
									// folder and the item's current resource name are used.
									MoveConflictedItemsDialog.MoveConflictedItemInfo info = result.get(context);
									ILogicalConflict deletedConflict = (ILogicalConflict)conflictItem.getLogicalChange();
									UUID uuid = deletedConflict.item().getItemId();
									IFolderHandle parent = info.newFolders.get(uuid);
									if (parent == null) {
										parent = info.oldFolders.get(uuid);
									}
									String name = info.newNames.get(uuid);
									if (name == null) {
										name = conflictItem.getResourceName(false);
									}
									op.setParentForResolution(deletedConflict, parent, name);
									// Set once any item gets a parent. If needed is empty because
									// no item matched, doit stays false and the operation is not
									// run.
									doit[0] = true;
								}
							}
						});
						if (!doit[0]) {
							return;
						}
					}
	
					// The operation receives 90 of the 100 units of work.
					op.run(progress.newChild(90));
				}
			}
	    );
	}

}
