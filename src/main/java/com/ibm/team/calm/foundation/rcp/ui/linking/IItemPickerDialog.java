package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * A dialog that serves the purpose of picking items and provides the picked references.
 */
public interface IItemPickerDialog
{
    /**
     * Opens the dialog with the specified parent.
     * 
     * @param project the project area
     * @param parent the parent window
     * @return the return code of the dialog
     * @throws TeamRepositoryException if there was a problem with the team repository
     */
    int open(IProjectAreaHandle project, IWorkbenchWindow parent) throws TeamRepositoryException;

    /**
     * @return the result of the dialog
     * @see #open(IProjectAreaHandle, IWorkbenchWindow)
     */
    Collection<OSLCReference> getReferences();
}
