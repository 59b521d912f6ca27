/*
 * Orders transport properties by local name ignoring case, so names differing only in case compare
 * as equal.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import java.util.Comparator;

public class MetadataCollectionComparator implements Comparator<TransportProperty> {

	@Override
	public int compare(TransportProperty object1, TransportProperty object2) {
		String firstName = object1.getLocalName();
		String secondName = object2.getLocalName();
		return firstName.compareToIgnoreCase(secondName);
	}

}
