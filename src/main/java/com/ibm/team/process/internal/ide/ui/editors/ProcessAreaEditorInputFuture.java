/*
 * Deferred editor input for a process area handle; it passes the handle and page id to
 * ProcessItemEditorInputFuture and casts its partial item to IProcessArea.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;

public abstract class ProcessAreaEditorInputFuture extends ProcessItemEditorInputFuture {

    protected ProcessAreaEditorInputFuture(IProcessAreaHandle processAreaHandle, String activePageId) {
        super(processAreaHandle, activePageId);
    }

    public IProcessArea getPartialProcessArea() {
        return (IProcessArea) getPartialProcessItem();
    }

}
