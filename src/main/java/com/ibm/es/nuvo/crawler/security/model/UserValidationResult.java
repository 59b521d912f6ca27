package com.ibm.es.nuvo.crawler.security.model;

/**
 * This class allows the existence of a User under a 
 * specific provider to determine whether the user is
 * valid in that domain, or not. 
 * 
 */
public interface UserValidationResult {
	/**
	 * True when the user exists and is valid in the checked domain.
	 */
	public boolean isValid();
}
