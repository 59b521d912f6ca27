/*
 * Loads folders of a component, by item id, from a workspace into a sandbox under a path relative
 * to it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoadComponentVersionables implements IParameterWrapper {

	public String componentItemId;
	public String[] folderItemIds;
	public String relativeLoadPath;
	public String sandboxPath;
	public ParmsWorkspace workspace;

	public ParmsLoadComponentVersionables() {
	}
}
