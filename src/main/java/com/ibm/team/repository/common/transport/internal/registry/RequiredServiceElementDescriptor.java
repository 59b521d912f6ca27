/*
 * Wraps a configuration element as a required-service descriptor, passing the base class the
 * element and the name requiredService.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a requiredService element.
 */
public class RequiredServiceElementDescriptor extends AbstractPrerequisiteServiceElementDescriptor implements IRequiredServiceElementDescriptor {

	public RequiredServiceElementDescriptor(IConfigurationElement element) {
		super(element, "requiredService"); //$NON-NLS-1$
	}
}
