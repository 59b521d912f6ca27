/*
 * Converter from an ISandbox to its root ILocation, mapping null to null; any other input that is
 * not a sandbox fails with ClassCastException.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;

import org.eclipse.core.databinding.conversion.IConverter;

public class SandboxToLocationConverter implements IConverter {

    @Override
    public Object getFromType() {
        return ISandbox.class;
    }

    @Override
    public Object getToType() {
        return ILocation.class;
    }

    @Override
    public Object convert(Object fromObject) {
        if (fromObject == null) {
            return null;
        }
        return ((ISandbox)fromObject).getRoot();
    }

}
