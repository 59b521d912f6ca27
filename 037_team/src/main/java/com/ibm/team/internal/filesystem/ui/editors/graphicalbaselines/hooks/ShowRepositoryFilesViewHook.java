/*
 * Opens the Repository Files view on a baseline context chosen in the embedded browser. The
 * context at argument 0 and the part site's shell are captured on the calling thread. A queued
 * repository operation then resolves the context into an item namespace and wraps it in a view
 * input. The view is opened by a runnable posted to the shell's display, and the callback is not
 * used.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.Parts;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

public class ShowRepositoryFilesViewHook extends AbstractRichClientHook {

	public static final String NAME = "showRepositoryFilesView"; //$NON-NLS-1$

	public ShowRepositoryFilesViewHook(ITeamRepository repo, IWorkbenchPartSite partSite,
			IOperationRunner operationRunner) {
		super(repo, partSite, operationRunner);
	}

	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs) {

		final Map<String, IItemHandle> context = getContext(callArgs, 0);

		// The shell is fetched here, before the job is queued. It later serves both as the
		// liveness check and as the source of the display used to post the view opening.
		final Shell shell = getWorkbenchPartSite().getShell();

		getOperationRunner().enqueue(Messages.ShowRepositoryFilesViewHook_BASELINE_JOB_NAME, new RepositoryOperation(getRepository()) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				showBaselineInRepositoryFilesView(context, shell, monitor);
			}
		});

	}

	/**
	 * The disposed check comes first, so no namespace lookup is made for a closed shell. A null
	 * namespace is logged as an error, and nothing opens.
	 */
	private void showBaselineInRepositoryFilesView(Map<String, IItemHandle> context, Shell shell,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (shell == null || shell.isDisposed()) return;
		ItemNamespace namespace = getItemNamespace(context, monitor);
		if (namespace == null) {
			String message = "Show Repository Files: The context argument is missing."; //$NON-NLS-1$
			StatusUtil.log(this, IStatus.ERROR, message);
			return;
		}
		final RepositoryFilesViewInput input = new RepositoryFilesViewInput(namespace);

		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The shell is checked again because it may be disposed between posting this
				// runnable and its execution on the display thread.
				if (!shell.isDisposed()) {
					// The view is addressed by its fixed view ID, and the input built off the
					// display thread is handed over unchanged.
					Parts.openView(getWorkbenchPartSite().getPage(), input,
							"com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
				}
			}
		});
	}

	@Override
	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		run(browser, name, callArgs);
	}
}
