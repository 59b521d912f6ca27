// Stand-in for com.ibm.ram.extension.ConfigurationDetails of the asset manager's extension API (the
// host program of the asset policies), which no registry serves.
package com.ibm.ram.extension;

/**
 * One parameter of a policy, as the host asks the user for it: its id (the key of the policy's
 * parameter map), label and description, whether its value is secret (shown masked) and whether it
 * may take several values.
 */
public class ConfigurationDetails {

	private final String id;
	private final String name;
	private final String description;
	private final boolean secret;
	private final boolean multiple;

	public ConfigurationDetails(String id, String name, String description, boolean secret, boolean multiple) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.secret = secret;
		this.multiple = multiple;
	}

}
