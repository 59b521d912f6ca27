/*
 * Converts a string into an IPath for data binding, the reverse of PathToStringConverter.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class StringToPathConverter implements IConverter {

	public StringToPathConverter() {
	}

	public Object getToType() {
		return IPath.class;
	}

	public Object getFromType() {
		return String.class;
	}

	public Object convert(Object fromObject) {
		// Input that is not a String throws ClassCastException.
		return new Path((String)fromObject);
	}

}
