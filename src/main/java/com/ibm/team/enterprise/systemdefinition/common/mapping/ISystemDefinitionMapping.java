package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The mapping of the system definitions of one type (the name of its item type, such as
 * ResourceDefinition): the pairs of source and target system definitions.
 */
public interface ISystemDefinitionMapping {

	/**
	 * @return the name of the item type of the mapped system definitions.
	 */
	String getType();

	/**
	 * @return the live list of pairs, in their order; changes to it change the mapping.
	 */
	List<ISystemDefinitionMappingPair> getPairs();

	/**
	 * Appends a pair.
	 * 
	 * @param pair the pair to add.
	 */
	void addPair(ISystemDefinitionMappingPair pair);

	/**
	 * @param srcUUID the item id of a source system definition.
	 * @param srcName the name of a source system definition.
	 * @return the index of the first pair with this source item id and name, or -1 if there is
	 *         none.
	 */
	int indexOf(UUID srcUUID, String srcName);
}
