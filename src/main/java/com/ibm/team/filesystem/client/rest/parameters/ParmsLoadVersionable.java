/*
 * Loads from a workspace into a sandbox under a relative path, optionally with an alternative
 * name.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoadVersionable implements IParameterWrapper {

	public String alternativeName;
	public String relativeLoadPath;
	public String sandboxPath;
	public ParmsWorkspace workspace;

	public ParmsLoadVersionable() {
	}
}
