/*
 * Opens a structural comparison of two baseline contexts requested from the embedded browser. The
 * two contexts are read from arguments 0 and 1 on the calling thread. A repository operation
 * queued on the operation runner then turns each one into an item namespace. If both resolve,
 * opening the change explorer with a snapshot compare input is posted asynchronously to the
 * workbench display. Otherwise an error is logged and nothing opens.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotCompareInput;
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

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

public class CompareBaselinesHook extends AbstractRichClientHook {

	public static final String NAME = "compareBaselines"; //$NON-NLS-1$

	public CompareBaselinesHook(ITeamRepository repo, IWorkbenchPartSite partSite,
			IOperationRunner operationRunner) {
		super(repo, partSite, operationRunner);
	}

	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs) {

		// The maps are held in final locals so the anonymous operation can still use them after
		// run has returned.
		final Map<String, IItemHandle> context1 = getContext(callArgs, 0);
		final Map<String, IItemHandle> context2 = getContext(callArgs, 1);

		getOperationRunner().enqueue(Messages.CompareBaselinesHook_COMPARE_JOB_NAME, new RepositoryOperation(getRepository()) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				doCompare(context1, context2, monitor);
			}
		});

	}

	/**
	 * Both namespaces are resolved before either is checked, so the logged message can say whether
	 * the first, the second or both contexts are missing. TeamRepositoryException from a lookup
	 * propagates out of the queued operation.
	 */
	protected void doCompare(Map<String, IItemHandle> context1, Map<String, IItemHandle> context2,
			IProgressMonitor monitor) throws TeamRepositoryException {
		final ItemNamespace namespace1 = getItemNamespace(context1, monitor);
		final ItemNamespace namespace2 = getItemNamespace(context2, monitor);
		if (namespace1 == null || namespace2 == null) {
			String message;
			if (namespace1 == null && namespace2 == null) {
				message = "Compare baselines: Both the first and second context arguments are missing."; //$NON-NLS-1$
			} else if (namespace1 == null) {
				message = "Compare baselines: The first context argument is missing."; //$NON-NLS-1$
			} else {
				message = "Compare baselines: The second context argument is missing."; //$NON-NLS-1$
			}
			StatusUtil.log(this, IStatus.ERROR, message);
			return;
		}

		// SWT widgets may only be touched on the display thread, so the view is opened through
		// asyncExec. A null or disposed display drops the compare without any log entry.
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null || display.isDisposed()) return;
		display.asyncExec(new Runnable() {
			public void run() {
				ChangesViewConverter.openChangeExplorer(getWorkbenchPartSite().getPage(),
						SnapshotCompareInput.create(namespace1, namespace2));
			}
		});
	}

	/**
	 * The callback is never given a result. The compare view opens on its own once the queued
	 * operation completes.
	 */
	@Override
	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		run(browser, name, callArgs);
	}
}
