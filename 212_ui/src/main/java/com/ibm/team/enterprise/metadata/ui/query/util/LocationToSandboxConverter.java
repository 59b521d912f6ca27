/*
 * Data-binding converter that turns an ILocation into the ISandbox that the SharingManager
 * singleton gives for it; null input gives null.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Convert an ILocation object to an ISandbox
 */

public class LocationToSandboxConverter implements IConverter
{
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
		if(fromObject == null){
			return null;
		}
		// Any non-null input must be an ILocation, or the cast throws ClassCastException.
		return SharingManager.getInstance().getSandbox((ILocation) fromObject,false);
	}
}
