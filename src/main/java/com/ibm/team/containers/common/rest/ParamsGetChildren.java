/*
 * Request fields for listing a container's children, with a paging token and flags.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsGetChildren implements IParameterWrapper {
	public String containerItemId;
	public String nextPageToken;
	public int flags;
}
