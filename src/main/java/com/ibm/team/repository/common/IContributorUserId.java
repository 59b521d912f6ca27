package com.ibm.team.repository.common;

/**
 * A user id of a contributor record.
 */
public interface IContributorUserId {

	String getUserId();
}
