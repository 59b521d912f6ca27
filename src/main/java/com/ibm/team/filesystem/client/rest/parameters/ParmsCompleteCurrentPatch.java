/*
 * Sets how the current patch in one component of a workspace is completed: whether a link is
 * created, plus the pending-changes and unresolved-changes handlers' settings.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCompleteCurrentPatch implements IParameterWrapper {

	public ParmsCompleteCurrentPortDilemmaHandler completeCurrentPortDilemmaHandler;
	public String componentItemId;
	public boolean createLink;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsCompleteCurrentPatch() {
	}
}
