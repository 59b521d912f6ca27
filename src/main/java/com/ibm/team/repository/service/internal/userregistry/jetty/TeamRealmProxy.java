package com.ibm.team.repository.service.internal.userregistry.jetty;

import java.security.Principal;

/**
 * The proxy object for the Jetty user realm.  Using a proxy decouples
 * the registry from the jar that implements the realm.
 */
public interface TeamRealmProxy {

	/**
	 * Sets the security properties of the user realm.
	 * @param config
	 */
	public void setConfig(String config);
	
	/**
	 * Returns the Jetty security properties
	 * @return the config
	 */
	public String getConfig();
	
	/**
	 * Returns the Principal for the user.
	 * @param userId
	 * @return the principal
	 */
	public Principal getPrincipal(String userId);

	/**
	 * Tests whether the user is in the specified group
	 * @param user the user
	 * @param role name of the group
	 * @return <code>true</code> if the user is in the group
	 */
	public boolean isUserInRole(Principal user, String role);

	/**
	 * Authenticates the user using the specified credentials
	 * @param userId
	 * @param password
	 * @param request
	 */
	public Principal authenticate(String userId, Object password, JettyRequestProxy request);
}
