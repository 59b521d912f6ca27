/*
 * Binds the editor header's name field to a component working copy. The current name is read from
 * the working copy and edits are written back to it. The listener it supplies forwards busy-state
 * changes and component-name changes to the base class. createNamePart is called only after
 * fWorkingCopy is assigned, because the overridden accessors read it.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemNamePart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.ui.forms.IManagedForm;

public class ComponentNamePart extends ScmItemNamePart {

    ComponentWorkingCopy fWorkingCopy;

    public ComponentNamePart(IManagedForm header, ComponentWorkingCopy workingCopy) {
        super(header, workingCopy);
        fWorkingCopy = workingCopy;
        createNamePart();
    }

    @Override
    public String getCurrentName() {
        return fWorkingCopy.getComponentName();
    }

    @Override
    public void setName(String name) {
        fWorkingCopy.setComponentName(name);
    }

    @Override
    public IChangeListener getWorkingCopyChangeListener() {
        return new IChangeListener() {
            @Override
            public void changed(Object source, Object property) {
                // "busy" is compared by reference, so it matches when the working copy fires that
                // same string literal, since Java interns literals.
                if (property == "busy") { //$NON-NLS-1$
                    onBusyStateChanged(fWorkingCopy.isBusy());
                } else if (property == ComponentWorkingCopy.PROPERTY.COMPONENT_NAME) {
                    onItemNameChanged(fWorkingCopy.getComponentName());
                }
            }
        };
    }
}
