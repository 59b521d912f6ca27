/*
 * Wraps a configuration element as an optional-service descriptor, passing the base class the
 * element and the name optionalService.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes an optionalService element.
 */
public class OptionalServiceElementDescriptor extends AbstractPrerequisiteServiceElementDescriptor implements IOptionalServiceElementDescriptor {

	public OptionalServiceElementDescriptor(IConfigurationElement element) {
		super(element, "optionalService"); //$NON-NLS-1$
	}
}
