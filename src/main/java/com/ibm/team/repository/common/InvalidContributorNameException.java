package com.ibm.team.repository.common;

/**
 * A contributor's user id is not a valid name; the id is kept for the caller.
 */
public class InvalidContributorNameException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final String userId;

	public InvalidContributorNameException(String message, String userId) {
		super(message);
		this.userId = userId;
	}

	/**
	 * @return the user id that was refused
	 */
	public String getUserId() {
		return userId;
	}
}
