/*
 * Parameter wrapper with a single flag, defaultOptions, which is false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsStructuredResultOptions implements IParameterWrapper {

	public boolean defaultOptions;

	public ParmsStructuredResultOptions() {
	}
}
