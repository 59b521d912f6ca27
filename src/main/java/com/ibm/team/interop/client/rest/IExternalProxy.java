package com.ibm.team.interop.client.rest;

/**
 * An external proxy for synchronization
 */
public interface IExternalProxy {
	/**
	 * Sets the external state object
	 * 
	 * @param externalState
	 */
	void setExternalState(IExternalState externalState);
	
	/**
	 * Sets the sync rule
	 * 
	 * @param syncRule
	 */
	void setSyncRule(ISyncRule syncRule);
}
