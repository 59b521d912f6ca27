/*
 * Request fields for giving a container a new name, with flags.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsRenameContainer implements IParameterWrapper {
	public String containerItemId;
	public String name;
	public int flags;
}
