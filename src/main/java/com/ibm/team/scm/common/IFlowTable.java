package com.ibm.team.scm.common;

import java.util.Collection;
import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * The flow table of a workspace or stream: where it accepts changes from and delivers them to,
 * and which of these flows are the current and the default ones.
 */
public interface IFlowTable {

	/**
	 * @return a copy of this table that can be changed and saved
	 */
	IFlowTable getWorkingCopy();

	/**
	 * @return the entries (IFlowEntry) that changes are delivered to
	 */
	List deliverTargets();

	/**
	 * @return the entries (IFlowEntry) that changes are accepted from
	 */
	List acceptSources();

	/**
	 * @param componentScopes the components (IComponentHandle) the flow is scoped to; empty for all
	 */
	void addDeliverFlow(IFlowNodeHandle target, UUID remoteRepoIdentifier, String remoteRepoURI, Collection componentScopes, String description);

	/**
	 * @param componentScopes the components (IComponentHandle) the flow is scoped to; empty for all
	 */
	void addAcceptFlow(IFlowNodeHandle source, UUID remoteRepoIdentifier, String remoteRepoURI, Collection componentScopes, String description);

	/**
	 * @return the entry that changes are accepted from the node through, or null
	 */
	IFlowEntry getAcceptFlow(IFlowNodeHandle source);

	/**
	 * @return the entry that changes are delivered to the node through, or null
	 */
	IFlowEntry getDeliverFlow(IFlowNodeHandle target);

	IFlowEntry getCurrentAcceptFlow();

	IFlowEntry getCurrentDeliverFlow();

	IFlowEntry getDefaultAcceptFlow();

	IFlowEntry getDefaultDeliverFlow();

	/**
	 * @return the default entry that the component accepts changes from, or null
	 */
	IFlowEntry getDefaultAcceptFlow(IComponentHandle component);

	/**
	 * @return the default entry that the component delivers changes to, or null
	 */
	IFlowEntry getDefaultDeliverFlow(IComponentHandle component);

	/**
	 * Makes the entry the current flow of its direction.
	 */
	void setCurrent(IFlowEntry entry);

	/**
	 * Makes the entry the default flow of its direction.
	 */
	void setDefault(IFlowEntry entry);

	void unsetCurrentAcceptFlow();

	void unsetCurrentDeliverFlow();

	void unsetDefaultAcceptFlow();

	void unsetDefaultDeliverFlow();

	void removeAcceptFlow(IFlowNodeHandle source);

	/**
	 * Removes the entries of both directions that name the node.
	 */
	void removeAll(IFlowNodeHandle target);

	/**
	 * @return the components (IComponentHandle) the flows to and from the node are scoped to
	 */
	Collection getComponentScopes(IFlowNodeHandle node);

	/**
	 * @param componentScopes the components (IComponentHandle) to scope the flows to and from the
	 *            node to; empty for all
	 */
	void setComponentScopes(IFlowNodeHandle node, Collection componentScopes);
}
