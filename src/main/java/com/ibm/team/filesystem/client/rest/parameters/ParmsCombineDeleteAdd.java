/*
 * Names a deletion and an addition, each as a String, within one sandbox path.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCombineDeleteAdd implements IParameterWrapper {

	public String addition;
	public String deletion;
	public String sandboxPath;

	public ParmsCombineDeleteAdd() {
	}
}
