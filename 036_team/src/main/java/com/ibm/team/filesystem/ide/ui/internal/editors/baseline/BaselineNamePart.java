/*
 * Connects the header's name field to the baseline name held in the working copy. Reads and writes
 * go straight through to it. The listener it supplies forwards busy changes and BASELINE_NAME
 * changes to the superclass hooks.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemNamePart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.ui.forms.IManagedForm;

/**
 * The part with the baseline name TextField.
 */
public class BaselineNamePart extends ScmItemNamePart {
     
    BaselineEditorWorkingCopy fWorkingCopy;

    public BaselineNamePart(IManagedForm header, BaselineEditorWorkingCopy workingCopy) {
        super(header, workingCopy);
        fWorkingCopy = workingCopy;
        // Called only after fWorkingCopy is set, so any callback during creation, such as
        // getCurrentName, sees a non-null working copy.
        createNamePart();
    }

    public String getCurrentName() {
        return fWorkingCopy.getBaselineName();
    }

    public void setName(String name) {
        fWorkingCopy.setBaselineName(name);
    }

    /**
     * Each call returns a new listener. Properties other than "busy" and BASELINE_NAME are
     * ignored.
     */
    public IChangeListener getWorkingCopyChangeListener() {
        return new IChangeListener() {
            public void changed(Object source, Object property) {
                if (property == "busy") //$NON-NLS-1$
                    onBusyStateChanged(fWorkingCopy.isBusy());
                else if (property == BaselineEditorWorkingCopy.PROPERTY.BASELINE_NAME)
                    onItemNameChanged(fWorkingCopy.getBaselineName());
            }
        };
    }

}
