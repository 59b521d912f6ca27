/*
 * Sets how encoding errors are met: a general instruction, per-file instructions, and a
 * performDefaultHandling Boolean that may be left null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsEncodingDilemmaHandler implements IParameterWrapper {

	public ParmsEncodingErrorInstructions[] encodingErrorInstructions;
	public String generalEncodingErrorInstruction;
	public Boolean performDefaultHandling;

	public ParmsEncodingDilemmaHandler() {
	}
}
