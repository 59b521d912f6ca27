/*
 * Creates a snapshot of the workspace or stream behind a single selected item. That item is either
 * adaptable to a place wrapper or is a workspace sync context. The code first checks that the
 * workspace has components and shows an error and stops if it has none. A dialog then collects the
 * name, comment, baseline set flags and excluded components. A queued repository job connects,
 * creates the snapshot and, if a handle comes back, fetches it and opens it in an editor on the UI
 * thread. A failed component lookup is logged and does not block the prompt.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ICreateSnapshotOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.NewSnapshotDialog;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCreateSnapshotDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewSnapshotAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Any selection other than exactly one element is ignored.
		if (selection.size() != 1) return;
		Object obj = selection.getFirstElement();
		ITeamRepository repo = null;
		IWorkspace workspace = null;
		if (obj != null && Adapters.hasAdapter(obj, AbstractPlaceWrapper.class)) {
			final AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)Adapters.getAdapter(obj, AbstractPlaceWrapper.class);
			repo = wrapper.getRepository();
			workspace = wrapper.getWorkspace();
			
			// Look up the components in a progress dialog; assume there are some if the lookup fails
			final boolean[] containsComponents = { true };
			ProgressMonitorDialog componentLookup = new ProgressMonitorDialog(shell);
			try {
				// The lookup is forked and cancelable, keeping the repository call off the UI
				// thread while the progress dialog shows.
				componentLookup.run(true, true, new IRunnableWithProgress() { 
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							containsComponents[0] = wrapper.getWorkspaceConnection(monitor, true).getComponents().size() > 0;
						} catch (TeamRepositoryException e) {
							StatusUtil.log(UiPlugin.getDefault(), e);
						}
					}
				});
			} catch (InvocationTargetException e1) {
			} catch (InterruptedException e1) {
			}
			
			// This is false only when the lookup succeeded and returned zero components.
			if (!containsComponents[0]) {
				showNoComponentsDialog(shell);
				return;
			}
		} else if (obj instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext)obj;
			
			// In this branch the component check runs directly on the calling thread. A repository
			// failure is logged and the prompt proceeds.
			repo = context.teamRepository();
			workspace = context.getLocal().getResolvedWorkspace();

			try {
				if (context.getLocal().getComponents().size() == 0) {
					showNoComponentsDialog(shell);
					return;
				}
			} catch (TeamRepositoryException e1) {
				StatusUtil.log(UiPlugin.getDefault(), e1);
			}
		}
		// Repo and workspace stay null when the element matches neither branch, so nothing is
		// shown.
		if (repo != null && workspace != null)
			promptAndCreate(shell, page, repo, workspace);
	}
	
	private void showNoComponentsDialog(Shell shell) {
		MessageDialog.openError(shell, 
				Messages.NewSnapshotAction_NoComponentsDialog_Title,
				Messages.NewSnapshotAction_NoComponentsDialog_Message);
	}
	
	private void promptAndCreate(final Shell shell, final IWorkbenchPage page, final ITeamRepository repo, final IWorkspace workspace) {
		// The dialog title is bound with the workspace name. The name, comment, flags and
		// exclusions are read only after OK.
		NewSnapshotDialog dialog = new NewSnapshotDialog(shell, NLS.bind(Messages.NewSnapshotAction_0, workspace.getName()), repo, workspace);
		if (dialog.open() == Dialog.OK) {
			String name = dialog.getName();
			String comment = dialog.getComment();
			int flags = dialog.getBaselineSetFlags();
			createSnapshot(shell, page, repo, workspace, name, comment, flags, dialog.getExcludedComponents());
		}
	}

	private void createSnapshot(final Shell shell, final IWorkbenchPage page, final ITeamRepository repo,
			final IWorkspace workspace, final String name, final String comment, final int baselineSetFlags,
			final Collection<? extends IComponentHandle> excludedComponents) {
		
		// The display is captured now so the background job can post back to the UI later. If the
		// shell is already disposed, the default display is used instead.
		final Display display = shell.isDisposed() ? Display.getDefault() : shell.getDisplay();
		
		getOperationRunner().enqueue(Messages.NewSnapshotAction_1, new RepositoryOperation(repo) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// Progress is split out of 100: 15 to connect, 70 to create and 15 to fetch and
				// open. The last 15 go unused when no snapshot handle is returned.
				SubMonitor progress = SubMonitor.convert(monitor, 100); 
				
				IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(15));
				// The dilemma handler is told whether the connection is a stream.
				WarnCreateSnapshotDilemmaHandler dilemmaHandler = new WarnCreateSnapshotDilemmaHandler(wc.isStream());
				
				// Create snapshot
				ICreateSnapshotOperation op = IOperationFactory.instance.getCreateSnapshotOperation(dilemmaHandler);
				op.createSnapshotRequest(wc, excludedComponents, baselineSetFlags, name, comment);
				op.run(progress.newChild(70));
				// A null handle means no snapshot was created, so no editor is opened.
				IBaselineSetHandle snapshotHandle = op.getSnapshotCreated();
				if(null != snapshotHandle) {
					// Open new snapshot in editor
					openSnapshotInEditor(repo, snapshotHandle, display, page, progress.newChild(15));
				}
			}
		});
	}

	/**
	 * Fetches the single handle, permission-aware, with flags 0. An editor is opened only when
	 * exactly one item comes back and it is a baseline set.
	 */
	private void openSnapshotInEditor(ITeamRepository repo,	IBaselineSetHandle snapshotHandle, final Display display, final IWorkbenchPage page, IProgressMonitor monitor) throws TeamRepositoryException {
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IBaselineSetHandle[] { snapshotHandle }), 0, monitor);
		
		if (fetchResult.getRetrievedItems().size() == 1) {
			Object result = fetchResult.getRetrievedItems().get(0);
			final IBaselineSet snapshot = (IBaselineSet) result;
			// The editor is opened through asyncExec because this runs on the job thread. The step
			// is skipped if the display has been disposed.
			if(result instanceof IBaselineSet && !display.isDisposed()) {
				display.asyncExec(new Runnable() {
					public void run() {
						TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(snapshot));
					}
				});
			}
		}
	}
}
