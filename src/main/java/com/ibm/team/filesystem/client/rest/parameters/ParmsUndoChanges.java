/*
 * One undo entry: a change set item id and the versionable item ids to undo within it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUndoChanges implements IParameterWrapper {

	public String changeSetItemId;
	public String[] versionableItemIds;

	public ParmsUndoChanges() {
	}
}
