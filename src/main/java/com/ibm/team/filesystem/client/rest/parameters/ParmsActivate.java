/*
 * Carries the request for postActivate; one call can name several workspaces.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsActivate implements IParameterWrapper {

	public ParmsWorkspace[] workspaces;

	public ParmsActivate() {
	}
}
