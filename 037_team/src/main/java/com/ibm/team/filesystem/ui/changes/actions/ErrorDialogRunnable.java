/*
 * Opens an error dialog with the given title and message. CommitLocalChangesOperation posts it
 * through the shell display's asyncExec, so it runs on that display's thread, and keeps a
 * reference to the posting operation.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * <code>Runnable</code> which opens an Error Dialog.
 */
class ErrorDialogRunnable implements Runnable {
    final CommitLocalChangesOperation outer;
    private final Shell shell;
    private final String errorTitle;
    private final String errorMsg;

    ErrorDialogRunnable(final CommitLocalChangesOperation o, final Shell shell, final String s, final String s1) {
        outer = o;
        this.shell = shell;
        errorTitle = s;
        errorMsg = s1;
    }

    public void run() {
        MessageDialog.openError(shell, errorTitle, errorMsg);
    }
}
