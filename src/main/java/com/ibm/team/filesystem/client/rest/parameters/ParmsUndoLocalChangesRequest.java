/*
 * One local undo request: the sandbox path, the workspace and the versionable item ids to undo.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUndoLocalChangesRequest implements IParameterWrapper {

	public String sandboxPath;
	public String[] versionableItemIds;
	public ParmsWorkspace workspace;

	public ParmsUndoLocalChangesRequest() {
	}
}
