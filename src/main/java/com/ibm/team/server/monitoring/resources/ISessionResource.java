package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.SessionMBean;
import com.ibm.team.server.monitoring.management.IManagedResource;

import java.security.Principal;

/**
 * Server session resource
 */
public interface ISessionResource extends SessionMBean, IManagedResource
{
	/**
	 * @return the session id
	 */
	public String getSessionId();

	/**
	 * @param principal
	 *            the user principal to set
	 */
	void setUserPrincipal(Principal principal);

}
