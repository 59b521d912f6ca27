/*
 * One share request, giving the items to share from a sandbox, the workspace, the component by
 * item id and by name, a parent folder id and a new folder path. ignoreRules is false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsShareRequest implements IParameterWrapper {

	public String componentItemId;
	public String componentName;
	public boolean ignoreRules;
	public String[] itemsToShare;
	public String newFolderPath;
	public String parentFolderItemId;
	public String sandboxPath;
	public ParmsWorkspace workspace;

	public ParmsShareRequest() {
	}
}
