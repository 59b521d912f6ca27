package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * A state of a workflow, alone or together with one of its resolutions. Two pairs are equal when
 * they name the same state, resolution and workflow.
 */
public class StateResolutionPair {

	private final Identifier<IState> fStateId;
	private final Identifier<IResolution> fResolutionId;
	private final String fWorkflowId;

	/**
	 * @param stateId the state
	 * @param resolutionId the resolution, or null for the state alone
	 * @param workflowId the id of the workflow of the state
	 */
	public StateResolutionPair(Identifier<IState> stateId, Identifier<IResolution> resolutionId, String workflowId) {
		fStateId= stateId;
		fResolutionId= resolutionId;
		fWorkflowId= workflowId;
	}

	public Identifier<IState> getStateId() {
		return fStateId;
	}

	/**
	 * @return the resolution, or null when the pair stands for the state alone
	 */
	public Identifier<IResolution> getResolutionId() {
		return fResolutionId;
	}

	public String getWorkflowId() {
		return fWorkflowId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StateResolutionPair))
			return false;
		StateResolutionPair other= (StateResolutionPair) obj;
		return equal(fStateId, other.fStateId) && equal(fResolutionId, other.fResolutionId) && equal(fWorkflowId, other.fWorkflowId);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result= fStateId == null ? 0 : fStateId.hashCode();
		result= 31 * result + (fResolutionId == null ? 0 : fResolutionId.hashCode());
		result= 31 * result + (fWorkflowId == null ? 0 : fWorkflowId.hashCode());
		return result;
	}
}
