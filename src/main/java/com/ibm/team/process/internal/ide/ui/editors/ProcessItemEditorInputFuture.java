package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Abstract class for a process item editor input proxy.
 * 
 */
public abstract class ProcessItemEditorInputFuture extends AbstractItemEditorInputFuture {

    /**
     * Creates process item editor input proxy.
     * 
     * @param processItemHandle
     *            the handle of the item
     * @see IProcessItemHandle
     */
    protected ProcessItemEditorInputFuture(IProcessItemHandle processItemHandle, String activePageId) {
        super(processItemHandle, activePageId);
    }

    /**
     * Return a partial process item snapshot.
     * 
     * @return a partial process item snapshot.
     */
    public IProcessItem getPartialProcessItem() {
        // Only an item already held in the shared item cache is returned, so the result may be
        // null.
        return (IProcessItem) getTeamRepository().itemManager().getSharedItemIfKnown(getItemHandle());
    }

    protected String computeNameFromPartialItem(IItemHandle itemHandle) {
        // Returns the name only when the handle is a partial item whose name property was fetched;
        // otherwise null, which lets the caller fall back to another name.
        if (itemHandle instanceof IProcessItem) {
            IProcessItem partialItem = (IProcessItem) itemHandle;
            if (partialItem.isPropertySet(partialItem.getPropertyName("name"))) { //$NON-NLS-1$
                return partialItem.getName();
            }
        }
        return null;
    }
}
