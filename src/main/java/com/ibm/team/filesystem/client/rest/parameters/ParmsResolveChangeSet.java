/*
 * Parameter wrapper for resolving a change set within a context. The flags are Boolean objects
 * rather than primitives, so each may be left null instead of true or false.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResolveChangeSet implements IParameterWrapper {

	public ParmsContext context;
	public String fileStatesPath;
	public Boolean includeChanges;
	public Boolean includeFoldersInChangeLists;
	public Boolean includeOslcLinks;
	public Boolean includeSubComponentIds;
	public Boolean includeUnchangedFiles;
	public Boolean skipSubcomponentInfoFile;

	public ParmsResolveChangeSet() {
	}
}
