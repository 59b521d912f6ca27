/*
 * One lock to release, given by its component, its contributor and its workspace, each kept as
 * given.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUnlock implements IParameterWrapper {

	public String componentItemId;
	public String contributorItemId;
	public ParmsWorkspace workspace;

	public ParmsUnlock() {
	}
}
