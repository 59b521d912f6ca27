/*
 * Data-binding converter that turns an ILocation into its operating-system path string. The two
 * type getters declare the ILocation-to-String direction.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;

import org.eclipse.core.databinding.conversion.IConverter;

public class LocationToStringConverter implements IConverter {

	public Object getToType() {
		return String.class;
	}

	public Object getFromType() {
		return ILocation.class;
	}

	public Object convert(Object fromObject) {
		return ((ILocation) fromObject).toOSString();
	}

}
