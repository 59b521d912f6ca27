package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The states of a contributor's locks, suspended and pending change sets that a client last saw;
 * a refresh answers with what has changed since. A time of 0 means none seen.
 */
public interface ContributorRefreshParameter {

	void setContributor(IContributorHandle value);

	void setLockTime(long value);

	void setSuspendTime(long value);

	void setPendingTime(long value);
}
