/*
 * Parameter wrapper for an action on the current patch in a workspace component. The action is a
 * free string with no check, and bestEffort is false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUpdateCurrentPatch implements IParameterWrapper {

	public String action;
	public boolean bestEffort;
	public String[] changeIds;
	public String componentItemId;
	public String newParenId;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsUpdateCurrentPatch() {
	}
}
