package com.ibm.team.apt.internal.ide.ui.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the user a failure of an action of planning's UI (an editor, a view, a wizard) in an error
 * dialog, with the exception's status as its details.
 */
public final class ExceptionHandler {

	private static final String PLUGIN_ID = "com.ibm.team.apt.ide.ui"; //$NON-NLS-1$

	private ExceptionHandler() {
	}

	/**
	 * @param e the failure; an {@link InvocationTargetException} (of a runnable run in a progress
	 *            service) is shown by the exception it wraps
	 * @param shell the parent of the dialog
	 * @param title the title of the dialog
	 * @param message the message of the dialog
	 */
	public static void handle(Throwable e, Shell shell, String title, String message) {
		Throwable failure = e;
		if (failure instanceof InvocationTargetException && ((InvocationTargetException) failure).getTargetException() != null) {
			failure = ((InvocationTargetException) failure).getTargetException();
		}
		IStatus status;
		if (failure instanceof CoreException) {
			status = ((CoreException) failure).getStatus();
		} else {
			String detail = failure.getLocalizedMessage() != null ? failure.getLocalizedMessage() : failure.getClass().getName();
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, detail, failure);
		}
		ErrorDialog.openError(shell, title, message, status);
	}
}
