/*
 * Names change sets and baselines by item id to deliver from a source workspace to a target
 * workspace; either array may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeliverChangeSetsOrBaselines implements IParameterWrapper {

	public String[] baselineItemIds;
	public String[] changeSetItemIds;
	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace targetWorkspace;

	public ParmsDeliverChangeSetsOrBaselines() {
	}
}
