package com.ibm.team.repository.service.vvc.sdk;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.vvc.sdk.IRequestExecutor;

/**
 * Provide access to a number of VVC SDK related configuration and objects.
 */
public interface IVVCSDKHelper {

	/**
	 * Get the Application Server root public URL. This is useful for
	 * converting a local URL to a public URL for external access.
	 * 
	 * @return the application root public URL
	 */
	public String getApplicationURL();

	/**
	 * Returns this server's fully qualified JTS root public URL.
	 * 
	 * @return Server root fully qualified public URL
	 */
	public String getJTSPublicURLRoot();

	/**
	 * Returns this server's fully qualified VVC root public URL.
	 * 
	 * @return Server root fully qualified public URL
	 */
	public String getVVCPublicURLRoot() throws TeamRepositoryException;

	/**
	 * Is the application currently aware of VVC.
	 * 
	 * @return true if VVC is active.
	 */
	public boolean isApplicationVVCAware() throws TeamRepositoryException;

	/**
	 * get the request executor
	 * 
	 * @return IRequestExecutor with credentials in it
	 */
	public IRequestExecutor getRequestExecutor() throws TeamRepositoryException;
}
