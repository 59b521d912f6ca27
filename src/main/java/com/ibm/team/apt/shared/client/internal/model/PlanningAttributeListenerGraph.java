/*
 * Indexes attribute listeners by the id of each attribute they depend on, so a change to one
 * attribute can be turned into the listeners to notify. The register method appends a listener
 * under every identifier it reports, and getPlanningAttributeListeners reads that list back by the
 * same id string.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;

class PlanningAttributeListenerGraph extends DojoObject {

	private final static IPlanningAttributeListener[] EMPTY = new IPlanningAttributeListener[0];
	
	
	/**
	 * Maps an identifier id to the listeners in registration order; nothing checks for duplicates,
	 * so registering the same listener twice lists it twice.
	 */
	private JSMap<IPlanningAttributeListener[]> fMap;
	
	PlanningAttributeListenerGraph() {
		fMap = new JSMap();
	}
	
	
	void register(IPlanningAttributeListener attributeListener) {
		IPlanningAttributeIdentifier[] identifiers = attributeListener.getDependentAttributes();
		for (IPlanningAttributeIdentifier identifier : identifiers) {
			String key = identifier.getId();
			IPlanningAttributeListener[] dependents;
			if (fMap.contains(key)) {
				dependents = fMap.get(key);
			} else {
				dependents = JSArrays.create();
				fMap.put(key, dependents);
			}
			JSArrays.push(dependents, attributeListener, new IPlanningAttributeListener[0]);
		}
	}
	
	IPlanningAttributeListener[] getPlanningAttributeListeners(IPlanningAttributeIdentifier identifier) {
		String key = identifier.getId();
		if (fMap.contains(key)) {
			return fMap.get(key);
		}
		// Ids with no registered listener share this one empty array, so callers never receive
		// null.
		return EMPTY;
	}
}
