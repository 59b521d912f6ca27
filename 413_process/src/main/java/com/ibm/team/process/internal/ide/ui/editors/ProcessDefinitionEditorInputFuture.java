/*
 * Turns a process definition handle into a full editor input in the background. It logs in if
 * needed, fetches the complete item, builds the specification and state inputs and wraps them in a
 * ProcessDefinitionEditorInput, whose working copy is initialized before it is returned. Until
 * then, the details part can show the partial definition that the future holds. A repository
 * failure yields an error input, while a handle of the wrong type raises a CoreException.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IEditorInput;

/**
 * A future similar to an AbstractItemEditorInputFuture, but optimized for template editor input.
 */
public class ProcessDefinitionEditorInputFuture extends ProcessItemEditorInputFuture {

    /**
     * Create a new ProcessDefinitionEditorInputFuture.
     *
     * @param processDefinition a potentially partial process definition handle
     * @param activePageId the ID of the initially active page
     */
    public ProcessDefinitionEditorInputFuture(IProcessDefinitionHandle processDefinition, String activePageId) {
        super(processDefinition, activePageId);
    }

    /**
     * Returns a potentially partial process definition.
     *
     * @return the potentially partial process definition
     */
    public IProcessDefinition getPartialProcessDefinition() {
        return (IProcessDefinition) getPartialProcessItem();
    }

    /*
     * @see AbstractItemEditorInputFuture#constructEditorInput(IProgressMonitor)
     */
    protected IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException {
        IItemHandle handle = getItemHandle();
        // The 1000 units are split into 500 for login and 500 for fetching. When the user is
        // already logged in, the login half is marked worked, so progress still reaches 1000.
        monitor.beginTask("", 1000); //$NON-NLS-1$
        try {

            if ((handle instanceof IProcessDefinitionHandle)) {
                if (!getTeamRepository().loggedIn()) {
                    getTeamRepository().login(new SubProgressMonitor(monitor, 500));
                } else {
                    monitor.worked(500);
                }

                IItemManager itemManager = getTeamRepository().itemManager();
                IProcessDefinition processDefinition = (IProcessDefinition) itemManager.fetchCompleteItem(handle, 1, new SubProgressMonitor(monitor, 500));

                ProcessSpecificationEditorInput specInput = new ProcessSpecificationEditorInput(processDefinition, true);
                ProcessStateEditorInput stateInput = new ProcessStateEditorInput(processDefinition, true);
                // The same fetched definition backs all three inputs.
                ProcessDefinitionEditorInput input = new ProcessDefinitionEditorInput(processDefinition, getActivePageId(), specInput, stateInput);

                // Initialize the working copy and request its update context
                IProcessDefinitionWorkingCopy workingCopy = input.getProcessDefinitionWorkingCopy();
                // The working copy is initialized and its update context requested before the
                // input is returned, so the editor receives a prepared working copy.
                workingCopy.asyncInitialize(null);
                workingCopy.requestUpdateContext();

                return input;
            }

            // Reached only when the handle is not a process definition handle.
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessDefinitionEditorInputFuture_0, null)); //$NON-NLS-1$

        } catch (TeamRepositoryException x) {
            // A login or fetch failure becomes an error input that carries the handle and name, so
            // an editor can still open and show the error.
            return new ProcessDefinitionEditorErrorInput(handle, getName(), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessDefinitionEditorInputFuture_1, x)); //$NON-NLS-1$
        }
    }

    /*
     * @see ProcessItemEditorInputFuture#isEquivalentInputClass(java.lang.Class)
     */
    protected boolean isEquivalentInputClass(Class theClass) {
        // The future, the full input and the error input for process definitions all count as
        // equivalent input classes.
        return getClass().equals(theClass) ||
            ProcessDefinitionEditorInput.class.equals(theClass) ||
            ProcessDefinitionEditorErrorInput.class.equals(theClass);
    }

}
