/*
 * Event extension that marks itself as a project event; the constructor only forwards the
 * configuration element and schema location.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectEventExtension extends EventExtension
{

	public ProjectEventExtension(IConfigurationElement configurationElement, URI schemaLocation)
    {
		super(configurationElement, schemaLocation);
	}

	public boolean isProjectEvent()
    {
		return true;
	}
}
