package com.ibm.team.repository.service;

/**
 * A token checkout
 */
public interface ITokenCheckoutResult {

	/**
	 * @return the UUID of this token result
	 */
	String getUUID();
	
	/**
	 * @return number of milliseconds after 1970-01-01 GMT when this token expires
	 */
	long getExpiration();
}
