/*
 * Binds the editor's name field to the query working copy's name. Reads and writes go through
 * getQueryName and setQueryName, and the listener forwards busy and name changes to the base class
 * handlers.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemNamePart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.ui.forms.IManagedForm;

/**
 * The name part implementation for query working copy.
 */
public class ScmQueryNamePart extends ScmItemNamePart {
    /**
     * Holds the same working copy passed to the base class, kept with the query type.
     */
    ScmQueryWorkingCopy fWorkingCopy;

    public ScmQueryNamePart(IManagedForm header, ScmQueryWorkingCopy workingCopy) {
        super(header, workingCopy);
        this.fWorkingCopy = workingCopy;
        // Called after the field is set, because the overrides below read fWorkingCopy.
        createNamePart();
    }

    @Override
    public String getCurrentName() {
        return fWorkingCopy.getQueryName();
    }

    @Override
    public void setName(String name) {
        fWorkingCopy.setQueryName(name);
    }

    @Override
    public IChangeListener getWorkingCopyChangeListener() {
        // A new listener is made on each call; properties other than BUSY and QUERY_NAME are
        // ignored.
        return new IChangeListener() {
            public void changed(Object source, Object property) {
                if (property == ScmQueryWorkingCopy.PROPERTY.BUSY) {
                    onBusyStateChanged(fWorkingCopy.isBusy());
                } else if (property == ScmQueryWorkingCopy.PROPERTY.QUERY_NAME) {
                    onItemNameChanged(fWorkingCopy.getQueryName());
                }
            }
        };
    }
}
