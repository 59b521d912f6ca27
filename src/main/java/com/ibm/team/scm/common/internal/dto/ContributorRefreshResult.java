package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * The answer to a contributor refresh: the contributor's suspended and pending change sets, and
 * the state of the contributor's locks.
 */
public interface ContributorRefreshResult {

	List<IChangeSet> getPendingChangeSets();

	List<IChangeSet> getSuspendedChangeSets();

	List<IChangeSetHandle> getSuspendedChangeSetHandles();

	long getLockTime();
}
