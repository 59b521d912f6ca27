/*
 * Names an item to seed a component from, by item id, item type id and repository URL, for
 * ParmsComponentChange.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsComponentSeed implements IParameterWrapper {

	public String itemId;
	public String itemTypeId;
	public String repositoryUrl;

	public ParmsComponentSeed() {
	}
}
