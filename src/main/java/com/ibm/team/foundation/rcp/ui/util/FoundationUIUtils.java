package com.ibm.team.foundation.rcp.ui.util;

import java.util.HashSet;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Helpers for the UI: the active page and shell, object contributions to menus, and a
 * check that a repository can be used.
 */
public final class FoundationUIUtils {

	private static final String PLUGIN_ID = "com.ibm.team.foundation.rcp.ui"; //$NON-NLS-1$

	private FoundationUIUtils() {
	}

	/**
	 * @return the active page of the active workbench window (or, when no window is active,
	 *         of the first window), or <code>null</code> if there is none
	 */
	public static IWorkbenchPage getActivePage() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			if (windows.length == 0) {
				return null;
			}
			window = windows[0];
		}
		return window.getActivePage();
	}

	/**
	 * @return a provider of the shell to parent dialogs on: the shell of the active
	 *         workbench window, else the active shell of the display
	 */
	public static IShellProvider getShellProvider() {
		return new IShellProvider() {
			public Shell getShell() {
				if (PlatformUI.isWorkbenchRunning()) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						return window.getShell();
					}
				}
				Display display = Display.getCurrent();
				if (display == null) {
					display = Display.getDefault();
				}
				return display.getActiveShell();
			}
		};
	}

	/**
	 * Adds to the menu the object contributions (popup menu extensions) that apply to what
	 * the selection provider has selected.
	 */
	public static void contributeObjectActions(IWorkbenchPart part, IMenuManager menu, ISelectionProvider selectionProvider) {
		ObjectActionContributorManager.getManager().contributeObjectActions(part, menu, selectionProvider, new HashSet());
	}

	/**
	 * Checks that the repository can be used, logging in to it if needed.
	 *
	 * @param repository the repository
	 * @param showError whether a failure is shown to the user (else only returned)
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return OK if the repository is logged in, CANCEL if the login was cancelled, else an
	 *         error
	 */
	public static IStatus validateRepository(ITeamRepository repository, boolean showError, IProgressMonitor monitor) {
		IStatus status;
		if (repository == null) {
			status = new Status(IStatus.ERROR, PLUGIN_ID, "No repository is given"); //$NON-NLS-1$
		} else if (repository.loggedIn()) {
			status = Status.OK_STATUS;
		} else {
			try {
				repository.login(monitor);
				status = Status.OK_STATUS;
			} catch (OperationCanceledException e) {
				status = Status.CANCEL_STATUS;
			} catch (TeamRepositoryException e) {
				status = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
			}
		}
		if (showError && status.getSeverity() == IStatus.ERROR) {
			StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
		}
		return status;
	}
}
