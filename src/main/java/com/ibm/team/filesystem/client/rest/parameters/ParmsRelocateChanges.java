/*
 * Moves the listed changes in a workspace into the change set with the given target item id.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRelocateChanges implements IParameterWrapper {

	public ParmsChangesToRelocate[] changesToRelocate;
	public String targetChangeSetItemId;
	public ParmsWorkspace workspace;

	public ParmsRelocateChanges() {
	}
}
