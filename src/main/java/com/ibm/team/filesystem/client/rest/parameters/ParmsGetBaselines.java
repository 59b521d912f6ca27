/*
 * Asks for baselines of a component in a workspace of a repository, by item ids and a start and
 * max count; start and max are zero unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetBaselines implements IParameterWrapper {

	public String[] baselineItemIds;
	public String componentItemId;
	public int max;
	public String repositoryUrl;
	public long start;
	public String workspaceItemId;

	public ParmsGetBaselines() {
	}
}
