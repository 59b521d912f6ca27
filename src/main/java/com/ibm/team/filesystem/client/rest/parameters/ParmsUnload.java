/*
 * Parameter wrapper for an unload, listing share paths and workspace components. deleteContent and
 * deleteEmptySandboxes are false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUnload implements IParameterWrapper {

	public boolean deleteContent;
	public boolean deleteEmptySandboxes;
	public ParmsPath[] fullSharePaths;
	public ParmsWorkspaceComponent[] unloadRequests;

	public ParmsUnload() {
	}
}
