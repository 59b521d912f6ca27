/*
 * Converter that builds a new PathLocation from a String.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.internal.PathLocation;

import org.eclipse.core.databinding.conversion.IConverter;

public class StringToPathLocationConverter implements IConverter {
    @Override
    public Object getToType() {
        return PathLocation.class;
    }

    @Override
    public Object getFromType() {
        return String.class;
    }

    @Override
    public Object convert(Object fromObject) {
        // Unlike the neighbouring converters, this one does not special-case null; the value goes
        // straight to the PathLocation constructor.
        return new PathLocation((String)fromObject);
    }
}
