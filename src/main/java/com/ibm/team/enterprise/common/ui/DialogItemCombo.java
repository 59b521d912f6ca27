package com.ibm.team.enterprise.common.ui;

import org.eclipse.core.runtime.Assert;

/**
 * Specification for a combo items.
 */
public class DialogItemCombo {

	/**
	 * Choices for selection.
	 */
	public String choices[];
	
	/**
	 * Selection index.
	 */
	public Integer choice;
	
	/**
	 * Constructor.
	 * @param choices
	 * @param choice
	 */
	public DialogItemCombo(String[] choices, Integer choice) {
		// Both values are required. The array is kept by reference, and choice is not checked
		// against its bounds.
		Assert.isNotNull(choices);
		Assert.isNotNull(choice);
		
		this.choices = choices;
		this.choice = choice;
	}
	
	/**
	 * Choices for selection.
	 * 
	 * @return
	 */
	public String[] getChoices() {
		
		return choices;
	}
	
	/**
	 * Selection index.
	 * 
	 * @return
	 */
	public Integer getChoice() {
		
		return choice;
	}
}
