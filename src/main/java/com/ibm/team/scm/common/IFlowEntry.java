package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * An entry of a flow table: a workspace or stream that changes are accepted from or delivered to,
 * maybe in another repository, and the components the flow is scoped to.
 */
public interface IFlowEntry {

	/**
	 * @return the workspace or stream at the other end of the flow
	 */
	IFlowNodeHandle getFlowNode();

	/**
	 * @return the components (IComponentHandle) the flow is scoped to; empty for all components
	 */
	List getComponentScopes();

	void addComponent(IComponentHandle component);

	void removeComponent(IComponentHandle component);

	/**
	 * @return the description of the flow
	 */
	String getDescription();

	/**
	 * @return the id of the repository of the flow node, or null where it is in this repository
	 */
	UUID getRemoteRepositoryIdentifier();

	/**
	 * @return the URI of the repository of the flow node, or null where it is in this repository
	 */
	String getRemoteRepositoryURI();
}
