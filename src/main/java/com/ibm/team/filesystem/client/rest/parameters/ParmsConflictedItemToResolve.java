/*
 * Identifies one conflicted versionable by the item id of its component and its own item id.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsConflictedItemToResolve implements IParameterWrapper {

	public String componentItemId;
	public String versionableItemId;

	public ParmsConflictedItemToResolve() {
	}
}
