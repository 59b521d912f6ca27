/*
 * Creates a snapshot of the workspace or stream picked in the UI, then opens it in an editor. run
 * accepts a single selected element, either something that adapts to a place wrapper or a
 * workspace sync context. It takes the repository and workspace from that element and shows an
 * error when the workspace has no components. promptAndCreate then asks for the name, comment,
 * flags and excluded components. createSnapshot queues a repository operation that builds the
 * snapshot, and openSnapshotInEditor fetches the result and opens it on the UI thread.
 * selectionChanged keeps the action enabled only when shouldEnable accepts the selection.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ICreateSnapshotOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.NewSnapshotDialog;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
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
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewSnapshotAction extends AbstractActionDelegate {

	public NewSnapshotAction() {
		super();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Snapshots are made from exactly one workspace, so an empty or multiple selection does
		// nothing.
		if (selection.size() != 1) {
			return;
		}

		Object obj = selection.getFirstElement();

		ITeamRepository repo= null;
		IWorkspace workspace= null;
		if (obj != null &&  Adapters.hasAdapter(obj, AbstractPlaceWrapper.class)) {
			final AbstractPlaceWrapper wrapper= (AbstractPlaceWrapper) Adapters.getAdapter(obj, AbstractPlaceWrapper.class);
			repo= wrapper.getRepository();
			workspace= wrapper.getWorkspace();

			// A one-element array lets the anonymous runnable write the result back to this frame.
			// It starts true, so if the lookup throws or is cancelled the action still goes on to
			// the dialog.
			final boolean containsComponents[] = new boolean[] { true };

			ProgressMonitorDialog componentLookup = new ProgressMonitorDialog(shell);
			try {
				// The lookup runs forked and cancelable, so the component count comes from the
				// server without blocking the UI.
				componentLookup.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							containsComponents[0] = wrapper.getWorkspaceConnection(monitor, true).getComponents().size() > 0;
						} catch (TeamRepositoryException e) {
							StatusUtil.log(UiPlugin.getDefault(), e);
						}

					}
				});
			} catch (InvocationTargetException e) {
			} catch (InterruptedException e) {
			}

			// This check is reached only after the progress dialog's run has returned.
			if (!containsComponents[0]) {
				showNoComponentsDialog(shell);
				return;
			}
		} else if (obj instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context= (IWorkspaceSyncContext) obj;
			repo= context.teamRepository();
			workspace= context.getLocal().getResolvedWorkspace();
			try {
				if (context.getLocal().getComponents().size() == 0) {
					showNoComponentsDialog(shell);
					return;
				}
			} catch (TeamRepositoryException e) {
				StatusUtil.log(UiPlugin.getDefault(), e);
			}
		}

		// Both stay null when the element matches neither branch, and then nothing happens.
		if (repo != null	&& workspace != null) {
			promptAndCreate(shell, page, repo, workspace);
		}
	}

	private void showNoComponentsDialog(Shell shell) {
		MessageDialog.openError(
				shell,
				Messages.NewSnapshotAction_NoComponentsDialog_Title,
				Messages.NewSnapshotAction_NoComponentsDialog_Message);
	}

	/**
	 * The dialog title names the workspace. Everything the user enters is read only when open
	 * returns 0, which is Window.OK in JFace; cancelling ends the action.
	 */
	private void promptAndCreate(Shell shell, final IWorkbenchPage page, final ITeamRepository repo, final IWorkspace workspace) {
		NewSnapshotDialog dialog= new NewSnapshotDialog(
				shell,
				NLS.bind(Messages.NewSnapshotAction_0, workspace.getName()),
				repo,
				workspace);
		if (dialog.open() == 0) {
			final String name = dialog.getName();
			final String comment = dialog.getComment();
			final int baselineSetFlags = dialog.getBaselineSetFlags();
			createSnapshot(shell, page, repo, workspace, name, comment, baselineSetFlags, dialog.getExcludedComponents());
		}
	}

	private void createSnapshot(final Shell shell, final IWorkbenchPage page, final ITeamRepository repo, final IWorkspace workspace, final String name, final String comment, final int baselineSetFlags, final Collection<? extends IComponentHandle> excludedComponents) {
		// The display is captured now, on the UI thread, because the queued operation runs later
		// and the shell may be gone by then. In that case the default display is used.
		final Display display= shell.isDisposed() ? Display.getDefault() : shell.getDisplay();

		getOperationRunner().enqueue(com.ibm.team.internal.filesystem.ui.Messages.NewSnapshotAction_1, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// The 100 ticks split 15 for connecting, 70 for creating and 15 for fetching and
				// opening, which totals 100.
				SubMonitor progress= SubMonitor.convert(monitor, 100);
				IWorkspaceConnection wc= SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(15));
				// The handler is told whether the connection is a stream, so any dilemma it
				// reports can tell the two cases apart.
				final WarnCreateSnapshotDilemmaHandler dilemmaHandler= new WarnCreateSnapshotDilemmaHandler(wc.isStream());
				ICreateSnapshotOperation op= IOperationFactory.instance.getCreateSnapshotOperation(dilemmaHandler);
				// The request must be set on the operation before run, which performs it. The
				// created handle is read afterwards.
				op.createSnapshotRequest(wc, excludedComponents, baselineSetFlags, name, comment);
				op.run(progress.newChild(70));
				IBaselineSetHandle snapshotHandle = op.getSnapshotCreated();
				// The editor is opened only when the operation reports a created snapshot.
				if (snapshotHandle != null) {
					openSnapshotInEditor(repo, snapshotHandle, display, page, progress.newChild(15));
				}
			}
		});
	}

	private void openSnapshotInEditor(ITeamRepository repo, IBaselineSetHandle snapshotHandle, Display display, final IWorkbenchPage page, IProgressMonitor monitor) throws TeamRepositoryException {
		// The single handle is fetched complete with a flags argument of 0.
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(snapshotHandle), 0, monitor);
		// The code goes on only when exactly one item comes back.
		if (fetchResult.getRetrievedItems().size() == 1) {
			final Object result = fetchResult.getRetrievedItems().get(0);
			final IBaselineSet snapshot = (IBaselineSet) result;
			// The disposed check avoids posting to a display that has shut down. asyncExec hands
			// the editor opening to the UI thread, because SWT allows widget access only there.
			if (result instanceof IBaselineSet && !display.isDisposed()) {
				display.asyncExec(new Runnable() {
					public void run() {
						TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(snapshot));
					}
				});
			}
		}
	}

	private boolean shouldEnable(IStructuredSelection selection) {
		if (selection.size() != 1) {
			return false;
		}
		Object obj= selection.getFirstElement();
		if (obj == null) {
			return false;
		}
		// When the element yields a sync context, the action is enabled only if the active
		// workspace manager tracks that context's resolved workspace.
		IWorkspaceSyncContext workspaceSyncContext = ComponentSyncUtil.getWorkspaceContext(obj);
		if (workspaceSyncContext == null) {
			// The workspace is remote, so we always enable the action
			return true;
		}
		IWorkspaceConnection workspaceConnection = workspaceSyncContext.getLocal();
		IActiveWorkspaceManager manager= FileSystemResourcesPlugin.getActiveWorkspaceManager();
		return manager.isWorkspaceTracked(workspaceConnection.getResolvedWorkspace());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The cast assumes the workbench always passes a structured selection.
		action.setEnabled(shouldEnable((IStructuredSelection) selection));
	}
}
