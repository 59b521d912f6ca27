/*
 * Request fields for removing children, as id, type and namespace arrays, from a parent container.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsRemoveChildren implements IParameterWrapper {
	public String parentItemId;
	public String[] childrenItemIds;
	public String[] childrenItemTypes;
	public String[] childrenItemNamespaces;
	public int flags;
}
