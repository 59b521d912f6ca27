/*
 * Parameter wrapper whose only field is the workspace whose current change set is set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSetCurrentChangeSet implements IParameterWrapper {

	public ParmsWorkspace workspace;

	public ParmsSetCurrentChangeSet() {
	}
}
