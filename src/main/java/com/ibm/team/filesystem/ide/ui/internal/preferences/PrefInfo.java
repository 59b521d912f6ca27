package com.ibm.team.filesystem.ide.ui.internal.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Abstract class used for both radio and check boxes.  This should never be instantiated.  A preference in the
 * form (label, preferenceInStore).
 */
public abstract class PrefInfo {

    private String label;
    private String prefKey;
    private boolean uiPref;
    private IPreferenceStore store;

    public PrefInfo(String label, String prefKey, boolean uiPref){
        this.label = label;
        this.prefKey = prefKey;
        this.uiPref = uiPref;
        // With no store, getPrefStore returns null, and only uiPref remains to tell the entries
        // apart.
        this.store = null;
    }

    public PrefInfo(String label, String prefKey, IPreferenceStore store) {
		this.label = label;
		this.prefKey = prefKey;
		// An explicit store always comes with uiPref false.
		this.uiPref = false;
		this.store = store;
	}
    
    public String getLabel() {
        return label;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public boolean isUiPref() {
		return uiPref;
	}

    /**
     * @return The store to be used if not null 
     */
    public IPreferenceStore getPrefStore() {
		return store;
	}
}
