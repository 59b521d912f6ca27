package com.ibm.team.enterprise.systemdefinition.common.mapping.impl;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * The pairs of source and target system definitions of one type.
 */
public class SystemDefinitionMapping implements ISystemDefinitionMapping {

	private final String type;
	private final List<ISystemDefinitionMappingPair> pairs = new ArrayList<ISystemDefinitionMappingPair>();

	/**
	 * @param type the name of the item type of the mapped system definitions.
	 */
	public SystemDefinitionMapping(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public List<ISystemDefinitionMappingPair> getPairs() {
		return pairs;
	}

	public void addPair(ISystemDefinitionMappingPair pair) {
		pairs.add(pair);
	}

	public int indexOf(UUID srcUUID, String srcName) {
		for (int i = 0; i < pairs.size(); i++) {
			ISystemDefinitionMappingPair pair = pairs.get(i);
			if (equal(srcUUID, pair.getSrcUUID()) && equal(srcName, pair.getSrcName())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
