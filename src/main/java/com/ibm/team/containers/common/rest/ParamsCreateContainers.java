/*
 * Request fields for creating containers with the given names under a parent and owner.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsCreateContainers implements IParameterWrapper {
	public String parentItemId;
	public String ownerItemId, ownerItemType, ownerItemNamespace;
	public String[] names;
	public int flags;
}
