package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;

/**
 * Handles one check event. It fetches the node's children away from the UI thread, then decides on
 * the UI thread whether the check may stay.
 */
final class CheckedItemJob extends UIUpdaterJob {
    final RootPathBrowserCheckStateListener listener;

    private final RootPathBrowserDialog.PathBrowserInfo info;
    private final CheckStateChangedEvent event;

    CheckedItemJob (RootPathBrowserCheckStateListener listener, String name, RootPathBrowserDialog.PathBrowserInfo info, CheckStateChangedEvent event) {
        super (name);
        this.listener = listener;
        this.info = info;
        this.event = event;
    }

    /**
     * The fetched children are cached in the node, so expanding it later needs no remote read. A
     * closing dialog makes getChildren throw OperationCanceledException.
     */
    @Override
    public IStatus runInBackground(IProgressMonitor monitor) {
        // Get the children of the item the user just checked in the background.  
        // If there are children to get then this call will make sure the UI does 
        // not block as we retrieve them
        info.getChildren(monitor);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus runInUI(IProgressMonitor monitor) {

        // Find out whether the current item can be checked
        if (info.canBeChecked(null) == false) {

            // Uncheck the item
            event.getCheckable().setChecked(info, false);

            // If this is the first time an item has been set to be grayed out
            if (listener.setItemGrayed (info)) {
                // Give the user a warning
                MessageDialog.openWarning(listener.dialog.getShell(), 
                        Messages.RootPathBrowserDialog_NO_ECLIPSE_PROJECT_ERROR_TITLE, 
                        NLS.bind(
                            Messages.RootPathBrowserDialog_NO_ECLIPSE_PROJECT_ERROR, 
                            new Object[] { info.getDisplayName()}));
            }

        }
        return Status.OK_STATUS;
    }
}
