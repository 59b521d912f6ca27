/*
 * Request fields for looking up a root container item id from a context and owner.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsGetRootContainerItemId implements IParameterWrapper {
	public String context;
	public String ownerItemId, ownerItemType, ownerItemNamespace;
	public int flags;
}
