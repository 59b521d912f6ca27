/*
 * Pairs a change set's item id with a versionable's item id, as plain Strings.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsChangesToRelocate implements IParameterWrapper {

	public String changeSetItemId;
	public String versionableItemId;

	public ParmsChangesToRelocate() {
	}
}
