/*
 * Asks for ignored paths under given roots in a sandbox, down to a depth that is zero unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetIgnoredResourcesPaths implements IParameterWrapper {

	public int depth;
	public String[] roots;
	public String sandboxRoot;

	public ParmsGetIgnoredResourcesPaths() {
	}
}
