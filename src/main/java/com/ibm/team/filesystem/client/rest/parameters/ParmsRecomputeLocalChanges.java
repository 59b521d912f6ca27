/*
 * Names paths in a sandbox whose local changes are to be computed again.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRecomputeLocalChanges implements IParameterWrapper {

	public String[] paths;
	public String sandboxPath;

	public ParmsRecomputeLocalChanges() {
	}
}
