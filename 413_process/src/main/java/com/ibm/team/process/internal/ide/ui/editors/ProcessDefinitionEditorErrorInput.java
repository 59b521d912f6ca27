package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

/**
 * An editor input for a process definition that reports an error.
 */
public class ProcessDefinitionEditorErrorInput extends ProcessItemEditorErrorInput {

    /**
     * Constructs a new error input.
     *
     * @param itemHandle   a handle that refers to the process item in error
     * @param itemName     the process item name
     * @param status       a status object describing the error
     */
    protected ProcessDefinitionEditorErrorInput(IItemHandle itemHandle, String itemName, IStatus status) {
        super(itemHandle, itemName, status);
    }

    /*
     * @see ProcessItemEditorErrorInput#isEquivalentInputClass(java.lang.Class)
     */
    protected boolean isEquivalentInputClass(Class theClass) {
        // Error, loaded and future inputs for a process definition count as the same input class.
        // The same three-way list appears in ProcessDefinitionEditorInput and
        // ProcessDefinitionEditorInputFuture and must stay in step with them.
        return getClass().equals(theClass) ||
            ProcessDefinitionEditorInput.class.equals(theClass) ||
            ProcessDefinitionEditorInputFuture.class.equals(theClass);
    }

}
