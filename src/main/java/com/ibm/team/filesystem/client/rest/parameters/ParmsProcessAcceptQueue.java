/*
 * Applies an action to the accept queue of a component in a workspace; its pending changes handler
 * allows continue, cancel, fail or no.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsProcessAcceptQueue implements IParameterWrapper {

	public String action;
	public String componentItemId;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsProcessAcceptQueue() {
	}
}
