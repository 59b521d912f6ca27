package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The steps of one state of a manual test script: for the script and the state of it, the
 * states of its steps, in order.
 */
public interface IManualExecutionScriptStepLookup extends IManualExecutionScriptStepLookupHandle, IAuditable {

	public IManualExecutionScriptHandle getManualExecutionScript();

	public void setManualExecutionScript(IManualExecutionScriptHandle script);

	/**
	 * @return the state of the script whose steps the lookup holds
	 */
	public UUID getScriptStateIdentifier();

	public void setScriptStateIdentifier(UUID stateId);

	/**
	 * @return the steps of the script's state, in order (a live list)
	 */
	public List<IExecutionElement2Helper> getElement2Helpers();
}
