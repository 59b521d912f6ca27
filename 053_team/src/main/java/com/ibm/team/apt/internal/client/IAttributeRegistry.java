/*
 * Looks up a planning attribute by identifier, or all attributes that are instances of a given
 * class.
 */
package com.ibm.team.apt.internal.client;

import java.util.List;

public interface IAttributeRegistry {
	public IPlanningAttribute getAttribute(
			IPlanningAttributeIdentifier attributeIdentifier);

	public <T> List<T> getAttributes(Class<T> attributeClass);
}
