package com.ibm.team.repository.common;

import java.util.List;

/**
 * The record of a contributor: its name, e-mail address, its user ids and the identities (item ids
 * of contributors) it stands for.
 */
public interface IContributorRecord extends IAuditable, IContributorRecordHandle {

	String getName();

	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	boolean isArchived();

	List<IContributorUserId> getUserIds();

	List<IContributorIdentity> getIdentities();
}
