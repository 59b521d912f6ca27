/*
 * Names a versionable inside a change set by item ids, together with a workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsChangeSummary implements IParameterWrapper {

	public String changeSetItemId;
	public String versionableItemId;
	public ParmsWorkspace workspace;

	public ParmsChangeSummary() {
	}
}
