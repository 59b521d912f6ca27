/*
 * Read-only view of long counts about selections and configurations, split by how overrides apply;
 * the internal ConfigurationReport model type extends it with setters and unset/isSet controls.
 */
package com.ibm.team.scm.admin.common;

public interface IConfigurationReport {

	public abstract long getNumSelections();

	public abstract long getNumConfigurations();

	public abstract long getNumConfigurationsWithOverrides();

	public abstract long getNumSelectionsOverridden();

	public abstract long getNumSelectionsOverriddenWithNull();

	public abstract long getNumNewSelectionsInOverrides();

	public abstract long getNumSelectionsNotOverridden();
	
	public abstract long getNumConfigurationsCompletelyOverridden();
	
	public abstract long getNumSelectionsSavedByCompleteOverride();

}
