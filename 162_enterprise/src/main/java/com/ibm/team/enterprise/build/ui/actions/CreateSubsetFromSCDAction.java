package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

/**
 * Creates a new subset from selected SCD artifacts.
 */
public class CreateSubsetFromSCDAction extends AddToSubsetFromSCDAction {

	public CreateSubsetFromSCDAction() {
		setText(Messages.CreateSubsetFromSCDAction_LABEL);
	}

	/**
	 * Reuses the SCD file collection of the add action. Returning true asks for a new subset.
	 */
	@Override
	protected boolean createNewSubset() {
		return true;
	}
	
}
