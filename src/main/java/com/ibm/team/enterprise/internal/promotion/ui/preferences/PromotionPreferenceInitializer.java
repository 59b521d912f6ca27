/*
 * Registers the plug-in's default for the publishing build map prompt preference.
 */
package com.ibm.team.enterprise.internal.promotion.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class PromotionPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IEclipsePreferences defaults = new DefaultScope().getNode("com.ibm.team.enterprise.promotion.ui"); //$NON-NLS-1$
		// The value is stored as the string "true", so a boolean read of this key defaults to
		// checked.
		defaults.put(PromotionPreferencePage.PREF_PROMPT_PUBLISHING_BUILD_MAP, "true"); //$NON-NLS-1$

	}
}
