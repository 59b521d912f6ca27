/*
 * Editor input for a process area; getProcessAreaWorkingCopy casts the working copy held by
 * ProcessContainerEditorInput to IProcessAreaWorkingCopy.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProcessArea;

public abstract class ProcessAreaEditorInput extends ProcessContainerEditorInput {

    protected ProcessAreaEditorInput(IProcessArea processArea, String activePageId) {
        super(processArea, activePageId);
    }

    public IProcessAreaWorkingCopy getProcessAreaWorkingCopy() {
        return (IProcessAreaWorkingCopy)getWorkingCopy();
    }

}
