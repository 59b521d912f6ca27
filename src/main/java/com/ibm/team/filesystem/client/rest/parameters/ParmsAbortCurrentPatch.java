/*
 * Carries the request for postAbortCurrentPatch: a workspace, component item ids, an action string
 * and pending-changes handler settings, none of it validated here.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsAbortCurrentPatch implements IParameterWrapper {

	public String action;
	public String[] componentItemIds;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsAbortCurrentPatch() {
	}
}
