/*
 * Drop-down combo whose items are a most-recent-first history of up to HISTORY_SIZE strings,
 * stored in a preference store under keys prefix+0 through prefix+9. The constructor loads the
 * list once. persistValue pushes the current non-empty text to the front, moving a matching entry
 * up instead of duplicating it.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class HistoryCombo extends Combo 
{
	private static final int HISTORY_SIZE = 10;
	private final IPreferenceStore fStore;
	private final String fPreferencePrefix;

	public HistoryCombo(Composite parent, IPreferenceStore store, String preferencePrefix) {
		super (parent, SWT.DROP_DOWN);
		fStore = store;
		fPreferencePrefix = preferencePrefix;
		setItems(loadHistory());
	}


	// allow subclassing of the SWT Combo widget
	protected void checkSubclass () {}		

	public void persistValue() {
		String text = getText();
		if (text != null && text.length() > 0)
		{
			addToHistory(text);
		}
	}
	
	private String[] loadHistory() {
		List locations = new ArrayList();
		for (int i = 0; i < HISTORY_SIZE; i++) {
			String location = fStore.getString(fPreferencePrefix + i);
			// A key never set reads as empty here, so the history ends at the first gap.
			if (location.length() == 0)
				break;
			locations.add(location);
		}
		return (String[]) locations.toArray(new String[locations.size()]);
	}
	
	private void addToHistory(String location) {
		String[] locations = loadHistory();
		boolean found = false;
		Path path = new Path(location);
		for (int i = 0; i < locations.length; i++) {
			Path existing = new Path(locations[i]);
			// Entries are compared as Path objects, not raw strings.
			if (existing.equals(path)) {
				if (i == 0)
					return;
				String[] temp = new String[locations.length];
				// Example: history [A,B,C] with the text matching C at i=2 gives temp [null,A,B];
				// the tail copy is skipped because length 3 is not greater than 3.
				System.arraycopy(locations, 0, temp, 1, i);				
				if (locations.length > i + 1)
					System.arraycopy(locations, i + 1, temp, i + 1, locations.length - (i + 1));
				locations = temp;
				found = true;
				break;
			} 
		}
		if (!found) {
			// add the location to top of list first
			String[] temp = new String[locations.length == HISTORY_SIZE ? locations.length : locations.length + 1];
			System.arraycopy(locations, 0, temp, 1, locations.length == HISTORY_SIZE ? locations.length - 1 : locations.length);
			locations = temp;
		}			
		
		// update preference store with new list
		for (int i = Math.min(locations.length - 1, HISTORY_SIZE - 1); i > 0; i--) {
			fStore.setValue(fPreferencePrefix + i, locations[i]);
		}
		fStore.setValue(fPreferencePrefix + 0, location);
	}

	
}
