package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.validity.IContentHashProvider;

public interface IContentHashProviderDescriptor {

	/**
	 * Returns the contentHashProvider component-ID
	 * @return	String	the contentHashProvider component-ID
	 */
	public String getComponentId();

	/**
	 * Returns an instance of this ContentHashProvider - if possible. 
	 * If an error occurs, null is returned.
	 * 
	 * @see IContentHashProvider
	 * 
	 * @return	IContentHashProvider
	 */
	public IContentHashProvider getContentHashProvider();

	/**
	 * The registry calls this before publishing the descriptor, and calls stopExtensionService
	 * only after removing it from lookup.
	 */
	public void startExtensionService() throws TeamServiceRegistryException;

	public void stopExtensionService() throws TeamServiceRegistryException;
}
