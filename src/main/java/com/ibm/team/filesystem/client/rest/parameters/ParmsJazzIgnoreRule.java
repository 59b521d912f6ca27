/*
 * Describes one ignore rule: a pattern, its scope, the directory it sits in and the sandbox root.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsJazzIgnoreRule implements IParameterWrapper {

	public String directoryPath;
	public String pattern;
	public String sandboxRoot;
	public String scope;

	public ParmsJazzIgnoreRule() {
	}
}
