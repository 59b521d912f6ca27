package com.ibm.es.nuvo.crawler.security.model;

/**
 * This class contains all of the information regarding the authentication
 * and authorization data related to a given user and domain. 
 * 
 */
public interface Identity {
	// Section User Information
	/**
	 * @return The security domain object.
	 */
	public SecurityDomain getDomain();
	
	/**
	 * Sets the security domain object.
	 * @param domain Security domain object.
	 */
	public void setDomain(SecurityDomain domain);
	/**
	 * Returns the credential for the user.
	 * @return The user credential object.
	 */
	public Credential getCredential();
	
	/**
	 * Sets the credential for the user.
	 * @param credential The user credential object.
	 */
	public void setCredential(Credential credential);
	
	/**
	 * Returns the user and group information for a given user.
	 * @return UserGroupInformationList object for the user.
	 */
	public UserGroupInformationList getUserGroupInformationList();
}
