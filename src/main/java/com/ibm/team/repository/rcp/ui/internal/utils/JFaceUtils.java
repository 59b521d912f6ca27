package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helper methods for JFace
 */
public class JFaceUtils {
	
	/**
	 * Showed the given message in a modal dialog.
	 * @param title The title for the dialog.
	 * @param message The message to show.
	 * @param severity IStatus.ERROR shows an error dialog, anything else a warning dialog.
	 */
	public static void showMessage(final String title, final String message, final int severity) {
		final IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			// asyncExec returns at once, so this can be called from any thread; the dialog opens
			// later on the UI thread.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					switch (severity) {
						case IStatus.ERROR:
							MessageDialog.openError(shell, title, message);
							break;
						default:
							MessageDialog.openWarning(shell, title, message);
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Showed the given message in a modal dialog.
	 * Unlike its async counterpart, this method is blocking.
	 * @param title The title for the dialog.
	 * @param message The message to show.
	 * @param severity IStatus.ERROR shows an error dialog, anything else a warning dialog.
	 */
	public static void showMessageBlocking(final String title, final String message, final int severity) {
		final IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			// Unlike showMessage, syncExec holds the caller until the dialog is closed; called on
			// the UI thread it runs at once.
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					switch (severity) {
						case IStatus.ERROR:
							MessageDialog.openError(shell, title, message);
							break;
						default:
							MessageDialog.openWarning(shell, title, message);
							break;
					}
				}
			});
		}
	}


	/**
	 * Show a message with the given title and text, with the given buttons.
	 * @return true if the first button was pushed.
	 */
	public static boolean showMessageBlocking(final String title, final String message, final String[] buttonLabels, final int severity) {
		int idx = showMessageButtonsBlocking(title, message, buttonLabels, severity);
		// Any other index, including -1 for a dialog closed without a button, counts as false.
		if (idx == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Show a message with the given title and text, with optional buttons
	 * @return the index of the button that was pushed, or -1 for none.
	 */
	public static int showMessageButtonsBlocking(final String title, final String message, final String[] buttonLabels, final int severity) {
		// Button index 1 becomes the default button unless the caller picks another.
		return showMessageButtonsBlocking(title, message, buttonLabels, severity, 1);
	}

	/**
	 * Show a message with the given title and text, with optional buttons
	 * @param defaultButton the index of the default button
	 * @return the index of the button that was pushed, or -1 for none.
	 */
	public static int showMessageButtonsBlocking(final String title, final String message, final String[] buttonLabels, 
			final int severity, final int defaultButton) {
		return showMessageButtonsBlocking(title, message, buttonLabels, severity, defaultButton, null);
	}

	/**
	 * Show a message with the given title and text, with optional buttons
	 * @param defaultButton the index of the default button
	 * @return the index of the button that was pushed, or -1 for none.
	 */
	public static int showMessageButtonsBlocking(final String title, final String message, final String[] buttonLabels, 
			final int severity, final int defaultButton, final String helpId) {
		// run() may only capture final locals, so a one-element array carries the dialog's result
		// back out of syncExec.
		final int[] returnValue = new int[1];
		final IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog messageDialog = new MessageDialog(shell, title, null, message, severity, buttonLabels, defaultButton);
					if (helpId != null) {
						// The dialog shell does not exist until create() runs, so help can only be
						// attached after it and before open().
						messageDialog.create();
						Shell dialogShell = messageDialog.getShell();
						// set the help on the dialog's own shell before it is opened
						PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell, helpId);
					}
					returnValue[0] = messageDialog.open();
				}
			});
		}
		return returnValue[0];
	}
	
	/**
	 * @param runnable to run in SWT thread, block until return
	 */
	public static void syncExec(final Runnable runnable) {
		final IWorkbenchPage page = getWorkbenchPage();
		// When no workbench page exists the runnable is not run at all.
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					runnable.run();
				}
			});
		}
	}
	
	/**
	 * Show an error dialog with the given title and message, as well as a details
	 * field with the string representation of <code>e</code>.
	 * @param title the title for the dialog.
	 * @param message the message to show.
	 * @param e the exception that caused the problem.
	 */
	public static void showError(final String title, final String message, final Throwable e) {
		final IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Without a throwable there is no details field, so a plain error dialog is
					// used instead.
					if (e != null) {
						ErrorDialog.openError(shell, title, null, 
								StatusUtil.newStatus(RepositoryUiPlugin.PLUGIN_ID, message, e));
					} else {
						MessageDialog.openError(shell, title, message);
					}
				}
			});
		}
	}

	/**
	 * Show an error dialog with the given title and message, as well as a details
	 * field with the string representation of the given status.
	 * @param title the title for the dialog.
	 * @param message the message to show.
	 * @param status the status that reports the error.
	 */
	public static void showError(final String title, final String message, final IStatus status) {
		final IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(shell, title, message, status);
				}
			});
		}
	}

	/**
	 * @return A workbench page for dialog purposes. Null may be returned
	 * if this method is called too soon in the lifecycle.
	 */
	public static IWorkbenchPage getWorkbenchPage() {
		// A window that is not active, or a page that is not active, is replaced by the first one,
		// so dialogs still get a parent shell while nothing has focus.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			if (workbench.getWorkbenchWindowCount() > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
			else {
				return null;
			}
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			if (window.getPages().length > 0) {
				page = window.getPages()[0];
			}
			else {
				return null;
			}
		}
		return page;
	}
	
	/**
	 * Given a path, return the first object that is an instance of the desired class.
	 * @param <T>
	 * @param paths the tree path to grub around in.
	 * @param desiredClass the class we want
	 * @return the first object in path that is an instance of desiredClass.
	 */
	static public <T> T getSelected(TreePath paths, Class<T> desiredClass) {
		// Segments are walked from the root end, so the outermost match in the path wins; null
		// means no segment matched.
		for (int idx = 0; idx < paths.getSegmentCount(); idx++) {
			Object next = paths.getSegment(idx);
			if (desiredClass.isInstance(next)) {
				// isInstance has just confirmed the type, so this unchecked cast cannot fail.
				return (T) next;
			}
		}
		return null;
	}
	
	/**
	 * For all the paths in <code>selection</code>, collect all objects in the path
	 * that are an instance of the desired class, saving the first object that is found
	 * for each path.
	 * @param <T>
	 * @param selection
	 * @param desiredClass
	 * @return a List that has at most one object for each path in selection.
	 */
	static public <T> List<T> getSelected(ITreeSelection selection, Class<T> desiredClass) {
		TreePath[] paths = selection.getPaths();
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < paths.length; i++) {
			TreePath treePath = paths[i];
			// Paths with no match add nothing, so the list can be shorter than the selection and
			// may be empty.
			T next = getSelected(treePath, desiredClass);
			if (next != null) {
				result.add(next);
			}
		}
		return result;
	}
}
