/*
 * One property change for a file in a sandbox: its path, line delimiter and MIME type as strings,
 * with no checks.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResourcePropertyChange implements IParameterWrapper {

	public String filePath;
	public String lineDelimiter;
	public String mimeType;
	public String sandboxPath;

	public ParmsResourcePropertyChange() {
	}
}
