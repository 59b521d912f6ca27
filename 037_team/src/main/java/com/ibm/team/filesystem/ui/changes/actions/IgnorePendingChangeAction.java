/*
 * Marks selected outgoing changes as ignored in the local sandbox. selectionChanged validates the
 * view selection and stores the accepted elements in a field. run ignores its own selection
 * argument, asks for confirmation and starts a background job over that stored set. The job
 * resolves each element to a shareable, groups them into one IgnoreOperation per connection, and
 * executes all operations inside a single workspace run. Elements that cannot be resolved to a
 * single loaded location are reported through non-blocking dialogs instead.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChange;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSummaryNode;
import com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class IgnorePendingChangeAction extends AbstractActionDelegate {
	/**
	 * Filled only by selectionChanged, so run acts on whatever the last enabling selectionChanged
	 * stored.
	 */
	private Set selection = new HashSet();
	/**
	 * Shell captured by run; it is the parent for the confirmation dialog and for error dialogs
	 * posted later from the job.
	 */
	private Shell parent;

	public void init(IViewPart view) {
	}

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
		// An empty stored set means no valid selection was accepted, so nothing is prompted or
		// scheduled.
		if (selection.size() < 1)
			return;

		parent= shell;

		if (!confirmIgnore())
			return;
		
		new Job(Messages.IgnorePendingChangeAction_3) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					return ignoreChange(monitor);
				} catch (RuntimeException ex) {
					// Runtime exceptions reach the job framework unchanged. Checked ones, such as
					// a CoreException from the workspace run, become an ERROR status with the
					// exception attached.
					throw ex;
				} catch (Exception ex) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.IgnorePendingChangeAction_4, ex);
				}
			}
		}.schedule();
	}

	private boolean confirmIgnore() {
		// Defaults to true so that, when the warning preference is off, the ignore proceeds
		// without a dialog.
		boolean confirmIgnore= true;

		IPreferenceStore store= UiPlugin.getDefault().getPreferenceStore();
		boolean prompt= store.getBoolean("warn_ignore_changed_resource");
		if (prompt) {
			String message= NLS.bind(Messages.IgnorePendingChangeAction_Dialog_Message, Messages.IgnorePendingChangeAction_1, Messages.ActivityDeleteDialog_36);

			MessageDialogWithToggle dialog= MessageDialogWithToggle.openYesNoQuestion(parent
					.getShell(), Messages.IgnorePendingChangeAction_0, message,
					Messages.IgnorePendingChangeAction_2, false, null, null);
			// Only a Yes answer updates the preference. The toggle is stored inverted, so ticking
			// it turns the warning off for later runs. Any other answer cancels without touching
			// the preference.
			if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
				store.setValue("warn_ignore_changed_resource", !dialog.getToggleState());
				confirmIgnore= true;
			} else
				confirmIgnore= false;
		}
		return confirmIgnore;
	}

	private IStatus ignoreChange(IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
		// The budget is 100 units for the workspace run plus two per element, matching the most
		// shareable lookups one remote summary can make. For example, three elements give 106
		// units.
		SubMonitor progress= SubMonitor.convert(monitor, 100 + selection.size() * 2);

		// Maps each connection to its IgnoreOperation; entries are created through getOp.
		final Map ops= new HashMap();
		boolean unloadedShareables= false;

		// An element that is neither a local change nor a remote summary ends the job with an
		// ERROR status naming its class, and no collected operation is executed.
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object o= iterator.next();

			if (o instanceof ILocalChange) {
				// A local change already carries its shareable and component; only the outgoing
				// connection has to be looked up from the sync model.
				LocalChange change= (LocalChange) o;
					
				IConnection connection= ComponentSyncUtil.getContext(
						FileSystemResourcesPlugin.getComponentSyncModel(), change).getOutgoingConnection();
					
				getOp(ops, connection).addIgnoreable(connection, change.getShareable(), change.getComponent());
			} else if (o instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary summary= (IRemoteChangeSummary) o;
				
				IConnection connection = summary.getActivity().getActivitySource().getModel().getOutgoingConnection();
				IComponentHandle component= summary.getActivity().getActivitySource().getModel().getComponent();
				
				
				Collection<IShareable> shareables=
					SharingManager.getInstance().findShareables(connection.getContextHandle(), component, 
							summary.getItem(), progress.newChild(1));
				
				// When none is found, the item itself is not loaded, so its parent is looked up
				// instead. The child shareable is then resolved by appending the resource name to
				// the parent's local path.
				if (shareables.size() == 0) {
					// item itself is not loaded; look it up through its parent
					Collection<IShareable> parentShareables=
						SharingManager.getInstance().findShareables(connection.getContextHandle(), component, 
							summary.getChangeSummary().parent(), progress.newChild(1));
					
					if (parentShareables.size() == 0) {
						// The flag is recorded rather than returned so the loop keeps going; it is
						// checked once every element has been processed.
						unloadedShareables= true;
					}
					// Is single sandbox and parent is shared
					else if (parentShareables.size() == 1) {
						IShareable parent = parentShareables.iterator().next(); 
						IShareable toIgnore = parent.getSandbox().findShareable(parent.getLocalPath().append(summary.getResourceName()), 
								ResourceType.getResourceType(summary.getItem()));
						getOp(ops, connection).addIgnoreable(connection, toIgnore /* can be null */, component);
					} else {
						// A parent loaded in more than one sandbox makes the target ambiguous, so
						// the job reports it and stops with an OK status without running any
						// operation.
						return handleMultiSandboxIgnoreError(summary.getResourceName());					
					}
				}  else if (shareables.size() > 1) {
					return handleMultiSandboxIgnoreError(summary.getResourceName());
				} else {
					// Exactly one shareable was found, so it is ignored directly.
					getOp(ops, connection).addIgnoreable(connection, shareables.iterator().next(), component);
				}
					
			} else
				return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.IgnorePendingChangeAction_5 + o.getClass().getSimpleName(), null);
		}
		
		// If any item and its parent were both unloaded, the user is told and no operation runs,
		// not even for elements that did resolve.
		if (unloadedShareables) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(parent, Messages.IgnorePendingChangeAction_CANNOT_IGNORE_UNLOADED_FILES_OR_FOLDERS, null,
							Messages.IgnorePendingChangeAction_MAY_ONLY_IGNORE_LOADED_FILES_AND_FOLDERS, MessageDialog.ERROR, 
							new String[] { IDialogConstants.OK_LABEL },0);
					// The dialog is non-blocking, so the posted runnable returns as soon as the
					// dialog is open.
					dialog.setBlockOnOpen(false);
					dialog.open();					
				}
			});
			return Status.OK_STATUS;
		}
		
		// Any unused part of the lookup budget is dropped, leaving exactly 100 units for executing
		// the operations.
		progress.setWorkRemaining(100);

		// All operations run inside one workspace run, which batches their resource change events.
		// A failure in one operation stops the rest and surfaces as a CoreException.
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// Allots one unit to each connection's operation.
				SubMonitor progress= SubMonitor.convert(monitor, ops.size());
				for (Iterator i= ops.values().iterator(); i.hasNext();) {
					IgnoreOperation op= (IgnoreOperation) i.next();

					try {
						op.execute(progress.newChild(1));
					} catch (TeamRepositoryException e) {
						// Wraps the repository error because IWorkspaceRunnable.run may throw only
						// CoreException.
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.IgnorePendingChangeAction_6, e));
					}
				}
			}
		}, progress.newChild(100));
		
		return Status.OK_STATUS;
	}

	/**
	 * Posts an error dialog naming the resource and returns OK, so the job ends quietly while the
	 * dialog appears later on the UI thread.
	 */
	private IStatus handleMultiSandboxIgnoreError(final String resourceName) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(parent, Messages.IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE_DIALOG_TITLE, null,
						NLS.bind(Messages.IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE, resourceName), MessageDialog.ERROR, 
						new String[] { IDialogConstants.OK_LABEL },0);
				dialog.setBlockOnOpen(false);
				dialog.open();					
			}
		});

		return Status.OK_STATUS;
	}

	private IgnoreOperation getOp(Map ops, IConnection connection)
	throws FileSystemException {
// Returns the operation for this connection, creating and registering one on first use, so each
// connection gets a single IgnoreOperation.
IgnoreOperation op=
	(IgnoreOperation) (ops.containsKey(connection) ? ops.get(connection)
			: null);

if (op == null) {
	op= new IgnoreOperation();
	ops.put(connection, op);
}
return op;
}

	public void selectionChanged(IAction action, ISelection sel) {
		super.selectionChanged(action, sel);
		// The cast assumes a structured selection.
		List elements= ((IStructuredSelection) sel).toList();
		Set contexts= ComponentSyncUtil.getContexts(elements);
		// The action is disabled as soon as any involved context is not logged in.
		if (!ComponentSyncUtil.allLoggedIn(contexts)) {
			action.setEnabled(false);
			return;
		}

		Set[] result= ComponentSyncUtil.filter(elements, new Class[] {IOutgoingRemoteChangeSummary.class, ILocalChange.class, Object.class });

		// Any element of another kind, or a remote summary that fails validation, disables the
		// action.
		if (!result[2].isEmpty() || !validateSelection(result[0], result[1])) {
			action.setEnabled(false);
			return;
		}

		// The stored set is replaced only when the whole selection is valid.
		selection= new HashSet();
		selection.addAll(result[0]);
		selection.addAll(result[1]);

		action.setEnabled(true);
	}
	
	/**
	 * Validates the selection in the local changes view.  A selection can be ignored if it satisfies the following
	 * conditions:
	 * 
	 * 1.  The selection is in an active connection
	 * 2.  Each remote change summary has an after path array with more than one entry.
	 * 
	 * @param remoteChanges the remote change summaries in the selection
	 * @param localChanges the local changes in the selection
	 * @return whether the selection can be ignored
	 */
	private static boolean validateSelection(Set<IOutgoingRemoteChangeSummary> remoteChanges, Set<ILocalChange> localChanges) {
		// A remote summary is rejected as soon as its activity is inactive or its after-path has
		// only one segment. Local changes are not checked here, and an empty set of remote
		// summaries passes.
		for (Iterator<IOutgoingRemoteChangeSummary> it = remoteChanges.iterator(); it.hasNext();) {
			IOutgoingRemoteChangeSummary summary = it.next();

			// Check that the selection is in an active activity.
			IRemoteActivity activity = summary.getActivity();
			if (!activity.getActivitySource().getModel().isActive(activity)) {
				return false;
			}

		  // The cast assumes every outgoing remote summary is an OutgoingChangeSummaryNode.
		  boolean multiSegmentPath = ((OutgoingChangeSummaryNode)summary).getAfterPathArray().length > 1;
		  if (!multiSegmentPath) {
      	return false;
      }
		}

		return true;
	}
}
