/*
 * Drives the out-of-sync notice on the Pending Changes view. updateBar sums the counts that the
 * shared OutOfSyncCache holds for every workspace in the component sync model, and shows a message
 * with reload and help links when the sum is nonzero. Reload starts a background job that, for
 * each workspace with a nonzero count, collects its local components and opens the load wizard for
 * them on the UI thread. A confirmed wizard runs its load through that same job runner.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizard;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizardInput;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCache;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.widgets.InformationBar;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Utility functions to support the out of sync indicator bar on the pending changes view
 */
public class OutOfSyncInformationBarUtil {

	/**
	 * These strings are bound into the message as link references and come back as ref in clicked,
	 * so both sides must use the same constants.
	 */
	final static String RELOAD_ACTION= "reload"; //$NON-NLS-1$
	final static String HELP_ACTION= "help"; //$NON-NLS-1$

	/**
	 * Update the information bar on the Pending Changes view
	 * @param view the view to be updated
	 */
	static void updateBar(LocalWorkspaceChangesView view) {
		final int count= getOutOfSyncCount();
		// A zero total means no workspace has out-of-sync resources, so any earlier message is
		// removed rather than left stale.
		if (count == 0) {
			view.clearInformationMessage();
		} else {
			InformationBar.IInformationBarListener listener= new InformationBar.IInformationBarListener() {
				@Override
				public void closed() {}
				@Override
				public void clicked(String ref) {
					// Both checks run independently; a ref matching neither constant does nothing.
					if (ref.equals(HELP_ACTION)) {
						PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ibm.team.filesystem.ide.ui.view_pendingchanges"); //$NON-NLS-1$
					}
					if (ref.equals(RELOAD_ACTION)) {
						// Display.getCurrent() is null off the UI thread, so this relies on the
						// click being delivered on the UI thread.
						reloadOutOfSync(Display.getCurrent(), Display.getCurrent().getActiveShell());
					}
				}
			};
			// The two action names fill the message's link placeholders, so the links carry
			// exactly the refs handled above.
			view.setInformationMessage(NLS.bind(Messages.OutOfSyncInformationBarUtil_0, RELOAD_ACTION, HELP_ACTION), 3, listener);
		}
	}
	
	/**
	 * Get the total of out of sync resources.
	 */
	static int getOutOfSyncCount() {
		int result= 0;
		final OutOfSyncCache cache= OutOfSyncCache.get();
		IWorkspaceSyncContext[] workspaceSyncContexts= FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts();
		for (IWorkspaceSyncContext wsc : workspaceSyncContexts) {
			// For example, two workspaces with cached counts 2 and 3 give a total of 5.
			result+= cache.getOutOfSyncCount(wsc.getLocal().getResolvedWorkspace());
		}
		return result;
	}

	/**
	 * Reload the list of out of sync resources
	 */
	static void reloadOutOfSync(final Display display, final Shell shell) {
		JobRunner job= new JobRunner(true);
		job.enqueue(Messages.OutOfSyncInformationBarUtil_1, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				final IWorkspaceSyncContext[] wscs= FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts();
				// Progress gets one unit per workspace, but only workspaces that reach checkout
				// consume theirs.
				SubMonitor progress= SubMonitor.convert(monitor, wscs.length);
				for (IWorkspaceSyncContext wsc : wscs) {
					// Workspaces with a cached count of zero are skipped, so no wizard opens for
					// them.
					if (OutOfSyncCache.get().getOutOfSyncCount(wsc.getLocal().getResolvedWorkspace()) != 0) {
						List<IComponentHandle> components= new ArrayList<IComponentHandle>();
						for (IComponentSyncContext context : wsc.getComponentSyncContexts()) {
							// Only components that are local are collected; if a workspace has
							// none, no wizard opens for it.
							if (context.isLocal()) {
								components.add(context.getComponent());
							}
						}
						if (!components.isEmpty()) {
							// The job itself is passed as the runner, so a confirmed load runs
							// through the same JobRunner.
							checkout(display, shell, wsc.getLocal(), components, job, progress.newChild(1));
						}
					}
				}
			}
		});
	}

	private static void checkout(Display display, Shell shell, IWorkspaceConnection workspace, List<? extends IComponentHandle> components, IOperationRunner operationRunner, IProgressMonitor monitor) throws TeamRepositoryException {
		// The wizard input pairs the connection with the collected components and the child
		// progress monitor.
		LoadWizardInput loadOp= new LoadWizardInput(workspace, components, null, monitor);
		checkout(display, shell, workspace.getResolvedWorkspace(), loadOp, operationRunner);
	}

	/**
	 * Opens the load wizard on the UI thread and runs the load if it is confirmed.
	 */
	private static void checkout(final Display display, final Shell shell, IWorkspace workspace, final LoadWizardInput loadOp, final IOperationRunner operationRunner) {
		// syncExec blocks the background job until the dialog closes, so the wizards appear one
		// after another rather than all at once.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				loadOp.initialize();
				loadOp.setLoadType(5);
				LoadWizard loadWizard= new LoadWizard(loadOp);
				WizardDialog dialog= new WizardDialog(shell, loadWizard);
				dialog.addPageChangingListener(loadWizard);
				dialog.open();
				// Only an OK return code triggers the load. A cancelled dialog loads nothing, and
				// the job moves on to the next workspace.
				if(dialog.getReturnCode() == Window.OK) {
					loadOp.doLoad(operationRunner);
				}
			}});
	}
}
