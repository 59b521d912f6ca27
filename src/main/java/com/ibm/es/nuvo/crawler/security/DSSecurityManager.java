package com.ibm.es.nuvo.crawler.security;

import com.ibm.es.nuvo.crawler.security.model.Identity;
import com.ibm.es.nuvo.crawler.security.model.SecurityDomain;
import com.ibm.es.nuvo.crawler.security.model.UserGroupInformationList;
import com.ibm.es.nuvo.crawler.security.model.UserValidationResult;

import java.util.List;

/**
 * Security API for engines and services to implement.
 */
public interface DSSecurityManager {

	/**
	 * Returns a list of the domain names for the specified Provider.
	 * To get the domains of all providers, use
	 * {@link #getAllDomainNames()}.
	 * 
	 * @param provider - The Provider for which to retrieve the domain names. 
	 */
	public List<SecurityDomain> getDomainNames(final String provider) throws DomainValidationException; 
	
	/**
	 * This method returns a List<SecurityDomain> object which
	 * can be manipulated to reflect all of the approved identities 
	 * for all providers which are approved for the given installation.
	 *  
	 *  @see #getDomainNames(String) 
	 */
	public List<SecurityDomain> getAllDomainNames() throws DomainValidationException;

	/**
	 * This method validates the information related to a specific user.
	 * 
	 * @param identity identifies the user, whose information we are validating 
	 * @return OK or error
	 */
	public UserValidationResult validateUserInformation(final Identity identity) throws DomainValidationException;

	/**
	 * This method returns a UserGroupInformationList object which
	 * contains a list of all of the groups to which the user is
	 * a member for a given security domain.
	 * 
	 * @param identity
	 * @return the group information for the given user
	 */
	public UserGroupInformationList getUserGroupInformationList(final Identity identity) throws DomainValidationException;
	
	/**
	 * This method provides a handle to the AccessCheckAdapter object
	 * which is used for verifying a user's authority to access documents.
	 * 
	 * @param domainName 
	 * 		   The domain for which we are getting the access 
	 *         check adapter.
	 */
	public AccessCheckAdapter getAccessCheckAdapter(final String domainName) throws DomainValidationException;
	
	/**
	 * This method validates the credentials of a Windows user.
	 * @param username the user name.
	 * @param password the password of the user.
	 */
	public UserValidationResult validateWindowsUserInformation(final String username,
			final String password) throws DomainValidationException;

	/**
	 * This method allows one to retrieve the computer's local name;
	 * such as <myMachine> under Windows or <myMachine.mycompany.example> under UNIX.
	 * @throws DomainValidationException 
	 */
	public String getComputerName() throws DomainValidationException;
		
	/**
	 * This method allows one to retrieve the computer's domain name
	 * @throws DomainValidationException 
	 */
	public String getDomainName() throws DomainValidationException;
}
