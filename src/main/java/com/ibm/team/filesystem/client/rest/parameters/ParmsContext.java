/*
 * Names an item by type, repository URL and item id; the three-argument constructor sets all three
 * at once, while the no-argument one leaves them null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsContext implements IParameterWrapper {

	public String type;
	public String repositoryUrl;
	public String itemId;

	public ParmsContext() {
	}

	public ParmsContext(String type, String repositoryUrl, String itemId) {
		this.type = type;
		this.repositoryUrl = repositoryUrl;
		this.itemId = itemId;
	}
}
