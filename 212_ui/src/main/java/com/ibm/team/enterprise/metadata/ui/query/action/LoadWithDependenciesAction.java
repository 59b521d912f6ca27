/*
 * Load action variant whose wizard always includes dependencies.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

public class LoadWithDependenciesAction extends LoadActionBase {
	
	public LoadWithDependenciesAction() {
		super(Messages.LoadWithDependenciesAction_LABEL);
	}

	@Override
	protected boolean loadDependencies() {
		return true;
	}
}
