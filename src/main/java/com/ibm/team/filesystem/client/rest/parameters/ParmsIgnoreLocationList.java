/*
 * Lists paths in a sandbox root, with a flag to recurse into subdirectories that is false unless
 * set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsIgnoreLocationList implements IParameterWrapper {

	public String[] paths;
	public boolean recurseIntoSubdirectories;
	public String sandboxRoot;

	public ParmsIgnoreLocationList() {
	}
}
