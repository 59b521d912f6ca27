/*
 * Carries the request for postCompleteChangeSets: the change sets' item ids and a workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCompleteChangeSets implements IParameterWrapper {

	public String[] changeSetItemIds;
	public ParmsWorkspace workspace;

	public ParmsCompleteChangeSets() {
	}
}
