/*
 * Sets how line delimiter errors are met: a general instruction plus per-file instructions, each
 * naming a file by sandbox and path.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLineDelimiterDilemmaHandler implements IParameterWrapper {

	public String generalLineDelimiterErrorInstruction;
	public ParmsLineDelimiterErrorInstructions[] lineDelimiterErrorInstructions;

	public ParmsLineDelimiterDilemmaHandler() {
	}
}
