/*
 * Item editor input that also carries a status, which AbstractItemEditor.addPages shows before
 * adding the form pages; the status stays null until setStatus is called.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractItemEditorStatusInput extends AbstractItemEditorInput {

    private IStatus fStatus;

    protected AbstractItemEditorStatusInput(IItemHandle itemHandle, String activePageId) {
        super(itemHandle, activePageId);
    }
    
    public IStatus getStatus() {
        return fStatus;
    }
    
    public void setStatus(IStatus status) {
        fStatus= status;
    }
}
