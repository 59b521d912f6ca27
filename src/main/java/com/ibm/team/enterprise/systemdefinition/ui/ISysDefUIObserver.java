package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

/**
 * The observer interface that UI components use to enable notification of the creation of a new
 * system definition. Clients should register an ISysDefUIListener in order to be notified. 
 */
public interface ISysDefUIObserver
{
	/**
	 * Listeners added here are the ones notify reaches.
	 */
	void addListener(ISysDefUIListener listener);

	void removeListener(ISysDefUIListener listener);

	/**
	 * Passes the newly created system definition on to the registered listeners.
	 */
	void notify(ISystemDefinition sysDef);

}
