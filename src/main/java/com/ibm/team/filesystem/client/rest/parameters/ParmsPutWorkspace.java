/*
 * Changes a workspace: name, description, owner and visibilities, flow targets to add or remove,
 * the default and current flow targets, and component changes with their handlers in
 * ParmsConfigurationChanges.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPutWorkspace implements IParameterWrapper {

	public ParmsConfigurationChanges configurationChanges;
	public ParmsWorkspace currentFlowTarget;
	public ParmsWorkspace defaultFlowTarget;
	public String description;
	public ParmsFlowTargetChange[] flowTargets;
	public ParmsWorkspace[] flowTargetsToRemove;
	public String name;
	public String newOwnerItemId;
	public String newOwnerItemType;
	public String newProjectAreaVisibility;
	public String newVisibility;
	public ParmsWorkspace workspace;

	public ParmsPutWorkspace() {
	}
}
