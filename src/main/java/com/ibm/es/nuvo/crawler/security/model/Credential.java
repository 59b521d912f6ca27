package com.ibm.es.nuvo.crawler.security.model;

/**
 * Represents the generic credentials that the user 
 * is attempting to authenticate. 
 */
public interface Credential {
	/**
	 * Tells callers whether this holds a username/password or an LTPA token.
	 */
	public CredentialType getType();
	/**
	 * Returns the username(aka alias) of a user in 
	 * the specified security domain. If service
	 * is not user(aka person) centric then it can
	 * be a group or a role.
	 */
	public String getUsername();
}
