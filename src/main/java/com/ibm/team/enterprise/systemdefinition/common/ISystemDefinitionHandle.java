package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.repository.common.UUID;

/**
 * A reference to a system definition, as lists and dialogs show it.
 */
public interface ISystemDefinitionHandle {

	UUID getUuid();

	String getName();

	/**
	 * @return the kind of definition, such as "translator" or "resourcedefinition"
	 */
	String getType();

	ISystemDefinition.Platform getPlatform();

	/**
	 * @return the text form of the item id of the project area that holds the definition
	 */
	String getProjectAreaUUID();

	boolean isArchived();
}
