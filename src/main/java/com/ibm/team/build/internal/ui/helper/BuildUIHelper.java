package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.ToggleStatusNotificationDialog;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;

import java.io.File;
import java.nio.charset.Charset;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;

/**
 * Helper class with static methods for common Build UI operations
 */
public class BuildUIHelper {

    /** Value used by UI to display dummy value for hidden property */
    public static final String HIDDEN_PROPERTY_DUMMY_VALUE = "*****"; //$NON-NLS-1$

    /** DEFAULT - TRUE 
     * Set to false to make all dialogs in the client non modal.
     */
    public static boolean DIALOG_BLOCK_ON_OPEN = true;

    /**
     * Opens given file in a text editor in the given workbench page.
     * 
     * @param fileToOpen - File to open
     * @param characterEncoding - Encoding of the text in the file
     * @param workbenchPage - Workbench page in which to open the editor
     * @throws CoreException if PartInitException is thrown by openEditor()
     * @throws IllegalArgumentException if fileToOpen or workbenchPage is null 
     */
    public static void openTextFileInEditor(File fileToOpen, String characterEncoding,
            IWorkbenchPage workbenchPage) throws CoreException {
        ValidationHelper.validateNotNull("fileToOpen", fileToOpen); //$NON-NLS-1$
        ValidationHelper.validateNotNull("workbenchPage", workbenchPage); //$NON-NLS-1$

        IFileStore fileStore = EFS.getLocalFileSystem().getStore(fileToOpen.toURI());
        IEditorInput input = new FileStoreEditorInput(fileStore);

        // Temporarily replace the default file encoding while the editor
        // is opened, then restore it
        String originalFileEncoding = System.getProperty("file.encoding"); //$NON-NLS-1$
        boolean setEncoding = false;
        // The property is changed only when the requested name differs and Charset supports it, so
        // a matching or unsupported encoding leaves it untouched.
        if (!originalFileEncoding.equals(characterEncoding)) {
            setEncoding = Charset.isSupported(characterEncoding);
        }
        // The new value is visible to the whole process until the finally block restores it. The
        // restore runs even if openEditor throws.
        try {
            if (setEncoding) {
                System.setProperty("file.encoding", characterEncoding); //$NON-NLS-1$
            }
            IDE.openEditor(workbenchPage, input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
        } finally {
            if (setEncoding) {
                System.setProperty("file.encoding", originalFileEncoding); //$NON-NLS-1$
            }
        }
    }

    /**
     * Opens given file in an editor in the given workbench page.
     * 
     * @param fileToOpen - File to open
     * @param workbenchPage - Workbench page in which to open the editor
     * @throws CoreException if PartInitException is thrown by openEditor()
     * @throws IllegalArgumentException if fileToOpen or workbenchPage is null 
     */
    public static void openFileInEditor(File fileToOpen, IWorkbenchPage workbenchPage)
            throws CoreException {
        ValidationHelper.validateNotNull("fileToOpen", fileToOpen); //$NON-NLS-1$
        ValidationHelper.validateNotNull("workbenchPage", workbenchPage); //$NON-NLS-1$

        // Editors are tried in this order: the registered default for the file name, the system
        // in-place editor, the system external editor, and finally the default text editor.
        IEditorRegistry reg = workbenchPage.getWorkbenchWindow().getWorkbench().getEditorRegistry();
        IEditorDescriptor editorDesc = reg.getDefaultEditor(fileToOpen.getName());
        if (editorDesc == null) {
            if (reg.isSystemInPlaceEditorAvailable(fileToOpen.getName())) {
                editorDesc = reg.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
            } else if (reg.isSystemExternalEditorAvailable(fileToOpen.getName())) {
                editorDesc = reg.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
            }
            if (editorDesc == null) {
                editorDesc = reg.findEditor("org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
            }
        }
        // The flag tells IDE.openEditor that the URI is a local file.
        boolean isFileInLocSys = true;
        IDE.openEditor(workbenchPage, fileToOpen.toURI(), editorDesc.getId(),
                isFileInLocSys);
    }

    /**
     * Shows error dialog to user
     * 
     * @param errorMessage - Error message to show to user
     */
    public static void showErrorDialog(String errorMessage) {
        // Null or empty text throws in createErrorStatus before any dialog is built.
        IStatus status = createErrorStatus(errorMessage);
        showErrorDialog(null, null, status);
    }

    /**
     * Shows error dialog to user
     * 
     * @param msg - Top level message for error
     * @param title - Title for the error dialog
     * @param exc - Exception with details for the error
     */
    public static void showErrorDialog(String msg, String title, Exception exc) {
        // Without an exception, msg becomes the status text and the top-level message is left
        // null. With one, msg is the top-level message and the status text comes from the
        // exception.
        String message = exc == null ? null : msg;
        String status = exc == null ? msg : TeamBuildJobHelper.getStatusMessage(exc);
        Status s = new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), status, exc);
        showErrorDialog(message, title, TeamBuildJobHelper.createDisplayableStatus(s));
    }

    /**
     * Shows error dialog to user
     * 
     * @param msg - Top level message for error
     * @param status - Secondary level message for error
     * @param title - Title for the error dialog
     * @param exc - Exception with details for the error
     */
    public static void showErrorDialog(String msg, String status, String title, Exception exc) {
        Status s = new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), status, exc);
        showErrorDialog(msg, title, TeamBuildJobHelper.createDisplayableStatus(s));
    }

    /**
     * Shows error dialog to user
     * 
     * @param msg - Top level message for error
     * @param title - Title for the error dialog
     * @param status - Status with details for the error
     */
    public static void showErrorDialog(String msg, String title, IStatus status) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        Shell shell = null;

        // The dialog is parented to the first workbench window when one exists; otherwise it has
        // no parent.
        if (workbench.getWorkbenchWindowCount() > 0) {
            shell = (workbench.getWorkbenchWindows()[0]).getShell();
        }

        // The mask includes every severity, so all child statuses appear in the details.
        final ErrorDialog dialog = new ErrorDialog(shell, title, msg, status, IStatus.OK
                | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        // Off the UI thread, opening is queued with asyncExec and this method returns before the
        // dialog appears.
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });
        } else {
            dialog.open();
        }
    }

    /**
     * Pops up an informational dialog
     * 
     * @param shell - Any current error dialog for use as parent shell
     * @param subTitle - Sub-Title of the information dialog
     * @param msg - Message to be displayed
     */
    public static void showInfoDialog(final Shell shell, final String subTitle,
            final String msg) {

        // Off the UI thread, the dialog is queued and shown later; the caller does not wait for
        // it.
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    doShowMessageDialog(shell, subTitle, msg, MessageDialog.INFORMATION);
                }
            });
        } else {
            doShowMessageDialog(shell, subTitle, msg, MessageDialog.INFORMATION);
        }
    }

    /**
     * Pops up an informational dialog with details and a "do not show again"
     * toggle checkbox.
     * 
     * @param shell - Any current error dialog for use as parent shell
     * @param subTitle - Sub-Title of the information dialog
     * @param msg - Message to be displayed
     * @param details - The details to display
     * @param toggleMessage - Toggle button message
     * @param initialToggleState - true for checked
     */
    public static boolean showInfoDetailsDialogWithToggle(
            final Shell shell, final String subTitle, final String msg,
            final String[] details, final String toggleMessage,
            final boolean initialToggleState) {

        // Severity 1 is the value of IStatus.INFO.
        return doShowDetailsDialogWithToggle(shell, subTitle, msg, details,
                toggleMessage, initialToggleState, 1);
    }

    /**
     * Pops up an warning dialog
     * 
     * @param shell - Any current error dialog for use as parent shell
     * @param subTitle - Sub-Title of the information dialog
     * @param msg - Message to be displayed
     */
    public static void showWarningDialog(final Shell shell,
            final String subTitle, final String msg) {

        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    doShowMessageDialog(shell, subTitle, msg, MessageDialog.WARNING);
                }
            });
        } else {
            doShowMessageDialog(shell, subTitle, msg, MessageDialog.WARNING);
        }
    }

    /**
     * Pops up a warning dialog with details and a "do not show again" toggle checkbox.
     * 
     * @param shell - Any current error dialog for use as parent shell
     * @param subTitle - Sub-Title of the information dialog
     * @param msg - Message to be displayed
     * @param details - The details to display
     * @param toggleMessage - Toggle button message
     * @param initialToggleState - true for checked
     */
    public static boolean showWarningDialogWithToggle(
            final Shell shell, final String subTitle, final String msg,
            final String[] details, final String toggleMessage,
            final boolean initialToggleState) {

        // Severity 4 is the value of IStatus.WARNING.
        return doShowDetailsDialogWithToggle(shell, subTitle, msg, details,
                toggleMessage, initialToggleState, 4);
    }

    private static void doShowMessageDialog(Shell shell, String subTitle, String msg,
            int severity) {
        String message = msg;
        // There is one OK button, made default by index 0; whatever the user presses is ignored.
        String[] buttons = new String[] { IDialogConstants.OK_LABEL };
        int offset = 0;

        MessageDialog dialog = new MessageDialog(shell, subTitle, null, message, severity,
                buttons, offset);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        dialog.open();
    }

    private static boolean doShowDetailsDialogWithToggle(final Shell shell,
            final String subTitle, final String msg, final String[] details,
            final String toggleMessage, final boolean initialToggleState, int severity) {

        return ToggleStatusNotificationDialog.openDialog(shell, severity,
                subTitle, msg, details, toggleMessage, initialToggleState);
    }

    /**
     * Pops up a query dialog
     * 
     * @param subTitle - Sub-Title of the information dialog
     * @param msg - Message to be displayed
     * @param severity - Severity value from MessageDialog
     * @return true - if the yes button is selected
     */
    public static boolean showQueryDialog(String subTitle, String msg, int severity) {
        String message = msg;
        // The dialog is built on the calling thread, which must be the UI thread;
        // showInfoQueryDialogSync covers other threads.
        String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
        // Index 1 makes No the default button, so pressing Enter declines.
        int offset = 1;

        MessageDialog dialog = new MessageDialog(null, subTitle, null, message, severity, buttons, offset);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        int homeInt = dialog.open();
            
        // open returns the index of the pressed button. Yes is index 0, the same value as
        // Dialog.OK, so No or closing the dialog yields false.
        if ( homeInt == Dialog.OK) {
            return true;
        }

        return false;
    }

    /**
     * Pops up an informational query dialog
     * 
     * @param subTitle - Sub-Title of the query dialog
     * @param msg - Message to be displayed
     * @return true - if it is confirmed
     */
    public static boolean showInfoQueryDialog(String subTitle, String msg) {
        return showInfoQueryDialog(null, subTitle, msg);
    }

    /**
     * Pops up an informational query dialog
     * 
     * @param parentShell - Parent shell (can be null)
     * @param subTitle - Sub-Title of the query dialog
     * @param msg - Message to be displayed
     * @return true - if it is confirmed
     */
    public static boolean showInfoQueryDialog(Shell parentShell, String subTitle, String msg) {
        String message = msg;
        String[] buttons = new String[] { IDialogConstants.OK_LABEL,
                IDialogConstants.CANCEL_LABEL };
        // Cancel is the default button, so pressing Enter does not confirm.
        int offset = 1;

        MessageDialog dialog = new MessageDialog(parentShell, subTitle, null, message,
                MessageDialog.QUESTION, buttons, offset);
        dialog.setBlockOnOpen(DIALOG_BLOCK_ON_OPEN);
        int homeInt = dialog.open();
            
        // OK is index 0, matching Dialog.OK; Cancel or closing the dialog yields false.
        if (homeInt == Dialog.OK) {
            return true;
        }
        return false;
    }

    /**
     * Pops up an informational query dialog (May be kicked off in a non-UI thread)
     * 
     * @param parentShell - Parent shell (can be null)
     * @param subTitle - Sub-Title of the query dialog
     * @param msg - Message to be displayed
     * @return true - if it is confirmed
     */
    public static boolean showInfoQueryDialogSync(final Shell parentShell, final String subTitle, final String msg) {

        // The array lets the runnable hand its answer back to this method.
        final boolean[] response = new boolean[1];

        // syncExec waits until the runnable finishes, so the answer is set before it is read. On
        // the UI thread itself, the runnable runs directly.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell shell = parentShell;
                // A disposed parent shell cannot own a dialog, so the dialog opens without a
                // parent instead.
                if (parentShell != null && parentShell.isDisposed()) {
                    shell = null;
                }
                if (showInfoQueryDialog(shell, subTitle, msg)) {
                    response[0] = true;
                }
            }
        });
        return response[0];
    }

    /**
     * Creates a new ErrorStatus with a message from the given error string
     * 
     * @param errorMessage - Error message for the status
     * @return - New error status with the given error message
     * @throws RuntimeException  if errorMessage is null or empty string
     */
    public static IStatus createErrorStatus(String errorMessage) {
        ValidationHelper.validateNotEmpty("errorMessage", errorMessage); //$NON-NLS-1$

        return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), errorMessage);
    }

    /**
     * Creates a non-editable text control usable as a label in a form.  
     * @param toolkit - Form toolkit to use to create the type
     * @param parent Parent to use for the Text control
     * @param initialText Initial text to display
     * @param style Style to apply to the new text control
     * @return New non-editable text control
     */
    public static Text createNonEditableText(FormToolkit toolkit, Composite parent, String initialText, int style) {
        // Save border style
        int previousBorderStyle = toolkit.getBorderStyle();
        // The border style applies to the whole toolkit, so it is cleared only for this one
        // control and restored afterwards.
        toolkit.setBorderStyle(SWT.NONE);

        Text text = toolkit.createText(parent, initialText, style);

        // Protect against unintended content changes
        text.setEditable(false);

        // Restore previous border style
        toolkit.setBorderStyle(previousBorderStyle);

        return text;
    }

    /**
     * Returns the preferred width for a button that should match the standard
     * width defined by Dialogs.
     * 
     * @param button Button to get the width for
     * @return Width of the button
     */
    public static int getPreferredButtonWidth(Button button) {
        // Get dialog metrics stuff
        GC gc = new GC(button);
        // Only the font metrics are needed, so the GC is disposed right after they are read.
        gc.setFont(button.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();

        // Base width on minimum
        int defaultButtonWidth =
                Dialog.convertHorizontalDLUsToPixels(fontMetrics,
                        IDialogConstants.BUTTON_WIDTH);
        // Check against specific preferred width
        int preferredWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
                true).x;
        // The standard width wins unless the label needs more room. For example, with an average
        // character width of 6 px, 61 dialog units convert to (61*6+2)/4 = 92 px.
        return Math.max(defaultButtonWidth, preferredWidth);
    }
}
