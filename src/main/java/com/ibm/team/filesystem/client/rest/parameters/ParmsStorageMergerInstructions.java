/*
 * Parameter wrapper naming a file path and its content type, both unchecked strings.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsStorageMergerInstructions implements IParameterWrapper {

	public String contentType;
	public String filePath;

	public ParmsStorageMergerInstructions() {
	}
}
