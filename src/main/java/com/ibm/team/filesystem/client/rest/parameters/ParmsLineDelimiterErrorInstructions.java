/*
 * Tells, for one file by sandbox and file path, whether to force consistent delimiters; the
 * Boolean may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLineDelimiterErrorInstructions implements IParameterWrapper {

	public String filePath;
	public Boolean forceConsistentDelimiters;
	public String sandboxPath;

	public ParmsLineDelimiterErrorInstructions() {
	}
}
