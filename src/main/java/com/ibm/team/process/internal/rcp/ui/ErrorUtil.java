package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ErrorUtil {
	/**
	 * Create a <code>IStatus</code> instance, based on <code>exception</code>. We accept nested exceptions and will
	 * nest <code>IStatus</code> instances as possible when we encounter <code>Exceptions</code> that contain
	 * <code>cause</code> instances.
	 * 
	 * @param message
	 *            a message template.
	 * @param exception
	 *            the exception to transform.
	 * @return the corresponding <code>IStatus</code> instance.
	 */
	public static IStatus createStatus(String message, Throwable exception) {
		// Each cause becomes a flat child status, ordered from the outermost cause inward. For
		// example, A caused by B caused by C yields two children, for B and C.
		Throwable throwable = exception;
		List<IStatus> causes = new ArrayList<IStatus>(3);

		// keep on to unnesting causes, and produce IStatus instance on the fly.
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
			String causeMessage = throwable.getMessage();
			IStatus child = new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", causeMessage); //$NON-NLS-1$
			causes.add(child);
		}
		int count = causes.size();
		// Without a cause, a plain Status with the exception's own message is returned. The
		// message argument and the exception are not attached.
		if (count == 0) {
			String causeMessage = throwable.getMessage();
			return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", causeMessage); //$NON-NLS-1$
		}
		IStatus[] children = new IStatus[count];
		causes.toArray(children);
		// The MultiStatus carries the caller's message and the top-level exception, with the
		// causes as children.
		return new MultiStatus("com.ibm.team.process.rcp.ui", IStatus.ERROR, children, message, exception); //$NON-NLS-1$
	}

	/**
	 * Get a new, fresh shell to be used for displaying new dialogs and other things like that.
	 * 
	 * @return the new shell.
	 */
	public static Shell getNewShell() {
		Shell shell = null;
		// Fallback order: the active window, then the first open window, then the active shell of
		// the current display. Returns null if none yields a shell.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length > 0) {
				window = windows[0];
			}
		}
		if (window != null) {
			shell = window.getShell();
		}
		if (shell == null || shell.isDisposed()) {
			// Display.getCurrent is null off the UI thread, so this last fallback only applies on
			// the UI thread.
			Display display = Display.getCurrent();
			if (display != null) {
				shell = display.getActiveShell();
			}
		}
		return shell;
	}

	/**
	 * Report an exection as an alert using an <code>ErrorDialog</code>. The <code>ErrorDialog</code> will be created in
	 * the context of an active shell, obtain using a call to <code>getNewShell()</code>.
	 * 
	 * @param dialogTitle
	 * @param exception
	 * @see #getNewShell()
	 */
	public static void reportException(final String dialogTitle, TeamRepositoryException exception)
	{
		final Shell shell = ErrorUtil.getNewShell();

		// Without a shell no dialog is shown, but the exception is still logged below.
		if (shell != null)
		{
			// create error status from the exception
			final IStatus status = ErrorUtil.createStatus(exception.getMessage(), exception);
			// The status is built on the calling thread. Only the dialog is deferred to the UI
			// thread.
			DisplayHelper.asyncExec(shell, new Runnable()
			{
				public void run() {
					ErrorDialog.openError(shell, dialogTitle, null, status);
				}
			}); 
		}
		ProcessRCPUIPlugin.getDefault().log(exception); // we'll also log an error
	}

}
