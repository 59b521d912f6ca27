/*
 * Loads a workspace into a sandbox by the text of a load rule file, under a relative path.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoadRule implements IParameterWrapper {

	public String loadRuleFileContents;
	public String relativeLoadPath;
	public String sandboxPath;
	public ParmsWorkspace workspace;

	public ParmsLoadRule() {
	}
}
