package com.ibm.team.collaboration.internal.ui.context;

import com.ibm.team.collaboration.core.service.ICollaborationServiceContext;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Service context of the workbench: forcing it active brings the active workbench window to the
 * front.
 */
public final class DefaultCollaborationServiceContext implements ICollaborationServiceContext {

	public DefaultCollaborationServiceContext() {
		// Do nothing
	}

	public void forceActive() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		if (display.isDisposed())
			return;
		// The shell may only be touched in the UI thread.
		display.asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null) {
					IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
					if (windows.length > 0)
						window = windows[0];
				}
				if (window != null) {
					final Shell shell = window.getShell();
					if (shell != null && !shell.isDisposed())
						shell.forceActive();
				}
			}
		});
	}
}
