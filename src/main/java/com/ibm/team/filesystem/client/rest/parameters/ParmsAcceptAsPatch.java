/*
 * Names change sets by item id in one repository, with a context; merge and reverse are boxed, so
 * they stay null when unset.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsAcceptAsPatch implements IParameterWrapper {

	public String[] changeSetItemIds;
	public ParmsContext context;
	public Boolean merge;
	public String repositoryUrl;
	public Boolean reverse;

	public ParmsAcceptAsPatch() {
	}
}
