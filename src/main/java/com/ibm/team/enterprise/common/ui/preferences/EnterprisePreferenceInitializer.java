/*
 * Registers default-scope values of true for both dependency build warning preferences under the
 * plug-in's node. A boolean read falls back to these values until the user saves a value of their
 * own.
 */
package com.ibm.team.enterprise.common.ui.preferences;

import com.ibm.team.enterprise.common.ui.IEnterprisePreferenceKey;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Enterprise preference initializer class.
 */
public class EnterprisePreferenceInitializer extends AbstractPreferenceInitializer implements IEnterprisePreferenceKey {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = new DefaultScope().getNode("com.ibm.team.enterprise.common.ui");
        // Stored as the string "true", which the preference store's boolean getters read back as
        // true.
        node.put("nonImpactSystemDefinitionWarningPreferenceId", "true"); 
        node.put("promptPublishingBuildMapLinks", "true"); 
	}
}
