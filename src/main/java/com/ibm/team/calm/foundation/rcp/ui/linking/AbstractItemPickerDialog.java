package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base class for item picker dialogs. Subclasses implement
 * {@link #open(Shell, IProjectAreaHandle, IRunnableContext)}; the
 * {@link #open(IProjectAreaHandle, IWorkbenchWindow)} method is final.
 */
public abstract class AbstractItemPickerDialog implements IItemPickerDialog {

    /** Opens the dialog on the window's shell, using the window as runnable context. */
    public final int open(IProjectAreaHandle project, IWorkbenchWindow window) throws TeamRepositoryException {
        // The window is both the parent of the dialog's shell and its runnable context, so
        // subclasses can run progress operations in the window.
        return open(window.getShell(), project, window);
    }

    /**
     * Opens the picker dialog. Since an IRunnableContext is passed in, a background
     * operation can be done in this method if desired.
     *
     * @param shell             the parent shell
     * @param projectAreaHandle the current Project Area context for this call to open the Dialog
     * @param runnableContext   can be used for asynchronous construction of dialog and/or contents
     * @exception TeamRepositoryException
     * @return Dialog return code
     */
    public abstract int open(Shell shell, IProjectAreaHandle projectAreaHandle, IRunnableContext runnableContext) throws TeamRepositoryException;

    /**
     * Sets the CALM item type of this picker.
     *
     * @param calmItemType the item type
     */
    public final void setCalmItemType(String calmItemType) {
        // Stored as given, with no check; null is accepted and later returned unchanged.
        fCalmItemType = calmItemType;
    }

    /** Return the item type passed into {@link #setCalmItemType(String)} */
    public final String getCalmItemType() {
        // Returns null until setCalmItemType has been called.
        return fCalmItemType;
    }

    /**
     * Member variable set by call to {@link #setCalmItemType(String)}.
     */
    private String fCalmItemType;
}
