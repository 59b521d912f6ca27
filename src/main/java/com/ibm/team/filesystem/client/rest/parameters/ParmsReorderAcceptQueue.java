/*
 * Parameter wrapper for reordering in a workspace's component: the ids to move and an afterId, all
 * public fields with no checks.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsReorderAcceptQueue implements IParameterWrapper {

	public String afterId;
	public String componentItemId;
	public String[] ids;
	public ParmsWorkspace workspace;

	public ParmsReorderAcceptQueue() {
	}
}
