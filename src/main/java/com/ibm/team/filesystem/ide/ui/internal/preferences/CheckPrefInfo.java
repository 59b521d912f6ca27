/*
 * Check box kind of PrefInfo; it adds no state or behavior and simply forwards to one of
 * PrefInfo's two constructors.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A preference in the form (label, preferenceInStore)
 */
public class CheckPrefInfo extends PrefInfo {

    public CheckPrefInfo(String label, String prefKey, boolean uiPref){
        super(label, prefKey, uiPref);
    }

	public CheckPrefInfo(String label, String prefKey, IPreferenceStore store){
		super(label, prefKey, store);
	}
    
} /* CheckPrefInfo */
