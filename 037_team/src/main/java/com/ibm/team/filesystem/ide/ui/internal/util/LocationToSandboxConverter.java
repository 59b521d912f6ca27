/*
 * Data-binding converter that turns an ILocation into the ISandbox that the SharingManager
 * singleton returns for it, passing null through as null.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;

import org.eclipse.core.databinding.conversion.IConverter;

public class LocationToSandboxConverter implements IConverter {

    @Override
    public Object getFromType() {
        return ILocation.class;
    }

    @Override
    public Object getToType() {
        return ISandbox.class;
    }

    @Override
    public Object convert(Object fromObject) {
        if (fromObject == null) {
            return null;
        }
        // The false flag is passed to getSandbox unchanged; an input that is not an ILocation
        // fails here with ClassCastException.
        return SharingManager.getInstance().getSandbox((ILocation)fromObject, false);
    }

}
