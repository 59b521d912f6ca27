/*
 * Describes one component change inside ParmsConfigurationChanges: a command string, the component
 * item id, a name and a seed to start from.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsComponentChange implements IParameterWrapper {

	public String cmd;
	public String componentItemId;
	public String name;
	public ParmsComponentSeed seed;

	public ParmsComponentChange() {
	}
}
