/*
 * Names components by item id to deliver from a source workspace to a target workspace within one
 * ParmsDeliver.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeliverComponents implements IParameterWrapper {

	public String[] componentItemIds;
	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace targetWorkspace;

	public ParmsDeliverComponents() {
	}
}
