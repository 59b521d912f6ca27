/*
 * Asks for a move across components in a workspace, with comments for the source and target change
 * sets.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsMoveAcrossComponentRequest implements IParameterWrapper {

	public String sourceChangeSetComment;
	public String targetChangeSetComment;
	public ParmsWorkspace workspace;

	public ParmsMoveAcrossComponentRequest() {
	}
}
