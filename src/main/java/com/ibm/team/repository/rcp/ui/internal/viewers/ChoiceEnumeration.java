package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.List;

/**
 * an ordered collection of key/label pairs used to represent choices of
 * variable/text size such as the actions found on a dialog or wizard. The
 * collection can be modelled to allow for the addition of appearance
 * characteristics.
 * 
 */

public final class ChoiceEnumeration {

	/**
	 * Insertion order is kept; ButtonBar creates buttons in this order.
	 */
	private List choices= new ArrayList();

	private Object defaultChoice = null;	

	public ChoiceEnumeration() {
		super();
	}
	
	/**
	 * add a choice with a specific value
	 * @param val the choice
	 */
	public ChoiceEnumeration add(ChoiceValue val) {
		choices.add(val);
		return this;
	}
	
	/**
	 * add a choice with a specific value
	 * @param label the label
	 * @param value the value of the choice
	 */
	public ChoiceEnumeration add(String label, Object value) {
		choices.add(new ChoiceValue(label, value));
		return this;
	}
	
	/**
	 * add a choice. The list of choices will receive a value assigned that is equal
	 * to it's position in the list of choices
	 * @param label the label
	 */
	public ChoiceEnumeration add(String label) {
		// The value is the index at insertion time and counts every earlier choice. Example:
		// add("A", x) then add("B") gives B the value Integer 1.
		choices.add(new ChoiceValue(label, new Integer(choices.size())));
		return this;
	}	
	
	/**
	 * Set the choice that represents the default value for the choice enumeration. If this
	 * method is not called, then the default value will be <code>null</code>.
	 * @param value or null
	 */
	public ChoiceEnumeration setDefault(Object value) {
		// No check that the value belongs to any choice.
		defaultChoice= value; 
		return this;
	}
	
	/**
	 * 
	 * @return return the default choice or null
	 */
	public Object getDefault() {
		return defaultChoice;
	}
	
	/**
	 * Returns the array of choices
	 * @return the array of choices
	 */
	public ChoiceValue[] getChoices() {
		// A fresh array on each call; changing it leaves the enumeration untouched.
		return (ChoiceValue[]) choices.toArray(new ChoiceValue[choices.size()]);
	}
}
