/*
 * Carries one string naming an external tool, null until set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsExternalTool implements IParameterWrapper {

	public String externalTool;

	public ParmsExternalTool() {
	}
}
