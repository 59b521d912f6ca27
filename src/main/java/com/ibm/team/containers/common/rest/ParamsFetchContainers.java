/*
 * Request field listing the item ids of the containers to fetch.
 */
package com.ibm.team.containers.common.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParamsFetchContainers implements IParameterWrapper {
	public String[] itemIds;
}
