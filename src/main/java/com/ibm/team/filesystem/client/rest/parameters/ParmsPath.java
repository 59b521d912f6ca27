/*
 * Locates an item by a path relative to a sandbox and the sandbox path.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPath implements IParameterWrapper {

	public String relativePath;
	public String sandboxPath;

	public ParmsPath() {
	}
}
