package com.ibm.team.interop.ide.ui.internal;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;

/**
 * Widget utility functions. Mainly used to set items in a combo.
 */
public class WidgetUtil {

	/**
	 * Class to manage a display name, an alternate name and a choice.
	 * Note that comparisons on the alternate name are case sensitive.
	 */
	public static class ComboChoices<T> {
		/**
		 * Add construct from parameters.
		 * 
		 * @param displayName The name to display to the user.
		 * @param alternateName The alternate name, also matched against the combo's text.
		 * @param choice The user's choice.
		 * @return The index at which the entry was inserted.
		 */
		public int add(String displayName, String alternateName, T choice) {
			// Insert in correct sort position
			int i = 0;
			// Stops at the first entry that sorts after displayName, ignoring case, so equal names
			// go after existing ones. Adding "banana" to ["apple", "Cherry"] returns 1.
			for (; i < fDisplayNames.size() && displayName.compareToIgnoreCase( fDisplayNames.get(i)) >= 0; i++) {
			}
			// All three lists are kept parallel, so index i means the same entry in each. Changing
			// one list without the others breaks every lookup.
			fDisplayNames.add(i, displayName);
			fAlternateNames.add(i, alternateName);
			fChoices.add(i, choice);
			return i;
		}
		
		public void clear() {
			fDisplayNames.clear();;
			fAlternateNames.clear();;
			fChoices.clear();
		}
		
		/**
		 * Returns the live list, not a copy. Edits through it break the parallel alignment.
		 */
		public List<String> getDisplayNames() {
			return fDisplayNames;
		}
		
		/**
		 * Only the upper bound is checked. A negative index throws from LinkedList.get.
		 */
		public String getDisplayName(int index) {
			return ((index < fDisplayNames.size()) ? (String) fDisplayNames.get(index) : null);
		}
		
		public List<String> getAlternateNames() {
			return fAlternateNames;
		}
		
		public String getAlternateName(int index) {
			return ((index < fAlternateNames.size()) ? (String) fAlternateNames.get(index) : null);
		}
		
		public List<T> getChoices() {
			return fChoices;
		}
		
		public T getChoice(int index) {
			return ((index < fChoices.size()) ? (T) fChoices.get(index) : null);
		}
		
		/**
		 * Exact, case-sensitive match. The first duplicate wins.
		 */
		public T getChoiceByDisplayName(String name) {
			int index = fDisplayNames.indexOf(name);
			return ((index != -1) ? (T) fChoices.get(index) : null);
		}

		/**
		 * Falls back so that a null name and an empty name match each other.
		 */
		public T getChoiceByAlternateName(String name) {
			int index = fAlternateNames.indexOf(name);
			if (index == -1) {
				if (name == null) {
					index = fAlternateNames.indexOf(EMPTY);
				} else if (name.length() == 0) {
					index = fAlternateNames.indexOf(null);
				}
				if (index == -1) {
					return null;
				}
			}
			return (T) fChoices.get(index);
		}

		public String getDisplayNameByAlternateName(String name) {
			int index = fAlternateNames.indexOf(name);
			if (index == -1) {
				if (name == null) {
					index = fAlternateNames.indexOf(EMPTY);
				} else if (name.length() == 0) {
					index = fAlternateNames.indexOf(null);
				}
				if (index == -1) {
					// Returns the name itself when nothing matches, so callers can show the raw
					// text.
					return name;
				}
			}

			return (String) fDisplayNames.get(index);
		}
		
		// Empty name, so that null and empty alternate names match each other in lookups
		private static String EMPTY = new String();

		private List<String> fDisplayNames = new LinkedList<String>();
		private List<String> fAlternateNames = new LinkedList<String>();
		private List<T> fChoices = new LinkedList<T>();
	}
	
	/**
	 * Set the items in the Combo from the contents the ComboChoices object. If selectDefault is true and there
	 * is only one item in choices then that item will be selected; otherwise, if there is existing text in the
	 * combo, the item whose display or alternate name matches it will be selected. If selectDefault is false
	 * then no item will be selected.
	 *  
	 * @param combo The combo to set the items in.
	 * @param choices The choices to use to set the items. If empty the combo is cleared.
	 * @param selectDefault Whether to select a default item.
	 */
	public static void setComboChoices(Combo combo, ComboChoices choices, boolean selectDefault) {
		
		// Clear the items
		if (choices.getChoices().size() == 0) {
			combo.removeAll();
			return;
		}
		
		// Set the items
		String previousValue = combo.getText();
		// Items are copied in display-name order, so combo index i is choices index i. The other
		// methods rely on this.
		String[] choiceNames = new String[choices.getDisplayNames().size()];
		choices.getDisplayNames().toArray(choiceNames);
		combo.setItems(choiceNames);

		if (selectDefault) {
			// Select the only item
			if (choices.getChoices().size() == 1) {
				combo.select(0);
				
			} else if (previousValue != null && previousValue.length() != 0) {
				// Select the previously selected item
				for (int i = 0; i < choices.getChoices().size(); i++) {
					// Checks the display name first, then the alternate name. The first matching
					// entry is selected.
					if (previousValue.equals(choiceNames[i]) ||
							(choices.getAlternateName(i) != null && previousValue.equals(choices.getAlternateName(i)))) {
						combo.select(i);
						break;
					}
				}
			}
		} else {
			// Don't select a default value
			combo.clearSelection();
			// clearSelection only collapses the text selection in the edit field. deselectAll
			// removes the selected item.
			combo.deselectAll();
		}
	}
	
	/**
	 * Set the selection in a combo, and add it to the choices if needed.
	 * 
	 * @param combo The Combo that will have its selection set.
	 * @param choiceName The selected value. If null or empty the combo is deselected.
	 * @param choices The choices. If choiceName is not one of the existing choices then it will
	 * be added to choices.
	 */
	public static void setComboSelection(Combo combo, String choiceName, ComboChoices choices) {	
		
		if (choiceName == null || choiceName.length() == 0) {
			// Deselect if the target choice is null or a zero length string
			combo.clearSelection();
			combo.deselectAll();
			return;
		} 
		
		/* Select the choice if it exists in the combo, otherwise add it to the combo and the choices */
		int index = -1;
		
		// See if in the combo
		String[] items = combo.getItems();
		// Only exact, case-sensitive display text counts here. Alternate names are not consulted.
		for (int i = 0; i < items.length; i++) {
			if (choiceName.equals(items[i])) {
				index = i;
				break;
			}
		}
		
		// Not in the combo so add it
		if (index == -1) {
			// The new entry has a null choice, so getComboSelection returns null for it. The
			// sorted insert index is reused for the combo, which assumes the combo items already
			// mirror the choices.
			index = choices.add(choiceName, choiceName, null);
			combo.add(choiceName, index);
		}
		// Select the choice
		combo.select(index);
	}	
	
	/**
	 * If the combo has a selection then returns the choice object for it from the choices. If the 
	 * selection is null then null is returned.
	 * 
	 * @param combo The combo to get the selection from.
	 * @param choices The ComboChoices object.  
	 * @return The selected choice, which may be null. 
	 */
	public static <T> T getComboSelection(Combo combo, ComboChoices<T> choices) {
		// getSelectionIndex is -1 when nothing is selected. The upper check covers a combo holding
		// more items than choices.
		int selection = combo.getSelectionIndex();
		return ((selection >= 0 && selection < choices.getChoices().size()) ?
				choices.getChoices().get(selection) :
				null);
	}
	
	/**
	 * Static helpers only; never instantiated.
	 */
	private WidgetUtil() {		
	}
}
