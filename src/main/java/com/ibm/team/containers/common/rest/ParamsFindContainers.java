/*
 * Request fields for finding containers by container, owner and name, with direction, paging token
 * and flags.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsFindContainers implements IParameterWrapper {
	public String containerItemId;
	public String ownerItemId, ownerItemType, ownerItemNamespace;
	public String name;
	public int direction;
	public String nextPageToken;
	public int flags;
}
