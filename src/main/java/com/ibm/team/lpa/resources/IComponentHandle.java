/*
 * Handle for components, whose TYPE names the agent type as its supertype.
 */
package com.ibm.team.lpa.resources;

public interface IComponentHandle extends IAgentHandle {
	public static final IType TYPE = new ResourceType("http://galbenia.net/xmlns/foundation/lpa/1.0/Component", "Component", IAgentHandle.TYPE);
}
