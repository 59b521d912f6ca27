/*
 * Map key for counters by name and facet, optionally prefixed by a scenario. Equality requires
 * matching name, facet and scenario, and a key without a scenario never equals one with a
 * scenario.
 */
package com.ibm.team.repository.service.internal.counters.contentservice;

import java.util.Objects;

class NameFacetKey {
	String name;
	String facet;
	String scenario;
	int hashCode;
	
	NameFacetKey(String name, String facet) {
		this.name = name;
		this.facet = facet;
		this.scenario = null;
		// The hash comes from the parts joined by '/', so a plain key and a scenario key hash
		// differently.
		this.hashCode = (name + '/' + facet).hashCode();
	}
	NameFacetKey(String scenario, String name, String facet) {
		this.scenario = scenario;
		this.name = name;
		this.facet = facet;
		this.hashCode = (scenario + '/' + name + '/' + facet).hashCode();
	}
	public boolean equals(Object object) {
		// The cast throws ClassCastException when compared with any other type.
		NameFacetKey that = (NameFacetKey) object;
		if (scenario == null && that.scenario == null)
			return Objects.equals(name, that.name) && Objects.equals(facet, that.facet);
		if (scenario == null || that.scenario == null)
			return false;
		if (!scenario.equals(that.scenario))
			return false;
		if (!name.equals(that.name))
			return false;
		if (!facet.equals(that.facet))
			return false;
		return true;
	}
	public int hashCode() {
		return hashCode;
	}
}
