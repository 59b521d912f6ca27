package com.ibm.team.repository.common;

import java.util.Date;

/**
 * The licence of the server.
 */
public interface IServerLicenseType {

	String getId();

	String getProductName();

	String getEditionName();

	/**
	 * @return when the licence ends, or null if it does not
	 */
	Date getExpirationTime();

	/**
	 * @return where a licence can be bought
	 */
	String getBuyURL();

	/**
	 * @return how many contributors the licence allows
	 */
	int getMaxContributors();

	/**
	 * @return how many contributors use the server
	 */
	int getUsedContributors();
}
