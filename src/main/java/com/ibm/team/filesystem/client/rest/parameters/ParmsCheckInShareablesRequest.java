/*
 * One sandbox's entry in ParmsCheckInChanges.paths: the sandbox path and the resources in it to
 * check in.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCheckInShareablesRequest implements IParameterWrapper {

	public String[] resourcesToCheckIn;
	public String sandboxPath;

	public ParmsCheckInShareablesRequest() {
	}
}
