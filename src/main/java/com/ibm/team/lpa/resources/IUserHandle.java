/*
 * Handle for users; its TYPE lists the agent type as its supertype.
 */
package com.ibm.team.lpa.resources;

public interface IUserHandle extends IAgentHandle {
	public static final IType TYPE = new ResourceType("http://galbenia.net/xmlns/foundation/lpa/1.0/User", "User", IAgentHandle.TYPE);
}
