package com.ibm.team.scm.client;

/**
 * The visibility value describing what users have read access.
 */
public enum VisibilityEnum {
	/**
	 * Access is not restricted
	 */
	PUBLIC_TO_ALL,

	/**
	 * Access is restricted.
	 */
	PROTECTED,
	
	/**
	 * Access is granted only to the owner.
	 */
	PRIVATE_TO_OWNER
}
