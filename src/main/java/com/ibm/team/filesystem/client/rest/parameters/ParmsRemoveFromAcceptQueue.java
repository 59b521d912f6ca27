/*
 * Removes entries, by id, from the accept queue of a component in a workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRemoveFromAcceptQueue implements IParameterWrapper {

	public String componentItemId;
	public String[] ids;
	public ParmsWorkspace workspace;

	public ParmsRemoveFromAcceptQueue() {
	}
}
