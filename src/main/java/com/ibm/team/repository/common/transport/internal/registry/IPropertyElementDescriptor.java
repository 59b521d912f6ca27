package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Describes a property element: a name and a value.
 */
public interface IPropertyElementDescriptor {

	String getNameAttribute();

	String getValueAttribute();
}
