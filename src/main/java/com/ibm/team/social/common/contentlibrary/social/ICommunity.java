package com.ibm.team.social.common.contentlibrary.social;

/**
 * Provides the operations of a single community.
 */
public interface ICommunity {
	/**
	 * Adds the user represented by the email address to be part of the current community
	 * @param email The email address of the user to add.
	 * @throws Exception
	 */
	void addMemberByEmail(String email) throws Exception;
	
	/**
	 * Adds the user represented by the user ID to be part of the current community
	 * @param userId The ID of the user to add.
	 * @throws Exception
	 */
	void addMemberById(String userId) throws Exception;
}
