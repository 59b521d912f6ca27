/*
 * Handle for agents; its TYPE is passed as the supertype of the user and component types.
 */
package com.ibm.team.lpa.resources;

public interface IAgentHandle extends IResourceHandle {
	public static final IType TYPE = new ResourceType("http://galbenia.net/xmlns/foundation/lpa/1.0/Agent", "Agent");
}
