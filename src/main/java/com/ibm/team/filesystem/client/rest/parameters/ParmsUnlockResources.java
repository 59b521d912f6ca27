/*
 * Parameter wrapper for a batch of ParmsUnlock entries that share one lock dilemma handler.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUnlockResources implements IParameterWrapper {

	public ParmsLockDilemmaHandler lockDilemmaHandler;
	public ParmsUnlock[] locks;

	public ParmsUnlockResources() {
	}
}
