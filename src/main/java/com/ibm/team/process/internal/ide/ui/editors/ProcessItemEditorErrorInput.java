package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract class of error process item editor input implementation.
 *
 */
public abstract class ProcessItemEditorErrorInput extends AbstractItemEditorInput {

    private IStatus fStatus;
    private String fDisplayName;
    private String fToolTip;

    /**
     * @param itemHandle the process item handle
     * @param displayName the display name
     * @param status the status with error
     */
    protected ProcessItemEditorErrorInput(IItemHandle itemHandle, String displayName, IStatus status) {
        super(itemHandle);
        fStatus = status;
        // Both values are computed once, from the raw name, and use the item handle, which the
        // super constructor must already have set.
        fDisplayName = computeDisplayName(displayName);
        fToolTip = computeToolTip(displayName);
    }

    /**
     * Computes the display name.
     * 
     * @param displayName
     *            the potential display name
     * @return the display name
     */
    private String computeDisplayName(String displayName) {
        // A null or blank name falls back to the item type name.
        if (displayName == null || displayName.trim().equals("")) { //$NON-NLS-1$
            return getItemHandle().getItemType().getName();
        }
        return displayName;
    }

    /**
     * Computes the tool tip based on the display name.
     * 
     * @param displayName
     *            the potential display name
     * @return the tool tip
     */
    private String computeToolTip(String displayName) {
        // Without a usable name, the tooltip carries the item UUID and type name, so error inputs
        // for different items can still be told apart.
        if (displayName != null && !displayName.trim().equals("")) { //$NON-NLS-1$
            return NLS.bind(Messages.ProcessItemEditorErrorInput_2, displayName);
        }
        IItemHandle handle = getItemHandle();
        return NLS.bind(Messages.ProcessItemEditorErrorInput_3, handle.getItemId().getUuidValue(), handle.getItemType().getName());
    }

    /**
     * Returns the error status of opening the process item editor.
     * 
     * @return the error status
     */
    public IStatus getStatus() {
        return fStatus;
    }

    public String getName() {
        return fDisplayName;
    }

    public String getToolTipText() {
        return fToolTip;
    }

}
