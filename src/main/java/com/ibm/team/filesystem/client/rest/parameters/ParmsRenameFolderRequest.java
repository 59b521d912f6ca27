/*
 * Parameter wrapper for a rename in a workspace: a change set comment and the new names, as public
 * fields.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRenameFolderRequest implements IParameterWrapper {

	public String changeSetComment;
	public String[] newNames;
	public ParmsWorkspace workspace;

	public ParmsRenameFolderRequest() {
	}
}
