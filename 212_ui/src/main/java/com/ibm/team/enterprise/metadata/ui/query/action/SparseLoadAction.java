package com.ibm.team.enterprise.metadata.ui.query.action;

/**
 * Load action that loads the selected resources without their dependencies.
 */
public class SparseLoadAction extends LoadActionBase {
	/**
	 * Create this action. 
	 */
	public SparseLoadAction() {
		super(Messages.SparseLoadAction_LABEL);
	}
	
	/**
	 * Turns off dependency loading, so only the selected resources load.
	 */
	@Override
	protected boolean loadDependencies() {
		return false;
	}

}
