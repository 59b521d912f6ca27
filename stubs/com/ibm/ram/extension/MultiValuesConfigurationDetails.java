// Stand-in for com.ibm.ram.extension.MultiValuesConfigurationDetails of the asset manager's
// extension API (the host program of the asset policies), which no registry serves.
package com.ibm.ram.extension;

/**
 * A parameter whose value is picked among given values (each an id with its label), shown as a
 * control of the given kind (e.g. 'c' a check box), with a default value.
 */
public class MultiValuesConfigurationDetails extends ConfigurationDetails {

	private final String[] valueIds;
	private final String[] valueLabels;
	private final char kind;
	private final String defaultValue;

	public MultiValuesConfigurationDetails(String id, String name, String[] valueIds, String[] valueLabels, char kind,
			String description, String defaultValue) {
		super(id, name, description, false, false);
		this.valueIds = valueIds.clone();
		this.valueLabels = valueLabels.clone();
		this.kind = kind;
		this.defaultValue = defaultValue;
	}

}
