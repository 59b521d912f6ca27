/*
 * Refreshes the outline page on every change to the process state model of a process definition
 * working copy. The page passes its state container to add and remove. Both methods cast it to
 * IProcessDefinitionWorkingCopy, reject any other type with IllegalArgumentException, and register
 * or unregister one shared listener on the definition's ProcessModelHandle.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;

public class ProcessDefinitionOutlinePageDelegate extends
        AbstractProcessSpecificationOutlinePageDelegate {
    private class ProcessStateModelListener implements IProcessModelChangeListener {
        /**
         * No filtering is done on the event, so every model change, whatever its kind, refreshes
         * the whole outline.
         */
        public void modelChanged(ProcessModelChangeEvent event) {
            refreshOutlinePage();
        }
    }

    /**
     * The same instance is used for adding and removing, so unregistering matches the registered
     * listener.
     */
    private final IProcessModelChangeListener fProcessStateModelListener = new ProcessStateModelListener();

    public ProcessDefinitionOutlinePageDelegate(
            AbstractProcessSpecificationOutlinePage outlinePage) {
        super(outlinePage);
    }

    public void dispose() {
    }

    public void addProcessStateWorkingCopyListeners(
            IProcessContainerWorkingCopy processStateContainerWorkingCopy) {
        if (processStateContainerWorkingCopy instanceof IProcessDefinitionWorkingCopy) {
            IProcessDefinitionWorkingCopy definitionWorkingCopy = (IProcessDefinitionWorkingCopy)processStateContainerWorkingCopy;
            // The state model is cast to ProcessModelHandle because listener registration is done
            // on that handle. A definition without a state model gets no listener, and removal
            // then does nothing either.
            ProcessModelHandle stateModelHandle = (ProcessModelHandle)definitionWorkingCopy.getProcessStateModel();
            if (stateModelHandle != null) {
                stateModelHandle.addModelChangeListener(fProcessStateModelListener);
            }
        } else {
            // Thrown for any container that is not a process definition working copy, including
            // null.
            throw new IllegalArgumentException(Messages.ProcessDefinitionOutlinePageDelegate_0);
        }
    }

    public void removeProcessStateWorkingCopyListeners(
            IProcessContainerWorkingCopy processStateContainerWorkingCopy) {
        if (processStateContainerWorkingCopy instanceof IProcessDefinitionWorkingCopy) {
            IProcessDefinitionWorkingCopy definitionWorkingCopy = (IProcessDefinitionWorkingCopy)processStateContainerWorkingCopy;
            ProcessModelHandle stateModelHandle = (ProcessModelHandle)definitionWorkingCopy.getProcessStateModel();
            if (stateModelHandle != null) {
                stateModelHandle.removeModelChangeListener(fProcessStateModelListener);
            }
        } else {
            throw new IllegalArgumentException(Messages.ProcessDefinitionOutlinePageDelegate_1);
        }
    }

}
