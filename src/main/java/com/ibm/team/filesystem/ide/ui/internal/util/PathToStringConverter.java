/*
 * Converts an IPath into its operating-system string form for data binding.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.runtime.IPath;

public class PathToStringConverter implements IConverter {

	public PathToStringConverter() {
	}

	public Object getToType() {
		return String.class;
	}

	public Object getFromType() {
		return IPath.class;
	}

	public Object convert(Object fromObject) {
		// Input that is not an IPath throws ClassCastException.
		return ((IPath)fromObject).toOSString();
	}

}
