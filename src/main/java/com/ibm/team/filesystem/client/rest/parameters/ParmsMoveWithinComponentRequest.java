/*
 * Asks for a move inside one component of a workspace, with a comment for its change set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsMoveWithinComponentRequest implements IParameterWrapper {

	public String changeSetComment;
	public ParmsWorkspace workspace;

	public ParmsMoveWithinComponentRequest() {
	}
}
