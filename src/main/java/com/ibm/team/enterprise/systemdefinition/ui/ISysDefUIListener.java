package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

/**
 * An instance of this interface can be registered with an ISysDefUIObserver to be notified of the
 * creation of a new system definition.
 */
public interface ISysDefUIListener
{
	/**
	 * Receives the system definition that has just been created.
	 */
	void processEvent(ISystemDefinition sysDef);
}
