package com.ibm.team.collaboration.internal.ui.util;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Reports known collaboration problem statuses to the user.
 */
public final class CollaborationExceptionHandler {
	/**
	 * Avoid instantiation. 
	 */
	private CollaborationExceptionHandler() {
		// empty
	}
	
	/**
	 * Handles statuses with a known problem code by showing an {@link ErrorDialog}.
	 * Statuses with other codes are returned for the caller to report.
	 * <p>
	 * Typical usage for external services:
	 * 
	 * <pre>
	 * protected IStatus run(IProgressMonitor monitor) {
	 *		IStatus status = externalService.doSomething(...);
	 *		// report remote exception
	 *		return CollaborationExceptionHandler.handleErrorStatus(status);
	 *	}
	 * </pre>
	 *  
	 * @param status
	 * @return {@link Status#OK_STATUS} if the status was OK or has been reported, otherwise the compressed status.
	 * @throws org.eclipse.core.runtime.AssertionFailedException If <code>status</code> is <code>null</code>.
	 */
	public static IStatus handleErrorStatus(final IStatus status) {
		Assert.isNotNull(status);
		
		// Compressing first makes an OK status, or a multi-status whose children are all OK, count
		// as success with no dialog.
		final IStatus result = compressStatus(status);
		
		if (result == null) {
			return Status.OK_STATUS;
		}
		
		String caption = null;
		String message = null;
		boolean log = true;
		
		// Only the codes listed here get a dialog. With log false the dialog is shown without
		// writing to the plugin log.
		switch(result.getCode()) {
		case 3:
			caption = CollaborationMessages.ExceptionHandler_0;
			message = CollaborationMessages.ExceptionHandler_1;
			log = false;
			break;
			
		case 7:
			caption = CollaborationMessages.ExceptionHandler_2;
			message = CollaborationMessages.ExceptionHandler_3;
			log = false;
			break;
			
		case 1:
			caption = CollaborationMessages.ExceptionHandler_4;
			message = CollaborationMessages.ExceptionHandler_5;
			break;
			
		case 13:
			caption = CollaborationMessages.ExceptionHandler_6;
			message = CollaborationMessages.ExceptionHandler_7;
			log = false;
			break;
			
		case 17:
			caption = CollaborationMessages.ExceptionHandler_8;
			message = CollaborationMessages.ExceptionHandler_9;
			break;
			
		case 14:
			caption = CollaborationMessages.ExceptionHandler_10;
			message = CollaborationMessages.ExceptionHandler_11;
			log = false;
			break;
			
		case 15:
			caption = CollaborationMessages.ExceptionHandler_12;
			message = CollaborationMessages.ExceptionHandler_13;
			log = false;
			break;
			
		case 16:
			caption = CollaborationMessages.ExceptionHandler_14;
			message = CollaborationMessages.ExceptionHandler_15;
			log = false;
			break;
			
		case 4:
			caption = CollaborationMessages.ExceptionHandler_16;
			message = CollaborationMessages.ExceptionHandler_19;
			break;
			
		case 18:
			caption = CollaborationMessages.ExceptionHandler_17;
			message = CollaborationMessages.ExceptionHandler_18;
			break;
			
		case 12:
			caption = CollaborationMessages.ExceptionHandler_20;
			message = CollaborationMessages.ExceptionHandler_21;
			log = false;
			break;
		}
		
		// An unlisted code leaves caption null, so the status goes back unchanged for the caller
		// to report.
		if (caption == null || message == null) {
			return result;	
		}
		
		// These are final copies so the Runnable below can use them.
		final String finalCaption = caption;
		final String finalMessage = message;
		final boolean finalLog = log;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// Once the display is disposed, nothing can be shown, and the status is swallowed as OK.
		if (display.isDisposed()) {
			return Status.OK_STATUS;
		}
		// Callers run in jobs, so the dialog is posted to the UI thread and this method returns
		// without waiting.
		display.asyncExec(new Runnable() {
			public void run() {
				if (finalLog) {
					CollaborationUIPlugin.getInstance().log(result);
				}

				// Logging above still happens when no window or shell is left to host the dialog.
				final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null) {
					return;
				}
				final Shell shell = window.getShell();
				if (shell == null || shell.isDisposed()) {
					return;
				}

				ErrorDialog.openError(shell, finalCaption, finalMessage, result);
			}
		});

		return Status.OK_STATUS;
	}
	
	/**
	 * Strips any children:
	 * <ul>
	 * <li>All sub-statuses with {@link IStatus#OK} are removed. </li>
	 * <li>Non-OK and non-multi-statuses are returned as is. </li>
	 * </ul>
	 * @param status
	 * @return Compressed status, or <code>null</code> if all children were OK.
	 * @throws org.eclipse.core.runtime.AssertionFailedException If <code>status</code> is <code>null</code>.
	 */
	private static IStatus compressStatus(final IStatus status) {
		Assert.isNotNull(status);
		
		// An OK status at any depth is dropped.
		if (status.isOK()) {
			return null;  // delete me
		}
		if (status.isMultiStatus() == false) {
			return status; // keep me as is
		}
		final IStatus[] children = status.getChildren();
		final Collection<IStatus> newChildren = new ArrayList<IStatus>(children.length);
		for (final IStatus child : children) {
			// Children are compressed recursively. For example, a multi-status with children OK
			// and ERROR becomes one with only the ERROR child.
			IStatus newChild = compressStatus(child);
			if (newChild != null) {
				newChildren.add(newChild);
			}
		}
		if (newChildren.isEmpty() == false) {
			// The rebuilt status keeps the original plugin, code, message and exception, so the
			// switch in handleErrorStatus still sees the parent's code.
			return new MultiStatus(status.getPlugin(), 
								status.getCode(), 
								newChildren.toArray(new IStatus[newChildren.size()]), 
								status.getMessage(), 
								status.getException());
		}
		else {
			return null; // delete me
		}
	}
}
