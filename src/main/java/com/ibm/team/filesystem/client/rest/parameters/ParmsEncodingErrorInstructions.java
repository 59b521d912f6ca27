/*
 * Tells, for one file by sandbox and file path, which encoding to use, or whether to ignore the
 * encoding or skip the file.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsEncodingErrorInstructions implements IParameterWrapper {

	public String encoding;
	public String filePath;
	public Boolean ignoreEncoding;
	public String sandboxPath;
	public Boolean skipFile;

	public ParmsEncodingErrorInstructions() {
	}
}
