package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorUserId;

/**
 * A user id of a contributor record.
 */
public interface ContributorUserId extends Helper, IContributorUserId {
	String getUserId();

	void setUserId(String value);

	void unsetUserId();

	boolean isSetUserId();

}
