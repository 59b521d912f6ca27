/*
 * An agent whose handle also carries content and state.
 */
package com.ibm.team.lpa.resources;

public interface IAgent extends IResourceContent, IAgentHandle {
}
