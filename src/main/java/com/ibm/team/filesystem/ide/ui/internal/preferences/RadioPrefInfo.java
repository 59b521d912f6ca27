/*
 * Radio-group preference description: PrefInfo data plus options, each a label-then-value String
 * array rendered as one radio button.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import java.util.ArrayList;

public class RadioPrefInfo extends PrefInfo {
	private ArrayList<String[]> options;
	public RadioPrefInfo(String label, String prefKey, ArrayList<String[]> options, boolean uiPref) {
		super(label, prefKey, uiPref);
		this.options = options;
	}
	
	public ArrayList<String[]> getOptions() {
		return options;
	}
}
