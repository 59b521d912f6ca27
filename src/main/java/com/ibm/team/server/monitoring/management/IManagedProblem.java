package com.ibm.team.server.monitoring.management;

/**
 * Implemented by the objects [problems] that can become managed items
 * 
 */
public interface IManagedProblem extends IManagedItem {
	
	/**
	 * Problems add their own registration check alongside the inherited queries.
	 */
	public boolean isRegisteredProblem();

	@Override
	public void dismiss();
    
}
