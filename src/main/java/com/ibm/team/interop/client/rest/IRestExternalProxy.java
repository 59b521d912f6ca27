package com.ibm.team.interop.client.rest;

/**
 * An external proxy for synchronization, read and saved through the interop REST client.
 */
public interface IRestExternalProxy {
	/**
	 * Sets the external state object
	 * 
	 * @param externalState
	 *            must not be <code>null</code>
	 */
	void setExternalState(IRestExternalState externalState);

	/**
	 * Sets the sync rule
	 * 
	 * @param syncRule
	 *            must not be <code>null</code>
	 */
	void setSyncRule(IRestSyncRule syncRule);
}
