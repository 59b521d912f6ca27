/*
 * A component agent that can report the application owning it.
 */
package com.ibm.team.lpa.resources;

public interface IComponent extends IAgent, IComponentHandle {
	IApplication getApplication();
}
