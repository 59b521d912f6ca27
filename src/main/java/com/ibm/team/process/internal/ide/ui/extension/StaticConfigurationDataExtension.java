/*
 * Configuration point extension with no added behaviour; the constructor forwards the
 * configuration element, schema location and client-defined flag unchanged.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public class StaticConfigurationDataExtension extends ConfigurationPointExtension {

	public StaticConfigurationDataExtension(IConfigurationElement configurationElement, URI schemaLocation, boolean isClientDefined) {
		super(configurationElement, schemaLocation, isClientDefined);
	}

}
