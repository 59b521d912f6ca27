/*
 * Holds planning attributes keyed by identifier, with each attribute stored as both its own key
 * and its value. Lookups can therefore use the attribute or any equal identifier. Type queries
 * filter the registered attributes by runtime class.
 */
package com.ibm.team.apt.internal.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanAttributeRegistry implements IAttributeRegistry {

	private final Map<IPlanningAttributeIdentifier, IPlanningAttribute<?,?>> fAttributes;

	public PlanAttributeRegistry() {
		fAttributes = new HashMap<IPlanningAttributeIdentifier, IPlanningAttribute<?,?>>();
	}

	public void registerAttribute(IPlanningAttribute<?,?> attribute) {
		// Registering an attribute equal to one already present replaces the earlier entry.
		fAttributes.put(attribute, attribute);
	}

	public Collection<IPlanningAttribute<?,?>> getAllAttributes() {
		// Returns the map's live values view, so attributes registered later show up in it.
		return fAttributes.values();
	}

	@Override
	public IPlanningAttribute<?,?> getAttribute(IPlanningAttributeIdentifier identifier) {
		// An identifier that is itself an attribute is returned as is, even if it was never
		// registered.
		if (identifier instanceof IPlanningAttribute<?,?>)
			return (IPlanningAttribute<?,?>)identifier;
		return fAttributes.get(identifier);
	}

	@Override
	public <T> List<T> getAttributes(Class<T> attributeType) {
		List<T> result = new ArrayList<T>();
		Collection<IPlanningAttribute<?,?>> values = fAttributes.values();
		for (IPlanningAttribute<?,?> attribute : values) {
			if (attributeType.isInstance(attribute))
				result.add(attributeType.cast(attribute));
		}
		return result;
	}
	
}
