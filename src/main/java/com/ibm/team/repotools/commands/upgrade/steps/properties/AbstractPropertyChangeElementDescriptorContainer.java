/*
 * Abstract base for property-change descriptor containers; it passes the configuration element and
 * its element id straight to AbstractElementDescriptor and adds no members.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractPropertyChangeElementDescriptorContainer extends AbstractElementDescriptor {
	
	public AbstractPropertyChangeElementDescriptorContainer(IConfigurationElement element,
			String elementId) {
		super(element, elementId);
	}
}
