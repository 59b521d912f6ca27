/*
 * Names change sets by item id in the repository at the given URL.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsOpenCE implements IParameterWrapper {

	public String[] changeSetItemIds;
	public String repositoryUrl;

	public ParmsOpenCE() {
	}
}
