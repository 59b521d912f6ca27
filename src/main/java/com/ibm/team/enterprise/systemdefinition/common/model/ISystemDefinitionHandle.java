package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a system definition: a language, data set, translator, resource, function or version
 * Definition that enterprise builds and packaging work from.
 */
public interface ISystemDefinitionHandle extends IAuditableHandle {

	/**
	 * @return the text form of the item id of the definition
	 */
	String getUuid();
}
