/*
 * Asks to load one file: a versionable and its state by item id, in a component, to a path in a
 * sandbox.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoadFileRequest implements IParameterWrapper {

	public String componentItemId;
	public String filePath;
	public String sandboxPath;
	public String versionableItemId;
	public String versionableItemStateId;

	public ParmsLoadFileRequest() {
	}
}
