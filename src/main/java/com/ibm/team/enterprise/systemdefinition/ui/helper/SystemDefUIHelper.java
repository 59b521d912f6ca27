package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJobHelper;

import java.io.File;
import java.nio.charset.Charset;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;

public class SystemDefUIHelper {

	/**
	 * Open the given text file in the given page's workbench, using the given
	 * character encoding.
	 * 
	 * @param fileToOpen
	 *            the file to open in the given page's workbench
	 * @param characterEncoding
	 *            the character encoding to use to open the file in the given
	 *            page's workbench
	 * @param workbenchPage
	 *            the page on which to open the file
	 */
	public static void openTextFileInEditor(File fileToOpen, String characterEncoding, IWorkbenchPage workbenchPage)
			throws CoreException {
		ValidationHelper.validateNotNull("fileToOpen", fileToOpen); //$NON-NLS-1$
		ValidationHelper.validateNotNull("workbenchPage", workbenchPage); //$NON-NLS-1$

		IFileStore fileStore = EFS.getLocalFileSystem().getStore(fileToOpen.toURI());
		final FileStoreEditorInput input = new FileStoreEditorInput(fileStore);

		String defaultEncoding = System.getProperty("file.encoding"); // save default encoding so we can restore it, if needed. //$NON-NLS-1$

		boolean replaceEncoding = false;

		// characterEncoding must be a non-null, legal charset name, because Charset.isSupported
		// throws otherwise. An unsupported name leaves the default encoding in place.
		if (!defaultEncoding.equals(characterEncoding) && Charset.isSupported(characterEncoding)) {
			replaceEncoding = true;
		}

		// set the system property for this application to the same character
		// encoding, so that the editor gets the same character encoding to use
		try {
			if (replaceEncoding) {
				// This changes the property for the whole JVM. Other threads reading it before the
				// finally block see the new value.
				System.setProperty("file.encoding", characterEncoding); // set the new encoding //$NON-NLS-1$
			}
			IDE.openEditor(workbenchPage, input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		} finally {
			if (replaceEncoding) {
				// Restored even when openEditor throws.
				System.setProperty("file.encoding", defaultEncoding);
			}
		}

	}

	/**
	 * Open the given file in the given page's workbench, using the default editor for the file type. 
	 * 
	 * @param fileToOpen  
	 * 						the file to open in the given page's workbench
	 * @param workbenchPage
	 * 						the page on which to open the file
	 */
	public static void openFileInEditor(File fileToOpen, IWorkbenchPage workbenchPage)
			throws CoreException {
		ValidationHelper.validateNotNull("fileToOpen", fileToOpen); //$NON-NLS-1$
		ValidationHelper.validateNotNull("workbenchPage", workbenchPage); //$NON-NLS-1$

		IEditorRegistry editorRegistry = workbenchPage.getWorkbenchWindow().getWorkbench().getEditorRegistry();
		// The lookup uses the file name only.
		IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(fileToOpen.getName()); 
		
		// some systems may not have a default editor mapping for all file types.  In those cases, we look
		// for some generic editors.
		if(descriptor == null) {	
			if(editorRegistry.isSystemInPlaceEditorAvailable(fileToOpen.getName())) {
				descriptor = editorRegistry.findEditor("org.eclipse.ui.systemInPlaceEditor");//$NON-NLS-1$
			} 
			else if(editorRegistry.isSystemExternalEditorAvailable(fileToOpen.getName())){
				descriptor = editorRegistry.findEditor("org.eclipse.ui.systemExternalEditor");//$NON-NLS-1$
			} 
			// Also covers a system editor that is reported available but not found by id.
			if (descriptor == null) {  // ultimate fallback
				descriptor = editorRegistry.findEditor("org.eclipse.ui.DefaultTextEditor");//$NON-NLS-1$
			}
		} 
		
		IDE.openEditor(workbenchPage, fileToOpen.toURI(), descriptor.getId(), true);
	}

	/**
     * Whether any modal dialogs should be created with block on open true.
     */
    public static boolean DIALOG_BLOCK_ON_OPEN = true;
    
    /**
	 * Shows an error dialog with the given error message.
	 * 
	 * @param errorMessage the error message to show in the error dialog popup
	 */
	public static void showErrorDialog(String errorMessage) {
		IStatus errorStatus = createErrorStatus(errorMessage);
		// No title or message is given, so the status carries the text.
		showErrorDialog(null, null, errorStatus);
	}

	/**
     * Shows an error dialog with the given title and message.
     * 
     * @param defaultMessage
     *            the message to show in the error dialog popup; when the
     *            throwable is null it is used as the status message instead
     * @param dialogTitle
     *            the title to show in the error dialog popup
     * @param throwable
     *            the throwable to display as the content of the dialog
     */
    public static void showErrorDialog(String defaultMessage, String dialogTitle, Exception throwable) {
        // With a throwable, defaultMessage is the dialog text and the throwable supplies the
        // status text. With null, defaultMessage becomes the status text and the dialog text is
        // null.
        final String message = throwable == null ? null : defaultMessage;
        final String statusMessage = throwable == null ? defaultMessage : SystemDefinitionJobHelper
                .getStatusMessage(throwable);
        
        IStatus errorStatus = new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), statusMessage, throwable);
        showErrorDialog(message, dialogTitle, SystemDefinitionJobHelper.createDisplayableStatus(errorStatus));
    }
    
	/**
	 * Shows an error dialog with the given title, message and reason.
	 * 
	 * @param defaultMessage
	 *            the message to show in the error dialog popup
	 * @param reason
	 *            the status message to show in the error dialog popup
	 * @param dialogTitle
	 *            the title to show in the error dialog popup
	 * @param throwable
	 *            the throwable to display as the content of the dialog
	 */
	public static void showErrorDialog(String defaultMessage, String reason, String dialogTitle, Exception throwable) {
		IStatus errorStatus = new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), reason, throwable);
		showErrorDialog(defaultMessage, dialogTitle, SystemDefinitionJobHelper.createDisplayableStatus(errorStatus));
	}

	public static void showErrorDialog(final String message, final String title, final IStatus error) {
		IWorkbench workbench = PlatformUI.getWorkbench();
        // The parent is the first workbench window's shell, which is not necessarily the active
        // one. With no windows it is null.
        Shell activeShell = workbench.getWorkbenchWindowCount() > 0 ? workbench.getWorkbenchWindows()[0].getShell() : null;
        // The mask shows child statuses of ERROR, WARNING and INFO severity.
        final ErrorDialog dialog = new ErrorDialog(activeShell, title, message, error, IStatus.ERROR | IStatus.WARNING
                | IStatus.INFO);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        // No current display means a non-UI thread, so opening is posted to the UI thread and this
        // returns without waiting.
        if(Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });
        } else {
            dialog.open();
        }
	}
    
	public static void showInfoDialog(final Shell parent, final String title, final String message) {
        if(Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    doShowMessageDialog(parent, title, message, MessageDialog.INFORMATION);
                }
            });
        } else {
            doShowMessageDialog(parent, title, message, MessageDialog.INFORMATION);
        }
    }
    
	public static void showWarningDialog(final Shell parent, final String title, final String message) {
        if(Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    doShowMessageDialog(parent, title, message, MessageDialog.WARNING);
                }
            });
        } else {
            doShowMessageDialog(parent, title, message, MessageDialog.WARNING);
        }
    }
    
	private static void doShowMessageDialog(Shell parent, String title,
            String message, int icon) {
        // A single OK button, which is also the default.
        MessageDialog dialog = new MessageDialog(parent, title, null, 
                message, icon, 
                new String[] {IDialogConstants.OK_LABEL}, 0);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        dialog.open();
    }
    
	/**
	 * Unlike the other dialogs, this does not switch to the UI thread, so callers must already be
	 * on it.
	 */
	public static boolean showQueryDialog(final String title, final String message) {
        MessageDialog dialog = new MessageDialog(null, title, null, 
                message, MessageDialog.WARNING, 
                new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 
                1);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        // Yes is button 0, which equals Window.OK. Any other result, including No (the default),
        // gives false. With blocking turned off, open returns before any choice, so the result
        // does not reflect the user's answer.
        if (dialog.open() == Window.OK) {
            return true;
        }
        
		return false;
    }
    
    public static IStatus createErrorStatus(String errorMessage) {
		// errorMessage must pass the non-empty check before a status is built.
		ValidationHelper.validateNotEmpty("errorMessage", errorMessage); //$NON-NLS-1$

		IStatus statusError = new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), errorMessage);
		return statusError;
	}
}
