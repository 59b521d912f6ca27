/*
 * Names a workspace, a component in it and the conflicts to resolve for a current patch.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateCurrentPatch implements IParameterWrapper {

	public String componentItemId;
	public ParmsConflictsToResolve[] conflicts;
	public ParmsWorkspace workspace;

	public ParmsCreateCurrentPatch() {
	}
}
