/*
 * Loads components into a workspace connection for IComponentLoader callers by delegating to
 * LoadAction.checkout. It stores the shell, display and operation runner that checkout needs;
 * either constructor fills all three.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentLoader;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ComponentLoader implements IComponentLoader {

	private Shell shell;
	private Display display;
	private IOperationRunner operationRunner;

	/**
	 * Takes shell, display and user operation runner from the UI context; a null context throws
	 * IllegalArgumentException.
	 */
	public ComponentLoader(UIContext uiContext) {
		if(uiContext == null)
			throw new IllegalArgumentException();
		this.shell = uiContext.getShell();
		this.display = uiContext.getDisplay();
		this.operationRunner = uiContext.getUserOperationRunner();
	}

	/**
	 * Both arguments are required and a null throws IllegalArgumentException; the display comes
	 * from the workbench instead of a context.
	 */
	public ComponentLoader(Shell shell, IOperationRunner jobRunner) {
		if(shell == null)
			throw new IllegalArgumentException();
		if(jobRunner == null)
			throw new IllegalArgumentException();
		this.shell = shell;
		this.display = PlatformUI.getWorkbench().getDisplay();
		this.operationRunner = jobRunner;
	}

	@Override
	public void load(IWorkspaceConnection destConnection, List<? extends IComponentHandle> compConnections, IProgressMonitor monitor)
			throws TeamRepositoryException {

		// Checkout receives the stored UI objects and runner together with the caller's progress
		// monitor; TeamRepositoryException passes straight up.
		LoadAction.checkout(display, shell, destConnection, compConnections, operationRunner, monitor);
	}
}
