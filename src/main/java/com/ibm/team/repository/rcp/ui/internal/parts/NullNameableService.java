/*
 * Supplies an INameable whose setters all do nothing, for callers that need a naming target
 * without any effect. getDefault creates one shared instance on its first call and returns that
 * instance afterwards.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.INameable;

import org.eclipse.jface.resource.ImageDescriptor;

public class NullNameableService implements INameable {

	private static INameable instance;
	
	public void setName(String newName) {}

	public void setContentDescription(String contentDescription) {}

	public void setImage(ImageDescriptor theImage) {}

	public void setTooltip(String toolTip) {}
	
	public static INameable getDefault() {
		if (instance == null) {
			instance = new NullNameableService();
		}
		return instance;
	}

}
