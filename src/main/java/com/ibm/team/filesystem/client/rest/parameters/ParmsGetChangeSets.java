/*
 * Asks a repository for change sets by item id, with resolve settings; includeLinked is false
 * unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetChangeSets implements IParameterWrapper {

	public String[] changeSetItemIds;
	public boolean includeLinked;
	public String repositoryUrl;
	public ParmsResolveChangeSet settings;

	public ParmsGetChangeSets() {
	}
}
