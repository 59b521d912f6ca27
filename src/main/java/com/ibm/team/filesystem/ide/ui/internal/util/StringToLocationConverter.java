/*
 * Data-binding converter that wraps path text in a PathLocation to produce an ILocation. It is the
 * reverse direction of LocationToStringConverter.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;

import org.eclipse.core.databinding.conversion.IConverter;

public class StringToLocationConverter implements IConverter {

	public Object getToType() {
		return ILocation.class;
	}

	public Object getFromType() {
		return String.class;
	}

	public Object convert(Object fromObject) {
		return new PathLocation((String) fromObject);
	}

}
