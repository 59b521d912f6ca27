package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IConfigurationReport;

/**
 * A representation of the model object '<em><b>Configuration Report</b></em>'.
 */
public interface ConfigurationReport extends IConfigurationReport {
	/**
	 * Returns the value of the '<em><b>Num Selections</b></em>' attribute.
	 */
	long getNumSelections();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelections <em>Num Selections</em>}' attribute.
	 */
	void setNumSelections(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelections <em>Num Selections</em>}' attribute.
	 */
	void unsetNumSelections();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelections <em>Num Selections</em>}' attribute is set.
	 */
	boolean isSetNumSelections();

	/**
	 * Returns the value of the '<em><b>Num Configurations</b></em>' attribute.
	 */
	long getNumConfigurations();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurations <em>Num Configurations</em>}' attribute.
	 */
	void setNumConfigurations(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurations <em>Num Configurations</em>}' attribute.
	 */
	void unsetNumConfigurations();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurations <em>Num Configurations</em>}' attribute is set.
	 */
	boolean isSetNumConfigurations();

	/**
	 * Returns the value of the '<em><b>Num Configurations With Overrides</b></em>' attribute.
	 */
	long getNumConfigurationsWithOverrides();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsWithOverrides <em>Num Configurations With Overrides</em>}' attribute.
	 */
	void setNumConfigurationsWithOverrides(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsWithOverrides <em>Num Configurations With Overrides</em>}' attribute.
	 */
	void unsetNumConfigurationsWithOverrides();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsWithOverrides <em>Num Configurations With Overrides</em>}' attribute is set.
	 */
	boolean isSetNumConfigurationsWithOverrides();

	/**
	 * Returns the value of the '<em><b>Num Selections Overridden</b></em>' attribute.
	 */
	long getNumSelectionsOverridden();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverridden <em>Num Selections Overridden</em>}' attribute.
	 */
	void setNumSelectionsOverridden(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverridden <em>Num Selections Overridden</em>}' attribute.
	 */
	void unsetNumSelectionsOverridden();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverridden <em>Num Selections Overridden</em>}' attribute is set.
	 */
	boolean isSetNumSelectionsOverridden();

	/**
	 * Returns the value of the '<em><b>Num Selections Overridden With Null</b></em>' attribute.
	 */
	long getNumSelectionsOverriddenWithNull();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverriddenWithNull <em>Num Selections Overridden With Null</em>}' attribute.
	 */
	void setNumSelectionsOverriddenWithNull(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverriddenWithNull <em>Num Selections Overridden With Null</em>}' attribute.
	 */
	void unsetNumSelectionsOverriddenWithNull();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsOverriddenWithNull <em>Num Selections Overridden With Null</em>}' attribute is set.
	 */
	boolean isSetNumSelectionsOverriddenWithNull();

	/**
	 * Returns the value of the '<em><b>Num New Selections In Overrides</b></em>' attribute.
	 */
	long getNumNewSelectionsInOverrides();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumNewSelectionsInOverrides <em>Num New Selections In Overrides</em>}' attribute.
	 */
	void setNumNewSelectionsInOverrides(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumNewSelectionsInOverrides <em>Num New Selections In Overrides</em>}' attribute.
	 */
	void unsetNumNewSelectionsInOverrides();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumNewSelectionsInOverrides <em>Num New Selections In Overrides</em>}' attribute is set.
	 */
	boolean isSetNumNewSelectionsInOverrides();

	/**
	 * Returns the value of the '<em><b>Num Selections Not Overridden</b></em>' attribute.
	 */
	long getNumSelectionsNotOverridden();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsNotOverridden <em>Num Selections Not Overridden</em>}' attribute.
	 */
	void setNumSelectionsNotOverridden(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsNotOverridden <em>Num Selections Not Overridden</em>}' attribute.
	 */
	void unsetNumSelectionsNotOverridden();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsNotOverridden <em>Num Selections Not Overridden</em>}' attribute is set.
	 */
	boolean isSetNumSelectionsNotOverridden();

	/**
	 * Returns the value of the '<em><b>Num Configurations Completely Overridden</b></em>' attribute.
	 */
	long getNumConfigurationsCompletelyOverridden();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsCompletelyOverridden <em>Num Configurations Completely Overridden</em>}' attribute.
	 */
	void setNumConfigurationsCompletelyOverridden(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsCompletelyOverridden <em>Num Configurations Completely Overridden</em>}' attribute.
	 */
	void unsetNumConfigurationsCompletelyOverridden();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumConfigurationsCompletelyOverridden <em>Num Configurations Completely Overridden</em>}' attribute is set.
	 */
	boolean isSetNumConfigurationsCompletelyOverridden();

	/**
	 * Returns the value of the '<em><b>Num Selections Saved By Complete Override</b></em>' attribute.
	 */
	long getNumSelectionsSavedByCompleteOverride();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsSavedByCompleteOverride <em>Num Selections Saved By Complete Override</em>}' attribute.
	 */
	void setNumSelectionsSavedByCompleteOverride(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsSavedByCompleteOverride <em>Num Selections Saved By Complete Override</em>}' attribute.
	 */
	void unsetNumSelectionsSavedByCompleteOverride();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport#getNumSelectionsSavedByCompleteOverride <em>Num Selections Saved By Complete Override</em>}' attribute is set.
	 */
	boolean isSetNumSelectionsSavedByCompleteOverride();

}
