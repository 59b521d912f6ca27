package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Describes a properties element: a list of properties.
 */
public interface IPropertiesElementDescriptor {

	void add(IPropertyElementDescriptor descriptor);

	void remove(IPropertyElementDescriptor descriptor);

	List<IPropertyElementDescriptor> getPropertyElementDescriptors();
}
