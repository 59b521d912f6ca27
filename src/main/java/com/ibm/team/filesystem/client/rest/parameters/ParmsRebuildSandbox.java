/*
 * Names by path the sandbox to rebuild; null until set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRebuildSandbox implements IParameterWrapper {

	public String sandboxPath;

	public ParmsRebuildSandbox() {
	}
}
