/*
 * Removes suspended change sets, by item id, from a workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRemoveSuspendedChangeSets implements IParameterWrapper {

	public String[] changeSetItemIds;
	public ParmsWorkspace workspace;

	public ParmsRemoveSuspendedChangeSets() {
	}
}
