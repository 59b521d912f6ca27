package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;

/**
 * A process definition editor input.
 */
public class ProcessDefinitionEditorInput extends ProcessContainerEditorInput {

    private ProcessSpecificationEditorInput fSpecificationInput;
    private ProcessStateEditorInput fStateInput;

    /**
     *
     * @param processDefinition  the process definition
     * @param activePageId       the ID of the initially active page
     * @param specificationInput the input for the specification page
     * @param stateInput         the input for the state page
     */
    public ProcessDefinitionEditorInput(IProcessDefinition processDefinition, String activePageId, ProcessSpecificationEditorInput specificationInput, ProcessStateEditorInput stateInput) {
        super(processDefinition, activePageId);
        fSpecificationInput = specificationInput;
        fStateInput = stateInput;
    }

    /**
     * Returns the working copy of the process definition.
     */
    public IProcessDefinitionWorkingCopy getProcessDefinitionWorkingCopy() {
        // This assumes the working copy held by the superclass was made for a process definition.
        return (IProcessDefinitionWorkingCopy) getWorkingCopy();
    }

    /*
     * @see ProcessContainerEditorInput#createFuture()
     */
    public AbstractItemEditorInputFuture createFuture() {
        // The future keeps only the handle and active page id; the specification and state inputs
        // are built again when it is resolved.
        return new ProcessDefinitionEditorInputFuture((IProcessDefinitionHandle) getItemHandle(), getActivePageId());
    }

    /*
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        // A null adapter returns null here and is never passed to the superclass.
        if (adapter == null) {
            return null;
        }
        if (adapter.equals(ProcessSpecificationEditorInput.class)) {
            return fSpecificationInput;
        }
        if (adapter.equals(ProcessStateEditorInput.class)) {
            return fStateInput;
        }
        return super.getAdapter(adapter);
    }

    /*
     * @see ProcessItemEditorInput#clear()
     */
    protected void clear() {
        // Drops the page inputs before the superclass clears its own state.
        fSpecificationInput = null;
        fStateInput = null;
        super.clear();
    }

    /*
     * @see ProcessContainerEditorInput#isEquivalentInputClass(java.lang.Class)
     */
    protected boolean isEquivalentInputClass(Class theClass) {
        // Must list the same classes as the error input and the future, so any of them can stand
        // for the others.
        return getClass().equals(theClass) ||
            ProcessDefinitionEditorInputFuture.class.equals(theClass) ||
            ProcessDefinitionEditorErrorInput.class.equals(theClass);
    }
}
