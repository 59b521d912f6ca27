package com.ibm.team.process.internal.rcp.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Drop-down combo whose items are saved as child preference nodes "history0" to "history19", each
 * holding a "value" key, with the newest entry first.
 */
public class HistoryCombo {
	
	private final static String PREF_HISTORY= "history"; //$NON-NLS-1$
	static final private int MAX_HISTORY_LENGTH= 20;

	
	private Combo fCombo;
	private Preferences fPreferences;
	
	/**
	 * Creates a <code>HistoryCombo</code>.
	 * @param parent Parent widget.
	 * @param savedState Preferences where the history is loaded/saved.
	 * @param autoSelect If autoSelect == true, then the first item (i.e. the last entered) is selected.
	 */
	public HistoryCombo(Composite parent, Preferences savedState, boolean autoSelect) {
		super();
		
		fCombo= new Combo(parent, SWT.DROP_DOWN);
		fPreferences= savedState;
		if (savedState != null)
			loadState(fCombo, savedState);
		if (fCombo.getItemCount() > 0 && autoSelect)
			fCombo.select(0);
	}
	
	/**
	 * Load the history from the preference store
	 */
	private void loadState(Combo combo, Preferences savedState) {
		ArrayList result= new ArrayList();
		// Missing slots and empty values are skipped, so gaps close up on load. A
		// BackingStoreException stops the scan and keeps whatever was read so far.
		for (int i= 0; i < MAX_HISTORY_LENGTH; i++) {
			try {
				if ( ! savedState.nodeExists(PREF_HISTORY + i) )
					continue;
				final Preferences child = savedState.node(PREF_HISTORY + i);
				final String next= child.get("value",""); //$NON-NLS-1$ //$NON-NLS-2$
				if (next.length() > 0)
					result.add(next);
			} catch (BackingStoreException ex) {
				break;
			}
		}
		
		// Replaces all existing items, so reload() discards anything not yet saved.
		combo.setItems((String[])result.toArray(new String[result.size()]));
	}
	
	protected void reload() {
		loadState(fCombo, fPreferences);
	}

	
	public Combo getCombo() {
		return fCombo;
	}
	
	public Control getControl() {
		return fCombo;
	}
	
	/**
	 * @return An array with all history entries.
	 */
	public String[] getHistory() {
		return fCombo.getItems();
	}

	/**
	 * Adds an entry to the history.
	 * @param entry Entry to add.
	 * @param saveSelection Whether to update the combo's items with the new history.
	 */
	public void addToHistory(String entry, boolean saveSelection) {
	
		// first filter the input for duplicates
		String[] unfiltered= new String[fCombo.getItemCount() + 1];
		// The new entry goes first so that filtering keeps it over an older equal one. For
		// example, items ["a","b"] plus "b" become ["b","a"].
		unfiltered[0]= entry;
		String[] previous= fCombo.getItems();
		System.arraycopy(previous, 0, unfiltered, 1, previous.length);
		String[] filtered= filterStrings(unfiltered);

		// At most 20 entries are kept; the oldest ones fall off the end.
		int newSize= Math.min(filtered.length, MAX_HISTORY_LENGTH);
		String[] rc= Arrays.copyOfRange(filtered, 0, newSize);
		// The preference store is written even when the combo items are left unchanged.
		if (saveSelection)
			fCombo.setItems(rc);
		
		// Don't let this throw a BackingStoreException.
		try {
			this.save(fPreferences, rc);
			fPreferences.flush();
		} catch (BackingStoreException ex) {
			ProcessRCPUIPlugin.getDefault().log(ex);
		}
	}
	
	/**
	 * Add the current text and store it
	 */
	public void addToHistory() {
		addToHistory(fCombo.getText(), false);
	}
	
	/**
	 * Stores the given items in the given preference store, one node per item.
	 */
	private void save(Preferences whereToSave, String[] items) throws BackingStoreException {
		// Remove any nodes that aren't going to be saved.
		// Nodes are numbered starting from zero, so this is
		// easy
		for (int i= items.length; i < MAX_HISTORY_LENGTH; ++i) {
			// Nodes past the new length are removed so a later load cannot read back stale
			// entries.
			if ( ! whereToSave.nodeExists(PREF_HISTORY + i) )
				continue;
			whereToSave.node(PREF_HISTORY + i).removeNode();
		}
		for (int i= 0; i < items.length; i++) {
			final Preferences child = whereToSave.node(PREF_HISTORY + i);
			child.put("value", items[i]); //$NON-NLS-1$
		}
	}
		
	
	private String[] filterStrings(String[] strings) {
		List filtered= new ArrayList();
		for (int i= 0; i < strings.length; i++) {
			String curr= strings[i];
			// Null and blank strings are dropped. Strings that parse to the same IPath count as
			// duplicates, and the first occurrence wins.
			if (curr != null && curr.trim().length() > 0 && !containsEqualPath(filtered, curr)) {
				filtered.add(curr);
			}
		} 
		return (String[]) filtered.toArray(new String[filtered.size()]);
	}
	
	private boolean containsEqualPath(List strings, String string) {
		IPath path= new Path(string);
		for (Iterator iter= strings.iterator(); iter.hasNext();) {
			IPath curr= new Path((String)iter.next());
			if (path.equals(curr))
				return true;
		}
		return false;
	}
}
