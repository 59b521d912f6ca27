/*
 * Converter that renders a PathLocation as its operating-system path string via toOSString,
 * mapping null to null.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.internal.PathLocation;

import org.eclipse.core.databinding.conversion.IConverter;

public class PathLocationToStringConverter implements IConverter {
    @Override
    public Object getToType() {
        return String.class;
    }

    @Override
    public Object getFromType() {
        return PathLocation.class;
    }

    @Override
    public Object convert(Object fromObject) {
        return fromObject == null ? null : ((PathLocation)fromObject).toOSString();
    }
}
