/*
 * Supplies the build-properties namespace name and its label, both taken from the message bundle,
 * so a property namespace view can show build properties.
 */
package com.ibm.team.enterprise.internal.build.ui.properties;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.rcp.ui.PropertyNamespaceProvider;

/**
 * A property namespace provider for the Build Properties namespace.
 */
public class BuildPropertyNamespaceProvider extends PropertyNamespaceProvider {

	@Override
	public String getName() {
		return Messages.BuildPropertyNamespaceProvider_Namespace;
	}

	@Override
	public String getDisplayLabel(String propertyName) {
		// The property name is ignored, so every property gets the same label.
		return Messages.BuildPropertyNamespaceProvider_BuildPropertyLabel;
	}

}
