package com.ibm.team.vvc.server.common.services;

import com.ibm.team.vvc.server.common.services.jfs.JfsFriendsService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryService;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUserService;

/**
 * Where services registered through ServiceRegistrar are obtained. Whether an instance is shared
 * or per request follows the marker interfaces described on Service. getService may return null,
 * so callers must check.
 */
public interface ServiceProvider {
	/**
	 * Obtain a service. The service is either a singleton or it will be newly created corresponding
	 * to the current request. Services are registered. See {@link ServiceRegistrar}.
	 * @param <T>
	 * @param iface
	 * @return A services per the contract of {@link Service}. Or <code>null</code> 
	 */
	public <T> T getService(Class<T> iface);

	/**
	 * Helper method to get Config Service
	 */
	public ConfigService getConfigService();
	
	/**
	 * Get the HTTP service
	 */
	public JfsHttpService getHttpService();
	/**
	 * Returns the Query service.
	 */
	public QueryService getQueryService();
	
	/**
	 * Get the JFS User service
	 */
	public JfsUserService getUserService();
	
	/**
	 * Get the JFS Friends service
	 */
	public JfsFriendsService getFriendsService();

	/**
	 * Get the JFS Storage Area service
	 */
	public JfsStorageAreaService getStorageAreaService();

	/**
	 * Get the JFS Query service
	 */
	public JfsQueryService getJfsQueryService();
    /**
     * Returns all services of this provider.
     */
    public Service[] getAllServices();

}
