package com.ibm.team.enterprise.build.ui.actions;

/**
 * Creates a new subset from the selected build results.
 */
public class CreateSubsetFromBuildResultAction extends AddToSubsetFromBuildResultAction {

	/**
	 * Reuses the file collection of the add action. Returning true asks for a new subset.
	 */
	@Override
	protected boolean createNewSubset() {
		return true;
	}
	
}
