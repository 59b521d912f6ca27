/*
 * Lists the locks to take, each a component in a workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLockResources implements IParameterWrapper {

	public ParmsLock[] locks;

	public ParmsLockResources() {
	}
}
