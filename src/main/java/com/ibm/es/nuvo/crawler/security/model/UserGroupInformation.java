package com.ibm.es.nuvo.crawler.security.model;

import java.util.List;

/**
 * This class allows a user to get information related
 * to a specific Group for a given Domain. 
 * 
 */
public interface UserGroupInformation {
	
	/*
	 * The security domain ID that this group belongs to.
	 */
	public String getSecurityDomainId();
	
	/**
	 * This is the collection of group names for this user.
	 */
	public List<String> getGroupNames();
	
	/**
	 * This will return the canonical username. Often the username 
	 * that a user presents is not go ing to be exactly the same
	 * used in the security domain when presented to the QRCA.
	 * 
	 * So for example, the user may have an email address associated
	 * with them on the outside, but in the domain, it is based on 
	 * an LDAP entry. So if the user is valid, this will return to 
	 * the caller the LDAP address for the user, which will allow them
	 * to access the groups for the user and for later user in the
	 * validation calls.
	 */
	public String getCanonicalUsername();
	
	/**
	 * This is the ACL level of a group in relation to the authenticated
	 * group. For example if in LDAP, a group IDA is a member of group ID,
	 * then IDA is member of ID. 
	 */
	public int getACLLevel();
	
}
