/*
 * Models a link between two flow nodes in the flow visualization and exposes its visibility and
 * flow direction as properties. Incoming and outgoing state is worked out on every call from the
 * source node's workspace flow table, checked against the target's resolved workspace. The current
 * and default flow checks compare the target with nodes reported by the source. Only visibility is
 * stored here, and other property ids are passed to the superclass.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowTable;

import java.io.Serializable;

/**
 * Collaboration between two FlowNodes
 */
public class Collaboration extends FlowVisConnection<FlowNode, FlowNode> implements Serializable {

	/**
	 * Property keys this class handles itself; FlowVisUtil.filter maps an id to one of these, and
	 * a null result sends the id to the superclass.
	 */
	public enum PropertyId {
		VISIBLE,
		INCOMING_FLOW,
		OUTGOING_FLOW
	}

	private static final long serialVersionUID = 5173951168352848795L;
	/**
	 * New connections start visible; only setPropertyValue2 with VISIBLE and a Boolean value
	 * changes this.
	 */
	private boolean visible = true;

	/**
	 *  Create
	 */
	public Collaboration(FlowNode source, FlowNode target) {
		super(FlowNode.class, FlowNode.class, source, target);
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the isIncomingFlow
	 */
	public boolean isIncomingFlow() {
		boolean isIncomingFlow = false;
		IWorkspaceConnection sourceWc = getSource().getWorkspaceConnection();
		IWorkspaceConnection targetWc = getTarget().getWorkspaceConnection();
		// If either node has no workspace connection, the result stays false and no lookup is
		// made.
		if ((sourceWc != null) && (targetWc != null)) {
			IFlowTable flowTable = sourceWc.getFlowTable();
			// Incoming means the source's flow table holds an accept flow for the target's
			// workspace; a null entry gives false.
			isIncomingFlow = flowTable.getAcceptFlow(targetWc.getResolvedWorkspace()) != null;
		}
		return isIncomingFlow;
	}

	/**
	 * @return the isOutgoingFlow
	 */
	public boolean isOutgoingFlow() {
		boolean isOutgoingFlow = false;
		IWorkspaceConnection sourceWc = getSource().getWorkspaceConnection();
		IWorkspaceConnection targetWc = getTarget().getWorkspaceConnection();
		if ((sourceWc != null) && (targetWc != null)) {
			IFlowTable flowTable = sourceWc.getFlowTable();
			// Mirrors isIncomingFlow but looks up the deliver flow instead.
			isOutgoingFlow = flowTable.getDeliverFlow(targetWc.getResolvedWorkspace()) != null;
		}
		return isOutgoingFlow;
	}

	/**
	 * @return if this connection represents the current flow target or the current incoming flow source
	 */
	public boolean isCurrentFlow() {
		FlowNode currentIncomingFlow = getSource().getCurrentIncomingFlow();
		FlowNode currentOutgoingFlow = getSource().getCurrentOutgoingFlow();
		// Only the source's current flows are checked; the target's own flows play no part.
		if (
				(currentIncomingFlow != null && currentIncomingFlow.equals(getTarget())) ||
				(currentOutgoingFlow != null && currentOutgoingFlow.equals(getTarget()))) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the source FlowNode is remote
	 */
	public boolean isRemote() {
		return getSource().isRemote();
	}

	/** @return true if this collaboration represents the default current incoming flow */
	public boolean isDefaultIncomingFlow() {
		FlowNode defaultIncomingFlow = getSource().getDefaultIncomingFlow();
		if (defaultIncomingFlow != null && defaultIncomingFlow.equals(getTarget())) return true;
		else return false;
	}

	/**
	 * Same rule as isDefaultIncomingFlow, but checks the source's default outgoing flow.
	 */
	public boolean isDefaultOutgoingFlow() {
		FlowNode defaultOutgoingFlow = getSource().getDefaultOutgoingFlow();
		if (defaultOutgoingFlow != null && defaultOutgoingFlow.equals(getTarget())) return true;
		else return false;
	}

	/**
	 * for property sources
	 */
	@Override
	public Object getPropertyValue(Object id) {
		PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
		if (pid == null) return super.getPropertyValue(id);
		switch (pid) {
		case VISIBLE:
			return isVisible();
		case INCOMING_FLOW:
			// Computed again from the flow table on each read, not cached.
			return isIncomingFlow();
		case OUTGOING_FLOW:
			return isOutgoingFlow();
		default:
			return super.getPropertyValue(id);
		}
	}

	/**
	 * for property sources; only VISIBLE can be set here, other ids go to the superclass
	 */
	@Override
	protected void setPropertyValue2(Object id, Object value) {
		PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
		if (pid == null) {
			super.setPropertyValue2(id, value);
			return;
		}
		switch (pid) {
		case VISIBLE:
			// A non-Boolean value, including null, is ignored and visibility keeps its old value.
			if (value instanceof Boolean)
				visible = (Boolean) value;
			break;
		default:
			break;
		}
	}
}
