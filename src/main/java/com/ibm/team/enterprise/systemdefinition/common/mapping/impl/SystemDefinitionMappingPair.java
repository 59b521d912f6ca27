package com.ibm.team.enterprise.systemdefinition.common.mapping.impl;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

/**
 * A source system definition and the target system definition that replaces it.
 */
public class SystemDefinitionMappingPair implements ISystemDefinitionMappingPair {

	private final UUID srcUUID;
	private final String srcName;
	private UUID targetUUID;
	private String targetName;

	/**
	 * @param srcUUID the item id of the source system definition.
	 * @param srcName the name of the source system definition.
	 * @param targetUUID the item id of the target system definition, or null for none yet.
	 * @param targetName the name of the target system definition, or null for none yet.
	 */
	public SystemDefinitionMappingPair(UUID srcUUID, String srcName, UUID targetUUID, String targetName) {
		this.srcUUID = srcUUID;
		this.srcName = srcName;
		this.targetUUID = targetUUID;
		this.targetName = targetName;
	}

	public UUID getSrcUUID() {
		return srcUUID;
	}

	public String getSrcName() {
		return srcName;
	}

	public UUID getTargetUUID() {
		return targetUUID;
	}

	public void setTargetUUID(UUID targetUUID) {
		this.targetUUID = targetUUID;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
}
