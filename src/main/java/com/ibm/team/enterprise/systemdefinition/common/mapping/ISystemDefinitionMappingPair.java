package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.repository.common.UUID;

/**
 * One entry of a system definition mapping: a system definition of the source repository (its
 * item id and name) and the system definition of this repository that replaces it.
 */
public interface ISystemDefinitionMappingPair {

	/**
	 * @return the item id of the system definition in the source repository.
	 */
	UUID getSrcUUID();

	/**
	 * @return the name of the system definition in the source repository.
	 */
	String getSrcName();

	/**
	 * @return the item id of the replacing system definition, or null while none is chosen.
	 */
	UUID getTargetUUID();

	/**
	 * @param targetUUID the item id of the replacing system definition, or null for none.
	 */
	void setTargetUUID(UUID targetUUID);

	/**
	 * @return the name of the replacing system definition, or null while none is chosen.
	 */
	String getTargetName();

	/**
	 * @param targetName the name of the replacing system definition.
	 */
	void setTargetName(String targetName);
}
