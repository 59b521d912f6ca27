package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A lock that a contributor holds on a versionable in a stream.
 */
public interface IVersionableLock {

	IVersionableHandle getVersionable();

	/**
	 * @return who holds the lock
	 */
	IContributorHandle getContributor();
}
