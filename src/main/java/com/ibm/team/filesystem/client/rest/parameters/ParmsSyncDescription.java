/*
 * Parameter wrapper carrying a single id string, with no validation of it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSyncDescription implements IParameterWrapper {

	public String id;

	public ParmsSyncDescription() {
	}
}
