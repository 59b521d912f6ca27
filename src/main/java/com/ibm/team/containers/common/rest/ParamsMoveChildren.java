/*
 * Request fields for moving children, as id, type and namespace arrays, from a source to a target
 * container.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsMoveChildren implements IParameterWrapper {
	public String sourceItemId;
	public String targetItemId;
	public String[] childrenItemIds;
	public String[] childrenItemTypes;
	public String[] childrenItemNamespaces;
	public int flags;
}
